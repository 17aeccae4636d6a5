/*
 * A TV home-screen strip: a horizontal scroller that holds one inflated RelativeLayout with a
 * large video tile (background image, VideoView, stop icon, progress bar) and two text tiles under
 * it, to which addNewViewItem appends tiles in a repeating pattern of a two-tile large column
 * followed by a three-tile small column. Any tile gaining focus scrolls the strip in fixed steps.
 * 250 ms later the video is started or paused depending on whether the big tile is still on
 * screen. Clicks go to an ItemClickListener, and the text tiles also show progress while a
 * different video loads. Shared state ties the parts together: leftViewID chains each new column
 * to the previous one, currentFocusViewId remembers where focus should return, and lastKeyCode
 * (set in dispatchKeyEvent) stops scrolling on vertical moves. clearViews returns everything to
 * its just-built state.
 */
package com.calbedor.tvautohome.weiget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.setting.SettingActivity;
import com.calbedor.tvautohome.utils.IntentUtils;
import com.calbedor.tvautohome.video.NewsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HorizontalRecyclerView extends HorizontalScrollView {

	/**
	 * Pixel step that doScroll scrolls by for each horizontal move that takes the focused tile
	 * past the dead zone.
	 */
	public static final int SCROLL_OFFSET_X = 420;
	private RelativeLayout mParent;
	private FrameLayout mLeftTextContainer;
	private FrameLayout mRightTextContainer;
	private RelativeLayout mImageContainer;
	private ImageView mBigImage;
	private ImageView mStop;
	private TextView mLeft;
	private TextView mRight;
	private VideoView mVideo;
	private ProgressBar mProgress;
	private Context mContext;
	/**
	 * Cleared by the first onPrepared; while it is true, clicks on the text tiles are ignored.
	 */
	private boolean isPrepareing = true;
	private int centerWidth;
	private int centerHeight;
	private int centerMargin;
	/**
	 * Id that the next column's tiles are laid out RIGHT_OF. It starts at the big tile and moves
	 * forward after each column's last tile is added.
	 */
	private int leftViewID;
	private int smallHeight;
	private int smallWidth;
	private int smallMargin;
	/**
	 * Up-focus target copied into each top-row tile when it is created, so setUpViewId must be
	 * called before tiles are added.
	 */
	private int upViewId;
	private String currentVideoUrl;
	/**
	 * Playback position in milliseconds that onPrepared seeks to. start() sets it, and a text-tile
	 * click resets it to 0.
	 */
	private int seekTo;
	private ArrayList<View> viewList = new ArrayList<View>();
	private boolean ifLoadFinish = false;
	private boolean ifPause = false;
	/**
	 * Key code of the latest ACTION_DOWN seen by dispatchKeyEvent, read by doScroll during the
	 * focus change that the same key causes.
	 */
	private int lastKeyCode = -1;
	
	/**
	 * Slots chosen by index % 5. Slots 0 and 1 stack two large tiles, and slots 2 to 4 stack three
	 * small tiles, so each group of five indexes fills two columns.
	 */
	private static final int CENTER_TOP = 0;
	private static final int CENTER_BOTTOM = 1;
	private static final int SMALL_TOP = 2;
	private static final int SMALL_CENTER = 3;
	private static final int SMALL_BOTTOM = 4;

	public HorizontalRecyclerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;

		initView();
	}

	public HorizontalRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public HorizontalRecyclerView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Must finish before any tile is added, because addNewViewItem relies on the dimensions,
	 * listeners and leftViewID set here.
	 */
	private void initView() {
		mParent = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.horizontal_recycler_container, null);
		mBigImage = mParent.findViewById(R.id.bg_image);
		mLeft = mParent.findViewById(R.id.title_left);
		mRight = mParent.findViewById(R.id.title_right);
		mProgress = mParent.findViewById(R.id.progress);
		mImageContainer = (RelativeLayout) mParent
				.findViewById(R.id.image_container);
		mLeftTextContainer = (FrameLayout) mParent
				.findViewById(R.id.left_container);
		mRightTextContainer = (FrameLayout) mParent
				.findViewById(R.id.right_container);
		mVideo = mParent.findViewById(R.id.video);
		mStop = mParent.findViewById(R.id.stop);

		mImageContainer.setOnFocusChangeListener(focusChangeListener);
		mLeftTextContainer.setOnFocusChangeListener(focusChangeListener);
		mRightTextContainer.setOnFocusChangeListener(focusChangeListener);

		mImageContainer.setOnClickListener(onClickListener);
		mLeftTextContainer.setOnClickListener(onClickListener);
		mRightTextContainer.setOnClickListener(onClickListener);

		// getDimension returns pixels as a float, and the cast drops the fraction.
		centerWidth = (int) getResources().getDimension(R.dimen.center_width);
		centerHeight = (int) getResources()
				.getDimension(R.dimen.center_height);
		centerMargin = (int) getResources().getDimension(R.dimen.center_margin);

		smallWidth = (int) getResources().getDimension(R.dimen.small_widht);
		smallHeight = (int) getResources().getDimension(R.dimen.small_height);
		smallMargin = (int) getResources().getDimension(R.dimen.small_margin);
		setListener();
		mImageContainer.setOnKeyListener(onKeyListener);
		// The first added column sits to the right of the big tile.
		leftViewID = R.id.image_container;
		setFocusControll();
		addView(mParent);
	}

	private void setListener() {
		// Marks loading done. If the big tile is visible and not user-paused, playback starts at
		// seekTo and loops; otherwise the stop icon shows. The progress bar is hidden in both
		// cases.
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				isPrepareing = false;
				ifLoadFinish = true;
				if(ifShouldPlay()){
					mp.start();
					mp.seekTo(seekTo);
					mp.setLooping(true);
					mStop.setVisibility(View.GONE);
					mProgress.setVisibility(View.GONE);
				}
				else{
					mStop.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
				}
			}
		});

		// Reloads the current URL and starts it again from the beginning.
		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mPlayer) {

				mVideo.setVideoPath(currentVideoUrl);
				mVideo.start();

			}
		});
	}

	/**
	 * Only sets the source. Actual playback waits for onPrepared, which checks ifShouldPlay, and
	 * clearing ifPause here lets that check pass.
	 */
	public void startPlay(String url) {
		currentVideoUrl = url;
		mVideo.setVideoURI(Uri.parse(url));
		mStop.setVisibility(View.GONE);
		ifPause = false;
	}

	/**
	 * Reloads the video only if a URL is set, the big tile's right edge is on screen and nothing
	 * is playing, keeping seekTo so onPrepared resumes there. If the tile is fully scrolled off
	 * (for example screen x -700 with width 600 gives -100), playback is paused and marked paused
	 * instead.
	 */
	public void start(int seekTo) {
		if (!TextUtils.isEmpty(currentVideoUrl)) {
			int location[] = new int[2];
			mImageContainer.getLocationOnScreen(location);
			int locationX = location[0] + mImageContainer.getWidth();
			if(locationX>0){
				if(!mVideo.isPlaying()){
					ifPause = false;
					this.seekTo = seekTo;
					mVideo.setVideoPath(currentVideoUrl);
					mStop.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
				}
			}else{
				ifPause = true;
				mVideo.pause();
			}
		}
	}
	
	

	public boolean ifLoadFinished() {
		return ifLoadFinish;
	}

	public void setLoadFinishedFlag(boolean flag) {
		ifLoadFinish = flag;
	}

	/**
	 * Example: the big tile at screen x -300 with width 600 gives 300, which is above 0, so it
	 * plays unless pause() set ifPause.
	 */
	public boolean ifShouldPlay() {
		int location[] = new int[2];
		mImageContainer.getLocationOnScreen(location);
		int locationX = location[0] + mImageContainer.getWidth();
		return locationX > 0 && !ifPause;
	}
	
	/**
	 * ifPause stays set until startPlay or start clears it, so a later onPrepared will not
	 * auto-start.
	 */
	public void pause(){
		ifPause = true;
		mVideo.pause();
		mStop.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Down from the big tile goes to the left text tile, and up from either text tile returns to
	 * the big tile.
	 */
	private void setFocusControll() {

		mImageContainer.setNextFocusDownId(R.id.left_container); 
		mLeftTextContainer.setNextFocusUpId(R.id.image_container);
		mRightTextContainer.setNextFocusUpId(R.id.image_container);
	}

	public int getCurrentPlayPosition(){
		return mVideo.getCurrentPosition();
	}
	
	@SuppressWarnings("deprecation")
	public View addNewViewItem(Object object ,int index) {
		int currentId = index + 1;
		FrameLayout view = null;
		RelativeLayout.LayoutParams params = null;
		switch (index % 5) {
		case CENTER_TOP:
			params = new RelativeLayout.LayoutParams(centerWidth, centerHeight);
			// A large top tile is top-aligned with the big tile and placed right of the previous
			// column.
			params.leftMargin = centerMargin;
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.image_container);
			params.addRule(RelativeLayout.RIGHT_OF, leftViewID);

			view = (FrameLayout) LayoutInflater.from(mContext).inflate(
					R.layout.item_video, null);
			view.setNextFocusUpId(upViewId);
			view.setOnKeyListener(onKeyListener);
			view.setNextFocusLeftId(currentId - 3);
			view.setNextFocusRightId(currentId + 2);
			// Only the very first tile links horizontal focus both ways with the big tile.
			if (index == CENTER_TOP) {
				mImageContainer.setNextFocusRightId(currentId);
				view.setNextFocusLeftId(R.id.image_container);
			}
			
			break;


		case CENTER_BOTTOM:
			params = new RelativeLayout.LayoutParams(centerWidth, centerHeight);
			params.topMargin = centerMargin;
			params.addRule(RelativeLayout.RIGHT_OF, leftViewID);
			// Id index belongs to the tile added just before, so this tile goes below it and
			// left-aligned with it. leftViewID then moves to that column's top tile.
			params.addRule(RelativeLayout.ALIGN_LEFT, index);
			params.addRule(RelativeLayout.BELOW, index);

			leftViewID = index;
			view = (FrameLayout) LayoutInflater.from(mContext).inflate(
					R.layout.item_video, null);
			// Bottom tiles set no explicit down target and leave it to the default focus search.
			view.setNextFocusDownId(View.NO_ID);
			view.setNextFocusLeftId(currentId - 2);
			view.setNextFocusRightId(currentId + 3);
			break;

		case SMALL_TOP:
			params = new RelativeLayout.LayoutParams(smallWidth, smallHeight);
			params.leftMargin = smallMargin;
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.image_container);
			params.addRule(RelativeLayout.RIGHT_OF, leftViewID);

			view = (FrameLayout) LayoutInflater.from(mContext).inflate(
					R.layout.item_small, null);
			view.setNextFocusUpId(upViewId);
			view.setOnKeyListener(onKeyListener);
			view.setNextFocusLeftId(currentId - 2);
			view.setNextFocusRightId(currentId + 3);
			break;

		case SMALL_CENTER:
			params = new RelativeLayout.LayoutParams(smallWidth, smallHeight);
			params.leftMargin = smallMargin;
			params.topMargin = smallMargin;
			params.addRule(RelativeLayout.RIGHT_OF, leftViewID);
			// Stacks under the previous small tile (id index), separated by smallMargin.
			params.addRule(RelativeLayout.BELOW, index);
			view = (FrameLayout) LayoutInflater.from(mContext).inflate(
					R.layout.item_small, null);
			view.setNextFocusLeftId(currentId - 3);
			view.setNextFocusRightId(currentId + 2);
			break;

		case SMALL_BOTTOM:
			params = new RelativeLayout.LayoutParams(smallWidth, smallHeight);
			params.leftMargin = smallMargin;
			params.topMargin = smallMargin;
			params.addRule(RelativeLayout.RIGHT_OF, leftViewID);
			params.addRule(RelativeLayout.BELOW, index);
			view = (FrameLayout) LayoutInflater.from(mContext).inflate(
					R.layout.item_small, null);
			view.setNextFocusDownId(View.NO_ID);
			// After the third small tile, the next column is placed right of the middle small
			// tile, whose id is index.
			leftViewID = index;
			view.setNextFocusLeftId(currentId - 3);
			view.setNextFocusRightId(currentId + 2);
			break;
		}
		
		view.setId(currentId);
		view.setTag(object);
		view.setOnFocusChangeListener(focusChangeListener);
		view.setOnClickListener(onClickListener);
		view.setLayoutParams(params);
		
		mParent.addView(view);

		// Only these added tiles are tracked, so clearViews removes them while keeping the big
		// tile and text tiles.
		viewList.add(view);

		invalidate();
		requestLayout();

		return view;
	}

	/**
	 * Remembers the big tile only when it gains focus, scrolls on any gain, and forwards both
	 * gains and losses to itemFocusListener.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				int id = v.getId();
				if (id == R.id.image_container) {
					currentFocusViewId = R.id.image_container;
				}
				doScroll(v);
			}
			if(itemFocusListener != null) {
				itemFocusListener.onFocusChange(v, hasFocus);
			}
		}
	};
	
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.left_container || id == R.id.right_container) {
				// The view's tag is cast to NewsEntity, so the text containers need one set before
				// they are clicked. Progress is shown only when the tag's high address differs
				// from the current URL. One second later it is hidden if the video is already
				// playing.
				if (!isPrepareing && mProgress.getVisibility() != View.VISIBLE) {
					isPrepareing = false;
					seekTo = 0;
					NewsEntity newsEntity = (NewsEntity) v.getTag();
					if (!newsEntity.getVideoHighAddress().equals(
							currentVideoUrl)) {
						mProgress.setVisibility(View.VISIBLE);
					}
					mProgress.bringToFront();
					if(itemClickListener != null) {
						itemClickListener.onItemClick(v);
					}
					HorizontalRecyclerView.this.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mProgress.getVisibility() == View.VISIBLE
									&& mVideo.isPlaying()) {
								mProgress.setVisibility(View.INVISIBLE);
							}
						}
					}, 1000);
				}
			} else {
				if(itemClickListener != null) {
					itemClickListener.onItemClick(v);
				}
			}
			
		}
	};

	private int currentFocusViewId = R.id.image_container;

	/**
	 * Attached only to the big tile and the top-row tiles. Pressing up there records the tile id,
	 * so setDefaultFocusedView can return to it, and opens SettingActivity. Returning false lets
	 * normal focus handling continue.
	 */
	private OnKeyListener onKeyListener = new OnKeyListener() {
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					currentFocusViewId = view.getId();
					IntentUtils.startActivity(SettingActivity.class, null);
				}            
			}		
			return false;
		}
	};

	/**
	 * 当某一区域获取到焦点时进行滚动，并检查视频是否应自动播放
	 */
	public void doScroll(View focus) {

		// dispatchKeyEvent records the key before super moves focus, so a vertical move skips both
		// scrolling and the video check.
		if (lastKeyCode != KeyEvent.KEYCODE_DPAD_UP&& lastKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
			if (focus != null && focus instanceof FrameLayout) {
				// 动态获取屏幕宽度
				DisplayMetrics metric = new DisplayMetrics();
				((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				int centerScreenX = width / 2;
				// 控件宽度
				int vWidth = focus.getWidth();
				// 已经滚出去的大小
				int scrollX = getScrollX();
				// 当前View的左边位置
				int offsetLeft = focus.getLeft();
				// 中心点=view偏移+view大小/2-已经滚出去的大小
				int centerViewX = offsetLeft - scrollX + vWidth / 2;
				// A dead zone of 200 px around the screen centre. On a 1920-px-wide screen (centre
				// 960), a tile centred at 1300 scrolls the strip by +420, one at 700 scrolls it by
				// -420, and the big tile snaps back to 0.
				if (centerViewX > centerScreenX + 200) {
					smoothScrollBy(SCROLL_OFFSET_X, 0);
				} else if (centerViewX < centerScreenX - 200) {
					if(mImageContainer.equals(focus)) {
						smoothScrollTo(0, 0);
					} else {
						smoothScrollBy(-SCROLL_OFFSET_X, 0);
					}
				}
			}
			
			// Waits 250 ms so the smooth scroll can move the big tile before its position is
			// tested.
			this.postDelayed(new Runnable() {
			
				@Override
				public void run() {
					doVideoCheck();
				}
			}, 250);

		}

	}
	
	/**
	 * Uses the same on-screen test as ifShouldPlay but ignores ifPause and resumes the loaded
	 * source without reloading it.
	 */
	public void doVideoCheck(){
		int location[] = new int[2];
		mImageContainer.getLocationOnScreen(location);
		int locationX = location[0] + mImageContainer.getWidth();
		if(locationX>0){
			if(!mVideo.isPlaying()){
				mVideo.start();
				mStop.setVisibility(View.GONE);
			}
		}else{
			mVideo.pause();
		}
	}

	/**
	 * Puts the strip back to its state after initView so a new batch can start at index 0. It
	 * shows the progress bar, clears the image memory cache and stops playback.
	 */
	public void clearViews() {
		mStop.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		for (int i=0, size=viewList.size(); i<size; i++) {
			mParent.removeView(viewList.get(i));
		}
		viewList.clear();
		ImageLoader.getInstance().clearMemoryCache();// 清除图片内存缓存
		getLeftText().setText("");
		getRightText().setText("");
		leftViewID = R.id.image_container;
		currentFocusViewId = R.id.image_container;
		stopAndExit();
	}

	public void stopAndExit() {
		mVideo.stopPlayback();
		System.gc();
	}

	public VideoView getVideo() {
		return mVideo;
	}

	/**
	 * The stored id must exist in this view tree, or findViewById returns null.
	 */
	public void setDefaultFocusedView() {
		findViewById(currentFocusViewId).requestFocus();
	}

	public View getBigImage() {
		return mImageContainer;
	}

	/** 隐藏视频，显示背景图 */
	public void hideVideo() {
		mVideo.setVisibility(View.GONE);
		mBigImage.setVisibility(View.VISIBLE);
	}

	/** 显示视频，隐藏背景图 */
	public void showVideoView() {
		mVideo.setVisibility(View.VISIBLE);
		mBigImage.setVisibility(View.GONE);
	}

	/**
	 * Left and right presses return true here, so HorizontalScrollView's own onKeyDown does not
	 * handle them; horizontal scrolling comes from doScroll instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			lastKeyCode = event.getKeyCode();
		}
		return super.dispatchKeyEvent(event);
	}

	private ItemFocusListener itemFocusListener;
	private ItemClickListener itemClickListener;
	public void setItemFocusListener(ItemFocusListener itemFocusListener) {
		this.itemFocusListener = itemFocusListener;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public boolean isPrepareing() {
		return isPrepareing;
	}

	public ProgressBar getProgress() {
		return mProgress;
	}

	public TextView getLeftText() {
		return mLeft;
	}
	public FrameLayout getmLeftTextContainer() {
		return mLeftTextContainer;
	}
	public FrameLayout getmRightTextContainer() {
		return mRightTextContainer;
	}

	public TextView getRightText() {
		return mRight;
	}

	public ImageView getBigImageView() {
		return mBigImage;
	}

	public void setUpViewId(int upViewId) {
		this.upViewId = upViewId;
	}

	public String getCurrentVideoUrl() {
		return currentVideoUrl;
	}
	
	public interface ItemFocusListener {
		public void onFocusChange(View view, boolean hasFocus);
	}
	public interface ItemClickListener {
		public void onItemClick(View view);
	}
	
}
