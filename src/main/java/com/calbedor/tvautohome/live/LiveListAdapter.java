/*
 * Binds NewsEntity items into video list cards and marks one selected position with a visible play
 * icon and mask. Each card's root view carries its position as a tag. It sends clicks, focus gains
 * with that position, and all focus changes to an optional OnItemSelectListener. Setting the
 * selected position only stores the index. The marker moves when items are next bound.
 */
package com.calbedor.tvautohome.live;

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

public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.VideoItemHolder> implements View.OnFocusChangeListener, View.OnClickListener{

    private Context mContext;
    private ArrayList<NewsEntity> list;

    public ArrayList<NewsEntity> getList() {
        return list;
    }
    private OnItemSelectListener mOnItemSelectListener;
    public LiveListAdapter(Context context, ArrayList<NewsEntity> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Defaults to 0, so the first item shows the play icon and mask until a caller changes it.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
        return new VideoItemHolder(v);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(VideoItemHolder holder, int position) {
        NewsEntity entity = list.get(position);
        holder.videoTime.setText(entity.getPlaytime());
        holder.videoTitle.setText(entity.getTitle());
        ImageLoader.getInstance().displayImage(entity.getBulletinBgimage(), holder.videoImage);
        // The position tag is read back as Integer in onFocusChange.
        holder.parentview.setTag(position);
        holder.parentview.setOnClickListener(this);
        holder.parentview.setOnFocusChangeListener(this);
        holder.videoTime.setText(entity.getBulletinCreateTime());
        // Example: with selectedPosition 2, only item 2 shows the icon and mask. Every other
        // position sets both to GONE, which clears the marker from recycled holders.
        if (position == selectedPosition) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.videoMask.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
            holder.videoMask.setVisibility(View.GONE);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }

    @Override
    public void onClick(View v) {
       if (mOnItemSelectListener != null){
           mOnItemSelectListener.onItemClick(v);
       }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selection is reported only on focus gain, and the focus change on both gain and loss,
        // matching LiveAdapter.
        if (hasFocus && mOnItemSelectListener != null){
            mOnItemSelectListener.onItemSelected(v,(Integer) v.getTag());
        }
        if (mOnItemSelectListener != null){
            mOnItemSelectListener.onItemFocusChanged(v,hasFocus);
        }
    }

    /**
     * parentview is the item root itself, which receives the click and focus listeners and the
     * tag.
     */
    public class VideoItemHolder extends RecyclerView.ViewHolder {
        private View parentview;
        private ImageView videoImage;
        private TextView videoTitle;
        private TextView videoTime;
        private TextView playIcon;
        private ImageView videoMask;

        public VideoItemHolder(View itemView) {
            super(itemView);
            parentview = itemView;
            videoImage = itemView.findViewById(R.id.video_image);
            videoTitle = itemView.findViewById(R.id.video_title);
            videoTime = itemView.findViewById(R.id.video_time);
            playIcon = itemView.findViewById(R.id.video_icon);
            videoMask = itemView.findViewById(R.id.video_mask);
        }
    }
}
