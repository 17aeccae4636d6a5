/*
 * Binds a list of tab entries to a horizontal TV row. The last entry renders as a toast cell, the
 * second-to-last as an "all" cell with a fixed image, and every earlier entry as a picture cell
 * whose image is looked up from its value. Each bound cell stores its position as a tag and sends
 * its focus and click events back through the adapter to a single OnItemSelectListener. That
 * listener receives the cell view and, when the cell gains focus, its position. If no listener is
 * set, these events are dropped.
 */
package com.calbedor.tvautohome.picturetype;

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
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class PictureTypeListAdapter extends RecyclerView.Adapter<PictureTypeListAdapter.HomeHorizonHolder> implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding cells.
     */
    private static final int NORMAL = 0;
    private static final int ALL = 1;
    private static final int TOAST = 2;
    public ArrayList<TabEntity> dataSources;
    public Activity mContext;
    private OnItemSelectListener mOnItemSelectListener;

    public PictureTypeListAdapter(Context context, ArrayList<TabEntity> dataSources) {
        this.mContext = (Activity) context;
        this.dataSources = dataSources;
    }

    @Override
    public HomeHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeHorizonHolder holder = null;
        View view;
        if (viewType == TOAST) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_toast, parent, false);
            holder = new HomeHorizonHolder(view);
        } else if (viewType == ALL) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_all, parent, false);
            holder = new HomeHorizonHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null, false);
            holder = new HomeHorizonHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(HomeHorizonHolder holder, final int position) {
        // With no data nothing is bound, so the cell gets no tag and no listeners.
        if (null == dataSources || dataSources.size() == 0)
            return;
        // The position tag is read back in onFocusChange and by the listener's click handler;
        // parent is the same view as itemView.
        holder.parent.setTag(position);
        holder.itemView.setOnFocusChangeListener(this);
        holder.itemView.setOnClickListener(this);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case NORMAL:
                // Only normal cells look up an image; an unknown value gives -1, and the image
                // view is then left as it was.
                int id = getImageResourceById(dataSources.get(position).getValue());
                if (id != -1) {
                    holder.image.setImageResource(id);
                }
                holder.title.setText(dataSources.get(position).getName());
                break;
            case ALL:
                holder.image.setImageResource(R.drawable.more_img_pic);
                // Consuming DPAD_RIGHT key-down on the all cell keeps focus from moving onto the
                // toast cell after it; returning false lets every other key pass on.
                holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                            return true;
                        return false;
                    }
                });
                break;
            case TOAST:
                break;
        }
    }

    /**
     * Maps the string codes "0" to "16" to drawables and returns -1 for anything else; a switch on
     * a null string throws NullPointerException, so it needs a non-null value, and only normal
     * positions call it.
     */
    private int getImageResourceById(String value) {
        int id = -1;
        switch (value) {
            case "1":
                id = R.drawable.pic_faner;
                break;
            case "2":
                id = R.drawable.pic_club;
                break;
            case "3":
                id = R.drawable.pic_guantu;
                break;
            case "4":
                id = R.drawable.pic_xingneng;
                break;
            case "5":
                id = R.drawable.pic_jingpai;
                break;
            case "6":
                id = R.drawable.pic_jirou;
                break;
            case "7":
                id = R.drawable.pic_haoche;
                break;
            case "8":
                id = R.drawable.pic_pingmin;
                break;
            case "9":
                id = R.drawable.pic_pika;
                break;
            case "10":
                id = R.drawable.pic_jwb;
                break;
            case "11":
                id = R.drawable.pic_jingdian;
                break;
            case "12":
                id = R.drawable.pic_saiche;
                break;
            case "13":
                id = R.drawable.pic_suv;
                break;
            case "14":
                id = R.drawable.pic_newcar;
                break;
            case "15":
                id = R.drawable.pic_huanbao;
                break;
            case "16":
                id = R.drawable.pic_fegnkuang;
                break;
            case "0":
                id = R.drawable.pic_all;
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with seven items: position 6 is TOAST, 5 is ALL and 0 to 4 are NORMAL; with two
        // items, 0 is ALL and 1 is TOAST.
        return position == getItemCount() - 1 ? TOAST : (position == getItemCount() - 2 ? ALL : NORMAL);
    }

    @Override
    public int getItemCount() {
        return dataSources == null ? 0 : dataSources.size();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selection is reported only on gaining focus and before the focus-change callback; the
        // cast relies on onBindViewHolder having set the tag.
        if (hasFocus && mOnItemSelectListener != null)
            mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
        if (null != mOnItemSelectListener) {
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
    public void onClick(View v) {
        if (null != mOnItemSelectListener) {
            mOnItemSelectListener.onItemClick(v);
        }
    }

    /**
     * Caches the cell's image and title views once, so binding does not look them up again.
     */
    public class HomeHorizonHolder extends RecyclerView.ViewHolder {
        private View parent;
        private ImageView image;
        private TextView title;

        public HomeHorizonHolder(View itemView) {
            super(itemView);
            parent = itemView;
            image = itemView.findViewById(R.id.item_image);
            title = itemView.findViewById(R.id.item_title);
        }
    }


}
