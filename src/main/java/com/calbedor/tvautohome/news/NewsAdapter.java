/*
 * Binds a horizontal list of NewsEntity items to cards. The last two positions have special roles:
 * the second-to-last is drawn as the "全部" card with a fixed background and no title, and the last
 * uses the toast layout with a hint text. The view type comes only from position, so the caller
 * must append those two entries at the end of the list, as NewsFragment.addData does. Each item
 * view gets its position as tag and this adapter as focus and click listener. Those events are
 * forwarded to the optional OnItemSelectListener, which decides what a click means.
 */
package com.calbedor.tvautohome.news;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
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
 * @Package：com.calbedor.tvautohome.news
 * @ClassName: NewsAdapter
 * @Description: 内容适配器，包括正常item，“全部”item，和toast
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.HomeHorizonHolder> implements View.OnFocusChangeListener, View.OnClickListener {

    public Activity mContext;
    private final static int NORMAL = 0; // 普通item
    private final static int ALL = 1; // 全部
    private final static int TOAST = 2; // 提示

    public ArrayList<NewsEntity> dataSources;


    private OnItemSelectListener mOnItemSelectListener;


    public NewsAdapter(Context mContext, ArrayList<NewsEntity> dataSources) {
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.mContext = (Activity) mContext;
        this.dataSources = dataSources;
    }

    @Override
    public void onBindViewHolder(final HomeHorizonHolder holder, final int position) {
        if(dataSources == null || dataSources.size() == 0) {
            return;
        }
        // The position is stored as an Integer tag; the click listener reads it back to tell which
        // card was pressed.
        holder.itemView.setTag(position);
        holder.itemView.setOnFocusChangeListener(this);
        holder.itemView.setOnClickListener(this);
        // The entity's image is loaded for every type first; the ALL branch then replaces it with
        // a fixed drawable.
        ImageLoader.getInstance().displayImage(dataSources.get(position).getImgurl(), holder.image);

        holder.title.setText(dataSources.get(position).getTitle());
        // Example: with 5 entries, position 4 is TOAST, 3 is ALL and 0 to 2 are NORMAL.
        int type = getItemViewType(position);
        if(type == TOAST) {
            holder.title.setText("点击'more'查询更多呦");
            holder.title.setTextColor(mContext.getResources().getColor(R.color.title_text_focus));
        } else if(type == ALL) {
            holder.image.setImageResource(R.drawable.bg);
            holder.title.setText("");

            // “全部”为最后一个可聚焦项，拦截向右的按键
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of DPAD_RIGHT is consumed, so focus cannot move onto the
                    // toast card; every other key returns false and is handled normally.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            return true;
                    }
                    return false;
                }
            });
        } else {
            ImageLoader.getInstance().displayImage(dataSources.get(position).getImgurl(), holder.image);
            holder.title.setText(dataSources.get(position).getTitle());
        }


    }

    @Override
    public HomeHorizonHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        HomeHorizonHolder holder;
        // TOAST inflates item_toast, while ALL and NORMAL share item_news; the holder looks up
        // item_image and item_title in whichever layout it gets.
        if (viewType == TOAST) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_toast, parent, false);

            holder = new HomeHorizonHolder(view);

        } else {
            View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_news, parent, false);

            holder = new HomeHorizonHolder(view);
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        return dataSources == null ? 0 : dataSources.size();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if(hasFocus && mOnItemSelectListener != null){
            // The index is always -1 here; a listener that needs the position must read it from
            // the view's tag.
            mOnItemSelectListener.onItemSelected(v, -1);
        }

        if(mOnItemSelectListener != null){
            // Called on both gain and loss of focus, so the listener can undo on loss what it did
            // on gain.
            mOnItemSelectListener.onItemFocusChanged(v,hasFocus);
        }
    }

    public OnItemSelectListener getmOnItemSelectListener() {
        return mOnItemSelectListener;
    }

    public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }

    public class HomeHorizonHolder extends RecyclerView.ViewHolder {


        private ImageView image;
        private TextView title;
        private View parent;


        public HomeHorizonHolder(View itemView) {
            super(itemView);
            parent = itemView;
            image = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.item_title);
        }
    }

    @Override
    public void onClick(View v) {
        if(mOnItemSelectListener != null){
            mOnItemSelectListener.onItemClick(v);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: with 1 entry lastPositon is 0 and that entry is TOAST; with 2 entries they are
        // ALL then TOAST.
        int lastPositon = getItemCount() - 1;
        if(position == lastPositon) {
            return TOAST;
        } else if(position == lastPositon - 1) {
            return ALL;
        }
        return NORMAL;
    }
}
