/*
 * Fetches the picture navigation list, drops one entry with a fixed name, and passes the list to
 * the view; the constructor registers itself with the view through setPresenter.
 */
package com.calbedor.tvautohome.picturetype;

import com.calbedor.tvautohome.tab.ArticleNavigationManager;
import com.calbedor.tvautohome.tab.NavigationEntity;
import com.calbedor.tvautohome.tab.TabEntity;

import java.util.ArrayList;

public class PictureTypeListPresenter implements PictureTypeListContract.Presenter {

    private PictureTypeListContract.PictureTypeListView fragment;

    public PictureTypeListPresenter(PictureTypeListContract.PictureTypeListView mView) {
        this.fragment = mView;
        mView.setPresenter(this);
    }

    public void loadData() {
        ArticleNavigationManager.getInstance().obtainNativePictureNavigation(new ArticleNavigationManager.OnResponseListener() {

            @Override
            public void onResponse(NavigationEntity entity) {
                // A null or empty list never reaches the view, so addData is not called in that
                // case.
                ArrayList<TabEntity> list = (ArrayList<TabEntity>) entity.getList();
                if (null != list && list.size() > 0) {
                    // Only the first matching entry is removed; if none matches, position stays 0
                    // and nothing is removed, since index 0 was already checked.
                    if (list.get(0).getName().equals("图说")) {
                        list.remove(0);
                    } else {
                        int position = 0;
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            TabEntity item = list.get(i);
                            if (item.getName().equals("图说")) {
                                position = i;
                                break;
                            }
                        }
                        if (position > 0)
                            list.remove(position);
                    }
                    fragment.addData((ArrayList<TabEntity>) entity.getList());
                }
            }
        });
    }
}
