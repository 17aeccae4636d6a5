/*
 * Shows a horizontal TV row of videos and handles remote-control focus, clicks and keys on it.
 * getInstance hands out one static instance and stores the video type in the static mType, which
 * VideoPresenter reads to pick a data source. setPresenter must run before onCreateView, which
 * asks the presenter for the first page; each page returns through addData. addData appends two
 * extra entries and builds a new VideoAdapter around the list.
 */
package com.calbedor.tvautohome.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.HorizontalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.base.BaseFragment;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.videolist.VideoListActivity;
import com.calbedor.tvautohome.videoplay.VideoPlayActivity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;

import java.util.ArrayList;

public class VideoFragment extends BaseFragment implements VideoContract.View, View.OnKeyListener
{


	public static int currentTime = 0;

	private int currentIndex;
	private VideoAdapter adapter;
	private HorizontalGridView mGridView;
	private VideoPresenter mPresenter;

	public static String mTypeName = "全部";
	public static String mType = "0";


	private static VideoFragment fragment;

	private View currentFocusedView;

	private int lastPosition = 0;

	public static VideoFragment getInstance(String type)
	{

		if (fragment == null)
		{
			fragment = new VideoFragment();
		}
		// A null or empty type falls back to "0", the value VideoPresenter checks to choose the
		// all-videos path.
		mType = TextUtils.isEmpty(type) ? "0" : type;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_video_list, container, false);
		mGridView = view.findViewById(R.id.horizontal_recyclerview);
		mGridView.setClipToPadding(false);
		mGridView.setHorizontalMargin(-50);
		mGridView.getLayoutManager().setAutoMeasureEnabled(true);

		mGridView.setGravity(Gravity.CENTER_VERTICAL);
		mGridView.setOnKeyListener(this);
		// First page: 20 items from the network only, not cached, cursor "0"; mPresenter is null
		// here unless setPresenter ran first.
		mPresenter.loadData(mType, 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false,"0");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void resume()
	{
		mGridView.setSelectedPosition(currentIndex);
		if (currentFocusedView != null)
			currentFocusedView.requestFocus();
	}

	@Override
	public void pause()
	{
		currentIndex = mGridView.getSelectedPosition();

	}

	@Override
	public void refresh(String value)
	{
		// Resets AllVideoServlet's id and reloads from cursor "0"; loadData still picks its branch
		// from the static mType, not from value.
		AllVideoServlet.resetLastId();
		adapter = null;
		mPresenter.loadData(value, 20, AHBaseServant.ReadCachePolicy.ReadNetOnly, false,"0");
	}

	@Override
	public boolean doBackButtonClick()
	{
		boolean consumed = false;

		int position = mGridView.getSelectedPosition();
		// Back first returns the row to its start; only at position 0 is the key left to the
		// caller.
		if (position != 0)
		{
			mGridView.setSelectedPosition(0);
			consumed = true;
		}

		return consumed;
	}

	@Override
	public View getCurrentFocusView()
	{
		return null;
	}

	@Override
	public void addData(final ArrayList<NewsEntity> list)
	{
		// The passed list is changed in place: with 20 videos it grows to 22, with index 20 the
		// "all" tile and index 21 the last tile.
		NewsEntity allEntity = new NewsEntity();
		allEntity.setTitle("全部");
		list.add(allEntity);

		NewsEntity toastEntity = new NewsEntity();
		toastEntity.setTitle(null);
		list.add(toastEntity);



		// A new adapter is built on each call, so the row shows only this list and not earlier
		// pages.
		adapter = new VideoAdapter(getActivity(), list);
		adapter.setmOnItemSelectListener(new OnItemSelectListener()
		{

			@Override
			public void onItemSelected(View view, int position)
			{
				lastPosition = position;

			}

			@Override
			public void onItemFocusChanged(View view, boolean hasFocus)
			{
				if (hasFocus)
				{
					currentFocusedView = view;
					zoomOut(view);
					ImageView bg = view.findViewById(R.id.bg);
                    if (null != bg) {
                        bg.setBackgroundColor(getResources().getColor(R.color.item_bg_focus));
                    }
				} else
				{
					zoomIn(view);
					ImageView bg = view.findViewById(R.id.bg);
                    if (null != bg) {
                        bg.setBackgroundColor(getResources().getColor(R.color.item_bg_normal));
                    }
				}
			}

			@Override
			public void onItemClick(View view)
			{
				Integer position = (Integer) view.getTag();

				// The second-to-last index is the "all" entry and opens the full list screen.
				if (position == list.size() - 2)
				{
					startActivity(getActivity(), VideoListActivity.class);
				}
				else
				{
					Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
					intent.putExtra("title", list.get(position).getTitle());
					intent.putExtra("vid", list.get(position).getVideoId());
					intent.putExtra("url", list.get(position).getVideoHighAddress());
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});

		mGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mGridView.requestFocus();

	}

	@Override
	public void back2FirstPosition()
	{
		if (mGridView != null)
		{
			mGridView.requestFocus();
			// Restores lastPosition, the item last reported by onItemSelected, which is not
			// necessarily position 0.
			mGridView.setSelectedPosition(lastPosition);

		}
	}

	@Override
	public void setPresenter(VideoContract.Presenter presenter)
	{
		// Only a VideoPresenter is accepted; any other Presenter makes this cast throw.
		mPresenter = (VideoPresenter) presenter;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean consumed = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN & keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			// Pressing left on the first item is consumed and only shows a message.
			if (mGridView.getSelectedPosition() == 0)
			{
				showToast(getActivity(), "left already");
				consumed = true;
			}
		}

		return consumed;
	}
}
