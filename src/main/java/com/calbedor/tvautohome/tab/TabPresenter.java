/*
 * Fills the tag fragment's grid with video or image navigation tabs from ArticleNavigationManager,
 * then sets the grid's selection from TabFragment's static positions.
 */
package com.calbedor.tvautohome.tab;

public class TabPresenter implements TabListContract.Presenter {
    private TabFragment mTagView;

    public TabPresenter(TabListContract.TagView tagView) {
        // The view must really be a TabFragment, because getActivity is needed for the adapter;
        // any other TagView fails this cast.
        mTagView = (TabFragment) tagView;
    }

    @Override
    public void getVideoTagData() {
        ArticleNavigationManager.getInstance().obtainNativeVideoNavigation(new ArticleNavigationManager.OnResponseListener() {
            @Override
            public void onResponse(NavigationEntity navigationEntity) {
                // A new adapter is built on each response from the entity's tab list, replacing
                // whatever the grid showed before.
                TabAdapter adapter = new TabAdapter(mTagView.getActivity(), navigationEntity.getList());
                mTagView.getGridView().setAdapter(adapter);
                // The selection comes from the static TabFragment.videoPosition; the image path
                // uses picturePosition instead.
                mTagView.getGridView().setSelection(TabFragment.videoPosition);
            }
        });
    }

    @Override
    public void getImageTagData() {
        ArticleNavigationManager.getInstance().obtainNativePictureNavigation(new ArticleNavigationManager.OnResponseListener() {
            @Override
            public void onResponse(NavigationEntity navigationEntity) {
                TabAdapter adapter = new TabAdapter(mTagView.getActivity(), navigationEntity.getList());
                mTagView.getGridView().setAdapter(adapter);
                mTagView.getGridView().setSelection(TabFragment.picturePosition);
            }
        });
    }
}
