/*
 * Binds tab entries to focusable text items in the tab list and turns focus and key events into
 * callbacks. Each item view carries its adapter position as a tag set at bind time, which
 * onFocusChange reads to report which tab gained focus. A right d-pad press on any item goes to
 * the OnRightClickListener and is consumed, so the host can move focus elsewhere.
 */
package com.calbedor.tvautohome.newslist;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.tab.TabEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class NewsTabListAdapter extends RecyclerView.Adapter<NewsTabListAdapter.TabHolder> implements View.OnFocusChangeListener,View.OnClickListener {


    private ArrayList<TabEntity> list;

    private Context context;

    private OnItemSelectListener mOnItemSelectListener;

    @Override
    public void onClick(View view) {
        if(mOnItemSelectListener != null){
            mOnItemSelectListener.onItemClick(view);
        }
    }

    /**
     * Gaining focus reports a selection with the bound position; gaining and losing are both also
     * reported through onItemFocusChanged. The tag cast assumes onBindViewHolder has already run
     * for this view.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus && mOnItemSelectListener != null){
            mOnItemSelectListener.onItemSelected(view,(Integer)view.getTag());
        }
        if(mOnItemSelectListener != null){
            mOnItemSelectListener.onItemFocusChanged(view,hasFocus);
        }
    }

    public interface OnRightClickListener{
        void onRightClick();
    }

    private OnRightClickListener onRightClickListener;

    public NewsTabListAdapter(Context context,ArrayList<TabEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_ attributes of the item's root element.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item,null);
        // The adapter is the focus listener for every item, so the single listener given to
        // setOnItemSelectListener serves all tabs.
        view.setOnFocusChangeListener(this);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only a right key-down is consumed, and only when a listener is set; other keys
                // keep default focus movement.
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                    if(keyCode== KeyEvent.KEYCODE_DPAD_RIGHT && onRightClickListener != null){
                        result = true;
                        onRightClickListener.onRightClick();
                    }
                }
                return result;
            }
        });
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {

        TabEntity entity = list.get(position);
        holder.title.setText(entity.getName());

        // The tag is rewritten on every bind, so a recycled view reports its new position.
        holder.parent.setTag(position);
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return list == null ? 0 : list.size();
    }



    /**
     * Holds the item's root view, which carries the position tag, and its title text.
     */
    public static class TabHolder extends RecyclerView.ViewHolder{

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
}
