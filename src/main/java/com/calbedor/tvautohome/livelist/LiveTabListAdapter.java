/*
 * Binds a list of TabEntity names into focusable tab rows and reports their focus changes to an
 * OnItemSelectListener. onBindViewHolder writes each row's adapter position into the row view's
 * tag and registers the adapter as that row's focus listener. onFocusChange reads the tag back to
 * report which row gained focus, and reports every gain or loss along with the row's title view.
 * Until setOnItemSelectListener is called, focus events are dropped.
 */
package com.calbedor.tvautohome.livelist;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class LiveTabListAdapter extends RecyclerView.Adapter<LiveTabListAdapter.TabHolder> implements View.OnFocusChangeListener, View.OnClickListener {
    private Context context;
    private ArrayList<TabEntity> list;
    private OnItemSelectListener mOnItemSelectListener;
    private OnRightClickListener onRightClickListener;

    public LiveTabListAdapter(Context context, ArrayList<TabEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemClick(v);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only a gain of focus counts as a selection. The Integer cast relies on the position tag
        // written in onBindViewHolder, so any view routed here must carry that tag.
        if (hasFocus && mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemSelected(v, (Integer) (v.getTag()));
        }
        // Runs on both gain and loss of focus, and passes the row's title TextView rather than the
        // row itself.
        if (mOnItemSelectListener != null) {
            mOnItemSelectListener.onItemFocusChanged(v.findViewById(R.id.title), hasFocus);
        }
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_* attributes on the root of tab_item are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item, null);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        TabEntity entity = list.get(position);
        holder.title.setText(entity.getName());
        // The tag is rewritten on every bind, so a recycled holder reports its current position
        // rather than the one it first showed.
        holder.parent.setTag(position);
        holder.parent.setOnFocusChangeListener(this);

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the title lookup once per inflated view, so binding does not search the view tree
     * each time.
     */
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

    public OnRightClickListener getOnRightClickListener() {
        return onRightClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    public interface OnRightClickListener {
        void onRightClick();
    }
}
