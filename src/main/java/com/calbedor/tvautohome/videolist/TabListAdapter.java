/*
 * Shows the channel tabs of the video list screen as a one-column list and turns row focus and the
 * right key into callbacks. Each bound row's root carries its position as a tag. When a row gains
 * focus, onItemSelected reports that position, and every focus change hands the row's title view
 * to onItemFocusChanged. The fragment sets selectedPosition and ifHasFocus and then calls
 * notifyDataSetChanged, so onBindViewHolder repaints each row's colour and size from those two
 * fields.
 */
package com.calbedor.tvautohome.videolist;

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

/**
 * 频道条目的适配器
 */

public class TabListAdapter extends RecyclerView.Adapter<TabListAdapter.TabHolder> implements View.OnFocusChangeListener, View.OnClickListener {
    private Context context;
    private ArrayList<TabEntity> list;
    private OnItemSelectListener mOnItemSelectListener;
    private boolean ifHasFocus = true;//左右导航栏或者表格是否是焦点状态
    /**
     * Row drawn as the current channel: always large text, and full white when focus is outside
     * the list.
     */
    private int selectedPosition=0;
    private OnRightClickListener onRightClickListener;

    public TabListAdapter(Context context, ArrayList<TabEntity> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The tag is the Integer written in onBindViewHolder, so a row must be bound before it can
        // report a position.
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) v.getTag());
        }
        // Runs on both gain and loss of focus, after onItemSelected when gaining.
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v.findViewById(R.id.title), hasFocus);
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        // The adapter itself is the focus listener of every row it creates.
        root.setOnFocusChangeListener(this);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Right consumes the key only when a listener is set; without one, false lets
                    // the default focus search move on.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (onRightClickListener != null) {
                            onRightClickListener.onRightClick();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return new TabHolder(root);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        TabEntity entity = list.get(position);
        holder.title.setText(entity.getName());
        holder.parent.setTag(position);
        // Unfocused mode, set by the fragment when focus moves into the grid: the selected row is
        // drawn in opaque white and the rest at the faintest alpha.
        if (!ifHasFocus) {//不是左右导航焦点时
            if (position != selectedPosition) {
                holder.title.setTextColor(0x1affffff);
            } else {
                holder.title.setTextColor(0xffffffff);
            }
        } else {
            // With focus in the list, only unselected rows are coloured here; the selected row
            // keeps the colour the focus callback gave it.
            if (position != selectedPosition) {
                holder.title.setTextColor(0x66FFFFFF);
            }
        }
        // Size depends only on selection, not on the focus mode.
        if (position == selectedPosition) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x38));
        } else {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x28));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View view) {

    }

    public static class TabHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView title;

        public TabHolder(View itemView) {
            super(itemView);
            parent = itemView;
            title = itemView.findViewById(R.id.title);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
        this.mOnItemSelectListener = mOnItemSelectListener;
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

    /**
     * Setters only store the value; the caller must notify the adapter for rows to be redrawn.
     */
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
