/*
 * Renders MainTypeEntity names as a tab list whose text colors and sizes depend on a selected
 * position and on whether the list has focus. Both values are read only in onBindViewHolder, so
 * after changing them callers must have rows rebound before the styling changes. Row focus changes
 * are forwarded to an OnItemSelectListener, and a D-pad right key-down on a row is handed to the
 * OnRightClickListener.
 */
package com.calbedor.tvautohome.mainpage;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class MainListAdapter extends RecyclerView.Adapter<MainListAdapter.TabHolder> implements View.OnFocusChangeListener, View.OnClickListener {
    private Context context;
    private ArrayList<MainTypeEntity> list;
    private OnItemSelectListener mOnItemSelectListener;
    private OnRightClickListener onRightClickListener;
    /**
     * Tells whether the list currently holds focus; it selects which dimming rule onBindViewHolder
     * applies.
     */
    private boolean ifHasFocus = true;
    private int selectedPosition = 0;

    public MainListAdapter(Context context, ArrayList<MainTypeEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Reports the row's bound position on gain of focus; the Integer cast relies on the tag
        // set in onBindViewHolder.
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) (v.getTag()));
        }
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v.findViewById(R.id.title), hasFocus);
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        // The listener is set once per inflated view rather than on each bind, because the
        // position comes from the tag and not from a captured value.
        view.setOnFocusChangeListener(this);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // The right key is consumed only when a right listener is set. Otherwise
                        // onKey returns false and default D-pad navigation moves focus.
                        if (MainListAdapter.this.onRightClickListener != null){
                            MainListAdapter.this.onRightClickListener.onRightClick();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        MainTypeEntity entity = list.get(position);
        holder.title.setText(entity.getName());
        holder.parent.setTag(position);
        // Unfocused list: the selected row is opaque white and other rows use alpha 0x1A (about
        // 10%). Focused list: other rows use alpha 0x66 (40%), and the selected row's color is
        // left unchanged here.
        if (!ifHasFocus) {
            if (position != selectedPosition) {
                holder.title.setTextColor(0x1AFFFFFF);
            } else {
                holder.title.setTextColor(0xFFFFFFFF);
            }
        } else {
            if(position!=selectedPosition){
                holder.title.setTextColor(0x66FFFFFF);
            }
        }
        // The selected row uses the x38 dimension and other rows x28, both applied as raw pixels.
        if (position == selectedPosition) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x38));
        } else {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x28));
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class TabHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView title;

        public TabHolder(View itemView) {
            super(itemView);
            this.parent = itemView;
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

    public void setIfHasFocus(boolean ifHasFocus) {
        this.ifHasFocus = ifHasFocus;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the value; rows restyle when they are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
