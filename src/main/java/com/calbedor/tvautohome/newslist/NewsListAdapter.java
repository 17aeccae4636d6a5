package com.calbedor.tvautohome.newslist;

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
 * Adapter for the 4-column news grid: each card shows the news image and title, and reports focus
 * (with its position) and clicks to the OnItemSelectListener.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ItemViewHolder> implements View.OnFocusChangeListener, View.OnClickListener {

    private Context context;
    private ArrayList<NewsEntity> list;

    private OnItemSelectListener mOnItemSelectListener;

    public NewsListAdapter(Context context, ArrayList<NewsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        NewsEntity entity = list.get(position);
        // Read back as the position in onFocusChange and by the fragment's listener.
        holder.itemView.setTag(position);
        ImageLoader.getInstance().displayImage(entity.getImgurl(), holder.image);
        holder.title.setText(entity.getTitle());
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
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }

    /**
     * The list given to the constructor; the fragment appends the next pages to it.
     */
    public ArrayList<NewsEntity> getList() {
        return list;
    }

    public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            title = (TextView) itemView.findViewById(R.id.item_title);
        }
    }
}
