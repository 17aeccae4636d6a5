/*
 * Binds a list of NewsEntity items to a horizontal RecyclerView row and treats the last two
 * positions as special: the second-to-last is an "all" tile and the last is a tile with no data
 * bound. Each bound item view carries its position as a tag. The adapter is its own focus and
 * click listener and passes those events to the OnItemSelectListener set by the owner. The list is
 * held by reference, so a caller that changes it must call notifyDataSetChanged or replaceData.
 */
package com.calbedor.tvautohome.video;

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
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.HomeHorizonHolder> implements View.OnFocusChangeListener, View.OnClickListener
{
	public Activity mContext;
	private OnItemSelectListener mOnItemSelectListener;
	public ArrayList<NewsEntity> dataSources;

	private static final int NORMAL = 0;
	private static final int ALL = 1;
	private static final int TOAST = 2;


	public VideoAdapter(Context context, ArrayList<NewsEntity> dataSources)
	{
		// The context must be an Activity; otherwise this cast throws ClassCastException.
		mContext = (Activity) context;
		this.dataSources = dataSources;
	}

	public void replaceData(ArrayList<NewsEntity> dataSources)
	{
		this.dataSources = dataSources;
		notifyDataSetChanged();
	}

	@Override
	public HomeHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		HomeHorizonHolder holder = null;

		// Each view type inflates its own layout into the same holder class.
		if (viewType == TOAST)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_toast, parent, false);
			holder = new HomeHorizonHolder(view);

		}
		else if (viewType == ALL)
		{

			View view = LayoutInflater.from(mContext).inflate(R.layout.item_all, parent, false);
			holder = new HomeHorizonHolder(view);

		} else
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
			holder = new HomeHorizonHolder(view);

		}


		return holder;
	}

	@Override
	public void onBindViewHolder(HomeHorizonHolder holder, final int position)
	{
		if (dataSources == null || dataSources.size() == 0) return;

		holder.itemView.setOnFocusChangeListener(this);
		holder.itemView.setOnClickListener(this);
		// onFocusChange and the owner's click handler read this position tag back to know which
		// item was hit.
		holder.itemView.setTag(position);

		int viewType = getItemViewType(position);
		if (viewType == TOAST)
		{}
		else if (viewType == ALL)
		{
			holder.image.setImageResource(R.drawable.more_img_video);

			// swallow DPAD_RIGHT so focus cannot move past the "all" item
			holder.itemView.setOnKeyListener(new View.OnKeyListener()
			{
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event)
				{
					return event.getAction() == KeyEvent.ACTION_DOWN & keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
				}
			});

		} else
		{
			ImageLoader.getInstance().displayImage(dataSources.get(position).getSmallpic(), holder.image);
			holder.title.setText(dataSources.get(position).getTitle());

		}

	}

	@Override
	public int getItemViewType(int position)
	{
		// Example with 22 items: position 21 is TOAST, 20 is ALL, and 0 to 19 are NORMAL; with a
		// single item, position 0 is TOAST.
		return position == getItemCount() - 1 ? TOAST : position == getItemCount() - 2 ? ALL : NORMAL;
	}

	@Override
	public int getItemCount()
	{
		return dataSources == null ? 0 : dataSources.size();
	}



	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		// On focus gain the selection is reported first, and the focus change is then reported for
		// both gain and loss.
		if (hasFocus && mOnItemSelectListener != null)
			mOnItemSelectListener.onItemSelected(view, (Integer) view.getTag());

		if (mOnItemSelectListener != null)
			mOnItemSelectListener.onItemFocusChanged(view, hasFocus);
	}

	public OnItemSelectListener getmOnItemSelectListener() {
		return mOnItemSelectListener;
	}

	public void setmOnItemSelectListener(OnItemSelectListener mOnItemSelectListener) {
		this.mOnItemSelectListener = mOnItemSelectListener;

	}

	@Override
	public void onClick(View view) {
		if (mOnItemSelectListener != null)
			mOnItemSelectListener.onItemClick(view);
	}

	public class HomeHorizonHolder extends RecyclerView.ViewHolder
	{
		private ImageView image;
		private TextView title;

		public HomeHorizonHolder(View itemView)
		{
			super(itemView);
			image = itemView.findViewById(R.id.item_image);
			title = itemView.findViewById(R.id.item_title);

		}
	}

}
