/*
 * Feeds the gallery pager from two parallel lists, ready-made page views and picture records,
 * which are matched by position. A page's view is attached when the pager asks for it and detached
 * when it leaves. The same view is reused on its next visit rather than inflated again.
 */
package com.calbedor.tvautohome.picture;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The gallery's pages: one pager_item view per picture, showing its high-resolution copy, or the
 * plain one when the reply has none.
 */
public class PictureListAdapter extends PagerAdapter {
    private ArrayList<View> pages;
    private ArrayList<ImageEntity> images;

    public PictureListAdapter(Context context, ArrayList<View> pages, ArrayList<ImageEntity> images) {
        this.pages = pages;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The page count comes from the views alone, so images needs at least as many entries as
        // pages.
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        ImageEntity image = images.get(position);
        // When the high-resolution address is null or empty, the big picture is shown instead.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(image.getHighPic()) ? image.getBigPic() : image.getHighPic(),
                (ImageView) page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
