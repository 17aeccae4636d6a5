/*
 * Binds a list of NewsEntity items into a horizontal RecyclerView, choosing the view type from
 * position alone: the last item is a toast item, the one before it is an "all" entry, and every
 * earlier item is a live card with image, title and state text. Each bound item view carries its
 * position as a tag and sends focus and click events to this adapter. The adapter then forwards
 * them to the optional OnItemSelectListener. LiveFragment appends the two trailing placeholder
 * entries before building this adapter, so the data list and the position rule line up.
 */
package com.calbedor.tvautohome.live;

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

public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.HomeHorizonHolder> implements View.OnFocusChangeListener, View.OnClickListener {
    public ArrayList<NewsEntity> dataSources;
    private OnItemSelectListener mOnItemSelectListener;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int NORMAL = 0;
    private static final int ALL = 1;
    private static final int TOAST = 2;
    public Activity mContext;

    public LiveAdapter(Context context, ArrayList<NewsEntity> dataSources) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mContext = (Activity) context;
        this.dataSources = dataSources;
    }

    @Override
    public HomeHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeHorizonHolder holder = null;
        if (viewType == TOAST) {
            // The toast and live layouts are inflated without a parent, while the "all" layout
            // below is inflated against the parent with attachToRoot false.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_toast, null, false);
            holder = new HomeHorizonHolder(view);
        } else if (viewType == ALL) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_all, parent, false);
            holder = new HomeHorizonHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_live, null, false);
            holder = new HomeHorizonHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeHorizonHolder holder, final int position) {
        // With no data nothing is bound, so the views keep whatever they showed before.
        if (dataSources == null || dataSources.size() == 0) {
            return;
        }

        int type = getItemViewType(position);
        holder.itemView.setOnFocusChangeListener(this);
        holder.itemView.setOnClickListener(this);
        // The position tag is what onFocusChange casts back to Integer, and what the fragment's
        // click handler reads to pick the entity.
        holder.itemView.setTag(position);

        if (type == TOAST) {
            // the toast item has no data to bind
        } else if (type == ALL) {
            holder.image.setImageResource(R.drawable.more_img_live);
            // Consumes right-press key-down events on the "all" item, so the grid does not move
            // focus further right from it.
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return true;
                    }
                    return false;
                }
            });
        } else {

            holder.itemView.setOnClickListener(this);
            ImageLoader.getInstance().displayImage(dataSources.get(position).getBulletinBgimage(), holder.image);
            holder.title.setText(dataSources.get(position).getTitle());
            // The state code is turned into display text by getStateDesc.
            String state = getStateDesc(dataSources.get(position).getBullentinState());
            holder.type.setText(state);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 5 items: position 4 is TOAST, 3 is ALL, and 0 to 2 are NORMAL. With a
        // single item, position 0 is TOAST.
        if (position == getItemCount() - 1) {
            return TOAST;
        } else if (position == getItemCount() - 2) {
            return ALL;
        } else {
            return NORMAL;
        }
    }

    @Override
    public int getItemCount() {
        return dataSources == null ? 0 : dataSources.size();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selection with the tagged position is reported only when focus is gained, while the
        // focus change is reported for both gain and loss.
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
        }

        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }


    public OnItemSelectListener getmOnItemSelectListener() {
        return mOnItemSelectListener;
    }

    public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemClick(view);
        }
    }

    public class HomeHorizonHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title, type;

        public HomeHorizonHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.item_title);
            type = itemView.findViewById(R.id.live_type);
        }
    }

    /**
     * Maps the bulletin state: 0 gives the prepare text, 1 and 3 the living text, 2 the ended
     * text. Any other value yields an empty string.
     */
    private String getStateDesc(int bulletinState) {
        String state = "";
        switch (bulletinState) {
            case 0:
                state = mContext.getString(R.string.live_state_prepare);
                break;
            case 1:
            case 3:
                state = mContext.getString(R.string.live_state_living);
                break;
            case 2:
                state = mContext.getString(R.string.bulletin_state_end);
                break;
        }
        return state;
    }

}
