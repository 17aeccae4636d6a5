/*
 * Feeds a list of image categories to a RecyclerView as tiles that show a name, a picture count
 * and a cover image. The adapter is the click and focus listener of every tile. It stores the row
 * position as the view's tag in onBindViewHolder and reads it back in onFocusChange, passing both
 * kinds of event to the OnItemSelectListener when one is set. selectedPosition and positionStr,
 * set from outside, make one tile show caller-provided text instead of its total count, and they
 * take effect when that row is bound again.
 */
package com.calbedor.tvautohome.picture;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TypeListAdapter extends RecyclerView.Adapter<TypeListAdapter.ImageTypeHolder> implements View.OnFocusChangeListener, View.OnClickListener {

    /**
     * Kept by reference, not copied, and getList hands the same list back.
     */
    private ArrayList<ImgCate> list;
    private Context mContext;
    private OnItemSelectListener mOnItemSelectListener;
    private String positionStr;
    /**
     * Starts at 0, so row 0 shows positionStr, which stays null until setPositionStr is called.
     */
    private int selectedPosition = 0;

    public TypeListAdapter(Context context, ArrayList<ImgCate> categoryList) {
        mContext = context;
        list = categoryList;
    }

    @Override
    public ImageTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the item layout's root are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.picture_type_item, null);
        return new ImageTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageTypeHolder holder, int position) {
        final ImgCate cate = list.get(position);
        // The tag carries the position to onFocusChange; it is reset on every bind, so it follows
        // the current data rather than the view.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnFocusChangeListener(this);
        holder.mTitle.setText(cate.getName());

        if(selectedPosition == position){
            // Only this branch sets the count view visible.
            holder.mCount.setText(positionStr);
            holder.mCount.setVisibility(View.VISIBLE);
        }else{
            // For example, a count of 12 shows 共12张.
            holder.mCount.setText("共" + cate.getCount() + "张");
        }
        // An empty image url or a count of 0 shows the placeholder drawable and the no-picture
        // label instead of loading an image.
        if(TextUtils.isEmpty(cate.getImageUrl()) || cate.getCount()==0){
            holder.mNoPic.setVisibility(View.VISIBLE);
            holder.image.setImageResource(R.drawable.pic_type_bg);
        }else{
            holder.mNoPic.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(cate.getImageUrl(), holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        return list == null ? 0 : list.size();
    }

    public static class ImageTypeHolder extends RecyclerView.ViewHolder {

        private TextView mCount;
        private TextView mTitle;
        private TextView mToast;
        private TextView mNoPic;
        private ImageView mask;
        private ImageView image;

        public ImageTypeHolder(View itemView) {
            super(itemView);
            mCount = itemView.findViewById(R.id.picture_count);
            mTitle = itemView.findViewById(R.id.type_title);
            mToast = itemView.findViewById(R.id.picture_icon);
            mNoPic = itemView.findViewById(R.id.no_picture_icon);
            mask = itemView.findViewById(R.id.picture_mask);
            image = itemView.findViewById(R.id.image);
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
        if(mOnItemSelectListener!=null){
            mOnItemSelectListener.onItemClick(v);
        }
    }

    public ArrayList<ImgCate> getList(){
        return list;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // onItemSelected fires only when focus is gained and comes before onItemFocusChanged,
        // which fires on both gain and loss. The tag must be the Integer set in onBindViewHolder.
        if(hasFocus && mOnItemSelectListener!=null){
            mOnItemSelectListener.onItemSelected(v, ((Integer)v.getTag()).intValue());
        }

        if(mOnItemSelectListener!=null){
            mOnItemSelectListener.onItemFocusChanged(v, hasFocus);
        }
    }

    public void setPositionStr(String positionStr){
        this.positionStr = positionStr;
    }

    public void setselectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }


}
