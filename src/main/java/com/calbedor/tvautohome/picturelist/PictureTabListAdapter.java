/*
 * Binds category tabs to title views for a vertical list and reports focus, clicks and right-key
 * presses to listeners set by the fragment. Each item view's tag holds its position, which
 * onFocusChange passes on as the selected position. Text color and size come from selectedPosition
 * and ifHasFocus, which the fragment sets before calling notifyDataSetChanged.
 */
package com.calbedor.tvautohome.picturelist;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class PictureTabListAdapter extends RecyclerView.Adapter<PictureTabListAdapter.TabHolder> implements View.OnFocusChangeListener, View.OnClickListener {
    private Context context;
    private ArrayList<TabEntity> list;
    private OnItemSelectListener mOnItemSelectListener;
    private OnRightClickListener onRightClickListener;
    /**
     * Whether the list is styled as holding focus; it decides how bright the non-selected tabs
     * are.
     */
    private boolean ifHasFocus = true;
    private int selectedPosition = 0;

    public PictureTabListAdapter(Context context, ArrayList<TabEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemClick(v);
        }
    }

    /**
     * On gaining focus the selected callback runs first, then the focus callback with the title
     * view; losing focus runs only the latter.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (mOnItemSelectListener != null) {
                mOnItemSelectListener.onItemSelected(v, (int) v.getTag());
            }
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v.findViewById(R.id.title), hasFocus);
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout parameters declared on the item's root.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        view.setOnFocusChangeListener(this);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // The right key is consumed only when a right listener is set, so without one the
                // normal focus search still runs.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (onRightClickListener != null) {
                        onRightClickListener.onRightClick();
                        handle = true;
                    }
                }
                return handle;
            }
        });
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabHolder holder, int position) {
        TabEntity entity = list.get(position);
        holder.title.setText(entity.getName());
        // The tag is read back as an int in onFocusChange.
        holder.parent.setTag(position);
        // Colors are ARGB white at different alpha: without list focus the selected tab is fully
        // opaque and the others almost transparent; with focus the others are drawn at a higher
        // alpha and the selected tab's color is not set here.
        if (!ifHasFocus) {
            if (position != selectedPosition) {
                holder.title.setTextColor(0x1AFFFFFF);
            } else {
                holder.title.setTextColor(0xFFFFFFFF);
            }
        } else {
            if (position != selectedPosition) {
                holder.title.setTextColor(0x66FFFFFF);
            }
        }
        // Size follows selectedPosition whatever the focus state: x38 for the selected tab, x28
        // for the rest.
        if (position == selectedPosition) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x38));
        } else {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x28));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items.
        return list == null ? 0 : list.size();
    }

    public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
        this.mOnItemSelectListener = onItemSelectListener;
    }


    public static class TabHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView title;

        public TabHolder(View view) {
            super(view);
            parent = view;
            title = view.findViewById(R.id.title);
        }
    }

    public OnRightClickListener getOnRightClickListener() {
        return onRightClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public boolean isIfHasFocus() {
        return ifHasFocus;
    }

    public void setIfHasFocus(boolean ifHasFocus) {
        this.ifHasFocus = ifHasFocus;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
