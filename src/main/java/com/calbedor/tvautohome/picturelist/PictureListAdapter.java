package com.calbedor.tvautohome.picturelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.image.PictureEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Adapter for the 4-column picture grid (item_view cards); it is the focus and click listener of
 * every card and forwards both to the OnItemSelectListener. The fragment appends later pages to
 * the list getList returns.
 */
public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.ItemViewHolder> implements View.OnFocusChangeListener, View.OnClickListener {

    private Context context;
    private ArrayList<PictureEntity.ItemEntity> list;
    private OnItemSelectListener mOnItemSelectListener;

    public PictureListAdapter(Context context, ArrayList<PictureEntity.ItemEntity> list, String type) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view, null));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        PictureEntity.ItemEntity entity = list.get(position);
        // The fragment's click handler reads the position back from the tag.
        holder.itemView.setTag(position);
        ImageLoader.getInstance().displayImage(entity.getImageurl(), holder.background);
        holder.title.setText(entity.getTitle());
        holder.itemView.setOnFocusChangeListener(this);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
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
        // onItemSelected fires only when focus is gained; onItemFocusChanged on both gain and loss.
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }

    public ArrayList<PictureEntity.ItemEntity> getList() {
        return list;
    }

    public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView background;
        private TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.background);
            title = itemView.findViewById(R.id.title);
            // A picture card has no state label.
            itemView.findViewById(R.id.live_type).setVisibility(View.GONE);
        }
    }
}
