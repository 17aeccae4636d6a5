/*
 * Binds NewsEntity items to tile views for a RecyclerView grid and forwards focus and click events
 * from every tile to a single OnItemSelectListener. The adapter itself is the focus and click
 * listener of each tile. It stores each tile's bind position as the view tag, and the callbacks
 * read it back to identify the item. The list is held by reference, so a caller that appends to it
 * must send the matching notify call itself.
 */
package com.calbedor.tvautohome.livelist;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.utils.AnimationUtil;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.AHCustomToast;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.ItemViewHolder> implements View.OnFocusChangeListener, View.OnClickListener {

    private Context context;
    private ArrayList<NewsEntity> list;

    private OnItemSelectListener mOnItemSelectListener;


    public LiveListAdapter(Context context, ArrayList<NewsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent means the layout_* attributes of the item layout's root are
        // not applied to the tile.
        View view = LayoutInflater.from(context).inflate(R.layout.item_view, null);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        NewsEntity entity = list.get(position);
        // The tag holds the position at bind time as an Integer; onFocusChange and the fragment's
        // click handler cast it back to find the item.
        holder.parent.setTag(position);

        // The mask is hidden while the background loads and shown once it completes. After a
        // failed or cancelled load it stays hidden.
        ImageLoader.getInstance().displayImage(entity.getBulletinBgimage(), holder.background, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.mask.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.mask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.title.setText(entity.getTitle());

        holder.icon.setImageResource(R.drawable.list_live_icon_selector);
        // State codes map as follows: 0 to preparing, 1 and 3 to living, 2 to ended, and any other
        // value to an empty label.
        holder.style.setText(getStateDesc(entity.getBullentinState()));
        holder.parent.setOnFocusChangeListener(this);
        holder.parent.setOnClickListener(this);
        // 第一行按上键时提示
        if (position < 4) {
            // Positions 0 to 3 form the top row of the fragment's four-column grid. Returning
            // false lets the UP key continue to normal focus handling after the shake animation
            // and toast.
            holder.parent.setOnKeyListener(new View.OnKeyListener() {
                                               @Override
                                               public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                   if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                       AnimationUtil.nope(v).start();

                                                       AHCustomToast.makeText(context, "已经是第一行了", Toast.LENGTH_SHORT).show();
                                                   }
                                                   return false;
                                               }
                                           }

            );
        } else {
            // A recycled view may still carry the first row's listener.
            holder.parent.setOnKeyListener(null);
        }

    }

    /**
     * A state outside 0 to 3 matches no case and yields the empty string.
     */
    private String getStateDesc(int state) {
        String desc = "";
        switch (state) {
            case 0:
                desc = context.getString(R.string.live_state_prepare);
                break;
            case 1:
                desc = context.getString(R.string.live_state_living);
                break;
            case 2:
                desc = context.getString(R.string.bulletin_state_end);
                break;
            case 3:
                desc = context.getString(R.string.live_state_living);
                break;

        }
        return desc;

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items rather than failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener has been set.
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // onItemSelected fires only when focus is gained, and before onItemFocusChanged.
        // onItemFocusChanged fires on both gain and loss.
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

    /**
     * Replaces the reference without any notify call, so the caller must refresh the view.
     */
    public void setList(ArrayList<NewsEntity> list) {
        this.list = list;
    }

    public OnItemSelectListener getmOnItemSelectListener() {
        return mOnItemSelectListener;
    }

    public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }


    /**
     * Caches the child views of one tile. parent is the tile root, which carries the position tag
     * and all listeners.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private View parent;
        private ImageView background;
        private ImageView mask;

        private TextView title;
        private TextView style;
        private ImageView icon;

        public ItemViewHolder(View itemView) {
            super(itemView);

            parent = itemView;
            background = itemView.findViewById(R.id.background);
            mask = itemView.findViewById(R.id.mask);
            title = itemView.findViewById(R.id.title);
            style = itemView.findViewById(R.id.live_type);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
