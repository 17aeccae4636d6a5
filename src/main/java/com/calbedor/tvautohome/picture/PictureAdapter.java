/*
 * Serves the pages of a picture article's pager. Each page is inflated from pager_item on demand,
 * added to the container and filled with the picture's standard image by the image loader. A page
 * is removed again when the pager lets it go.
 */
package com.calbedor.tvautohome.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.calbedor.tvautohome.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The pages of a picture article: a pager_item view per picture, made when the pager asks for it.
 */
public class PictureAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<PicText> picTexts;

    public PictureAdapter(Context context, ArrayList<PicText> picTexts) {
        this.context = context;
        this.picTexts = picTexts;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be built before the pictures arrive.
        return picTexts == null ? 0 : picTexts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        container.addView(page);
        // The root of pager_item is cast to ImageView, so that layout's root has to be an image
        // view.
        ImageLoader.getInstance().displayImage(picTexts.get(position).getImgUrl(), (ImageView) page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
