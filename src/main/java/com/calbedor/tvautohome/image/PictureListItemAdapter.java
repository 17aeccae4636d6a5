/*
 * Binds picture items into video_item cards for a row and turns the cards' focus and click events
 * into OnItemSelectListener callbacks. Each bound item view is tagged with its position. The
 * adapter itself listens for focus and clicks on every card: focus reads the tag to report which
 * item was selected, and a click passes the view on so the caller can read the tag.
 */
package com.calbedor.tvautohome.image;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.weiget.AHImageView;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.List;

public class PictureListItemAdapter extends RecyclerView.Adapter<PictureListItemAdapter.AlbumGridListHolder>
        implements View.OnFocusChangeListener, View.OnClickListener {
    private Activity context;
    private List<PictureEntity.ItemEntity> albumDatas;
    /**
     * Starts at 0, so the first time position 0 gains focus no onItemSelected is sent; focusing 0,
     * then 2, then 2 again after losing it fires onItemSelected once, for 2.
     */
    private int lastSelectedPosition = 0;
    private OnItemSelectListener mOnItemSelectListener;


    public class AlbumGridListHolder extends RecyclerView.ViewHolder {

        private AHImageView videoImg;
        private ImageView videoPlayImg;
        private TextView videoTitle;
        private TextView videoDate;

        public AlbumGridListHolder(final View itemView) {
            super(itemView);

            videoImg = itemView.findViewById(R.id.video_img);
            videoPlayImg = itemView.findViewById(R.id.video_play_img);
            videoTitle = itemView.findViewById(R.id.video_title);
            videoDate = itemView.findViewById(R.id.video_date);
        }
    }

    public PictureListItemAdapter(Context context, List<PictureEntity.ItemEntity> albumDatas) {
        // The context must be an Activity; any other Context fails this cast with
        // ClassCastException.
        this.context = (Activity) context;
        this.albumDatas = albumDatas;
    }

    /**
     * Clears the list object the caller passed in, so the caller's list is emptied too.
     */
    public void clearAll() {
        if (albumDatas != null) {
            albumDatas.clear();
            this.notifyDataSetChanged();
        }
    }

    public void replaceDatas(List<PictureEntity.ItemEntity> albumDatas) {
        this.albumDatas = albumDatas;
        this.notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        mOnItemSelectListener = onItemSelectListener;
    }

    @Override
    public AlbumGridListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout_ attributes on the card's root are not applied and
        // RecyclerView supplies default layout params.
        return new AlbumGridListHolder(LayoutInflater.from(context).inflate(R.layout.video_item, null));
    }

    @Override
    public void onBindViewHolder(AlbumGridListHolder holder, int position) {
        // Set on every bind because a recycled view takes a new position; focus and click handling
        // read it back.
        holder.itemView.setTag(position);
        PictureEntity.ItemEntity item = albumDatas.get(position);

        holder.videoImg.setImageUrl(item.getImageurl());
        holder.videoTitle.setText(item.getTitle());
        holder.itemView.setOnFocusChangeListener(this);
        holder.itemView.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        return albumDatas == null ? 0 : albumDatas.size();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (mOnItemSelectListener != null) {
            // onItemFocusChanged below is sent on every gain and loss of focus, whereas
            // onItemSelected is sent only when focus reaches a new position.
            if (hasFocus && (lastSelectedPosition != (Integer) v.getTag())) {
                mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
                lastSelectedPosition = (Integer) v.getTag();
            }
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != mOnItemSelectListener) {
            mOnItemSelectListener.onItemClick(v);
        }

    }
}
