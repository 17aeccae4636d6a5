/*
 * Shows a list of NewsEntity as grid cards inflated from a layout id, each with an image loaded by
 * Universal Image Loader and a title. A subclass passes its own layout and overrides imageOf to
 * choose the picture field, as NewsListAdapter does. Each card's tag holds its bound position,
 * which onFocusChange hands to onItemSelected. The list stays the caller's, so items appended to
 * it count on the next getItemCount.
 */
package com.calbedor.tvautohome.videolist;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the 4-column video grid; it is the focus and click listener of every item and
 * forwards both to the OnItemSelectListener.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ItemViewHolder> implements View.OnFocusChangeListener, View.OnClickListener {

    private Context context;
    private ArrayList<NewsEntity> list;
    private int layoutId;

    /**
     * May stay null; onClick and onFocusChange then do nothing.
     */
    private OnItemSelectListener mOnItemSelectListener;

    /**
     * Keeps the caller's list reference: later pages are appended to it through getList().
     */
    public VideoListAdapter(Context context, ArrayList<NewsEntity> list) {
        this(context, list, R.layout.video_grid_item);
    }

    /**
     * For a grid of other cards holding the same item_image and item_title views.
     */
    protected VideoListAdapter(Context context, ArrayList<NewsEntity> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    /**
     * The picture a card shows: the video's small picture.
     */
    protected String imageOf(NewsEntity entity) {
        return entity.getSmallpic();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the card's root layout_ attributes are not applied.
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, null));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        NewsEntity entity = list.get(position);
        // The position at bind time; onFocusChange casts it back to Integer, so the tag must stay
        // an Integer.
        holder.parent.setTag(position);
        // The subclass hook: the small picture here, the news image in NewsListAdapter.
        ImageLoader.getInstance().displayImage(imageOf(entity), holder.image);
        holder.title.setText(entity.getTitle());
        holder.parent.setOnFocusChangeListener(this);
        holder.parent.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid, so onBindViewHolder never reads it.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the card bound at position 3 calls onItemSelected(view, 3), then
        // onItemFocusChanged(view, true); losing focus calls only the second.
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }

    public ArrayList<NewsEntity> getList() {
        return list;
    }

    public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private View parent;
        private ImageView image;
        private TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The card's root view, which carries the position tag and both listeners.
            parent = itemView;
            image = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.item_title);
        }
    }
}
