/*
 * Binds video entries to item views for a focus-driven TV list and reports item focus and clicks
 * to a single OnItemSelectListener. Each bound item view carries its adapter position as a tag.
 * The adapter itself is the click and focus listener for every item, so the callbacks read the
 * position back from that tag. The item at selectedPosition shows a play icon and mask, and all
 * others hide them.
 */
package com.calbedor.tvautohome.videoplay;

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
 * Des: recycler
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoItemHolder> implements View.OnFocusChangeListener,
        View.OnClickListener {

    /**
     * Held by reference, not copied. The owner appends to it through getList and then calls a
     * notify method itself.
     */
    private ArrayList<NewsEntity> list;
    /**
     * Starts at 0 until setSelectedPosition is called, so the first item is marked by default.
     */
    private int selectedPosition;

    public class VideoItemHolder extends RecyclerView.ViewHolder {

        private View parentview;
        private ImageView videoImage;
        private TextView videoTitle;
        private TextView videoTime;
        private TextView playIcon;
        private ImageView videoMask;

        public VideoItemHolder(View itemView) {

            super(itemView);
            this.parentview = itemView;
            videoImage = itemView.findViewById(R.id.video_image);
            videoTitle = itemView.findViewById(R.id.video_title);
            videoTime = itemView.findViewById(R.id.video_time);
            playIcon = itemView.findViewById(R.id.video_icon);
            videoMask = itemView.findViewById(R.id.video_mask);

        }
    }

    private Context mContext;

    public VideoListAdapter(Context context, ArrayList<NewsEntity> listData) {
        this.mContext = context;
        this.list = listData;
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new VideoItemHolder(LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(VideoItemHolder holder, final int position) {

        NewsEntity newsEntity = list.get(position);
        holder.videoTime.setText(newsEntity.getTime());
        holder.videoTitle.setText(newsEntity.getTitle());

        // Loads the thumbnail through the shared Universal Image Loader instance into the recycled
        // ImageView, so a reused row gets the new picture rather than keeping the old one.
        ImageLoader.getInstance().displayImage(newsEntity.getSmallpic(), holder.videoImage);

        // The position is stored as a tag because one listener serves every row. onFocusChange and
        // the fragment's callbacks cast it back to int.
        holder.parentview.setTag(position);
        holder.parentview.setOnClickListener(this);
        holder.parentview.setOnFocusChangeListener(this);

        // Both visibilities are set in each branch so a recycled view never keeps the marker of
        // its previous row. For example, with selectedPosition 3, only row 3 shows the icon and
        // mask.
        if (position == selectedPosition) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.videoMask.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.videoMask.setVisibility(View.GONE);
        }

    }

    private OnItemSelectListener mOnItemSelectListener;

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemClick(view);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // onItemSelected fires only when focus is gained, and it passes the tagged position.
        // onItemFocusChanged fires on both gain and loss.
        if (hasFocus) {
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelected(v, (int) v.getTag());
            }
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }

    public ArrayList<NewsEntity> getList() {
        return list;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Does not notify the adapter. The new marker appears only when rows are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
