/*
 * Plays one video full screen on a TV and shows a side list of further videos to pick from.
 * newInstance stores the title, id, start time, list position, type and page size in static fields
 * that the new instance reads. onCreate fetches the play URL, onCreateView wires the views and
 * player listeners, and onViewCreated asks the presenter for the first list page, which comes back
 * through addData. Remote keys reach dispatchKeyEvent to seek, pause, toggle the list and update
 * the arrow. A handler counts playTime while the video plays, and stopAndExit reports the
 * statistics and stops playback before the screen is finished or replaced.
 */
package com.calbedor.tvautohome.videoplay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.VerticalGridView;
import com.calbedor.net.core.AHBaseServant;
import com.calbedor.net.core.EDataFrom;
import com.calbedor.net.core.ResponseListener;
import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.TVApplication;
import com.calbedor.tvautohome.exception.ServiceException;
import com.calbedor.tvautohome.tab.AllVideoServlet;
import com.calbedor.tvautohome.utils.TabCheckUtils;
import com.calbedor.tvautohome.utils.UmengUtils;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.video.VideoFragment;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.calbedor.tvautohome.weiget.SizeVideoview;
import com.calbedor.tvautohome.weiget.video.SeekBarControllView;

import java.util.ArrayList;

/**
 * Des: VideoPlayFragment
 */
public class VideoPlayFragment extends Fragment implements VideoPlayContract.VideoPlayView {

    /**
     * These fields are static, so they are shared by every instance. Each newInstance call
     * overwrites them, and any fragment reads whatever the latest call stored.
     */
    private static String videoTitle;
    private static String videoId;
    private static int mPosition;
    private static String mUrl;
    private static String mType = "0";

    private VideoPlayContract.Presenter mPresenter;

    private VerticalGridView mRecyclerView;
    private VideoListAdapter adapter;
    private SizeVideoview mSurfaceView;
    private SeekBarControllView mSeekBar;
    private TextView mTitle;
    private RelativeLayout mContainer;
    private ProgressBar mProgress;
    private ImageView mMenuIcon;
    private TextView mMenuDesc;
    private ImageView mMask;
    private ImageView mArrow;
    private AnimationDrawable mAnimationDrawable;

    /**
     * Start point in milliseconds for seekTo in onPrepared. onPause stores the current position
     * here, and onDestroy resets it to 0.
     */
    public static int videoTime;
    /**
     * playTime counts handler ticks while the video plays. totalTime holds the duration in
     * milliseconds taken in onPrepared.
     */
    private int playTime;
    private int totalTime;
    public static final int PLAY_TIME_COUNT = 1033;
    public static final int PLAY_TIME_COUNT_STOP = 1034;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PLAY_TIME_COUNT:
                    playTime++;
                    sendEmptyMessageDelayed(PLAY_TIME_COUNT, 1033);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean homeFlag = false;
    /**
     * Page size passed to the first loadMore call. addData later overwrites it with an item count.
     */
    public static int mSize = 15;
    /**
     * Position that most recently gained focus in the list. ifCanUp reads it to choose the arrow
     * image.
     */
    private int lastChoisePosition = 0;

    public VideoPlayFragment() {
        // Each instance gets its own presenter bound to this view, before any lifecycle method
        // runs.
        setPresenter(new VideoPlayPresenter(this));
    }

    /**
     * The arguments go into the static fields rather than a Bundle. The fragment returned here
     * reads them in onCreate and onViewCreated.
     */
    public static VideoPlayFragment newInstance(String title, int time, String id, String url, int position, String type, int size) {
        videoTitle = title;
        videoId = id;
        videoTime = time;
        mUrl = url;
        mPosition = position;
        mType = type;
        mSize = size;
        return new VideoPlayFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the play URL by videoId. The reply calls dispatchPlayPath, which sets the
        // player source on mSurfaceView, a field assigned in onCreateView.
        getVideoUrl();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown on every resume. onPrepared is the only place that hides it.
        mProgress.setVisibility(View.VISIBLE);
        // homeFlag is set only by onPause, so start() runs on return from the background and not
        // on the first resume; the play-time count paused there starts again.
        if (homeFlag) {
            mSurfaceView.start();
            handler.sendEmptyMessage(PLAY_TIME_COUNT);
            homeFlag = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the point reached before pausing, so a later onPrepared seeks back to it instead
        // of the start.
        videoTime = mSurfaceView.getCurrentPosition();
        homeFlag = true;
        mSurfaceView.pause();
        handler.removeMessages(PLAY_TIME_COUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video_play, container, false);

        mRecyclerView = view.findViewById(R.id.video_list);
        mSurfaceView = view.findViewById(R.id.surface_view);
        mSeekBar = view.findViewById(R.id.control_view);
        mTitle = view.findViewById(R.id.video_title);
        mContainer = view.findViewById(R.id.list_container);
        mProgress = view.findViewById(R.id.progress);
        mMenuIcon = view.findViewById(R.id.menu_icon);
        mMenuDesc = view.findViewById(R.id.menu_desc);
        mMask = view.findViewById(R.id.mask);
        mArrow = view.findViewById(R.id.up_arrow);

        mRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        mRecyclerView.setNumColumns(1);
        mRecyclerView.setClipToPadding(false);

        setMediaPlayerListener();

        // The mask's drawable is cast to AnimationDrawable, so the layout must give mMask one.
        // playOrPause, startMasic and onDestroy start and stop it.
        mAnimationDrawable = (AnimationDrawable) mMask.getDrawable();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle.setText(videoTitle);
        UmengUtils.addUmengLog(getActivity(), "videoName", videoTitle);
        // Clears AllVideoServlet's paging state before the first request. That request starts from
        // lastId "0" with focus position 0.
        AllVideoServlet.resetLastId();
        mPresenter.loadMore(0, mType, "0", mSize);
    }

    /**
     * Returns true only for BACK while the list is open. Every other key still returns false, so
     * the hosting activity and focused views handle it as well.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            try {
                mSeekBar.fastBackwardVideo();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            try {
                mSeekBar.fastForwardVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            try {
                playOrPause();
            } catch (ServiceException e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // MENU toggles between the open list and the menu hint. On opening, focus moves to the
            // list and selection jumps to the playing video at mPosition.
            if (mContainer.getVisibility() == View.VISIBLE) {
                mContainer.setVisibility(View.GONE);
                mMenuIcon.setVisibility(View.VISIBLE);
                mMenuDesc.setVisibility(View.VISIBLE);
            } else {
                mContainer.setVisibility(View.VISIBLE);
                mMenuIcon.setVisibility(View.GONE);
                mMenuDesc.setVisibility(View.GONE);
                mRecyclerView.requestFocus();
                mRecyclerView.setSelectedPosition(mPosition);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // UP and DOWN only refresh the arrow image. The grid itself moves focus, since the key
            // is not consumed.
            ifCanUp();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            ifCanUp();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mContainer.getVisibility() == View.VISIBLE) {
            mMenuIcon.setVisibility(View.VISIBLE);
            mMenuDesc.setVisibility(View.VISIBLE);
            mContainer.setVisibility(View.GONE);
            consumed = true;
        }

        return consumed;
    }

    @Override
    public void addData(ArrayList<NewsEntity> list) {
        // Later pages are appended to the list the adapter already holds, starting at the old item
        // count. For example, with 15 items and a page of 20, rows 15 to 34 are the new ones.
        if (adapter != null) {
            int size = adapter.getItemCount();
            adapter.getList().addAll(list);
            adapter.notifyItemRangeChanged(size, list.size());
            adapter.notifyDataSetChanged();
            // Records the item count from before this append.
            mSize = size;
        } else {
            // The first page creates the adapter, and mSize becomes that page's length.
            setVideoListData(list);
            mSize = list.size();
        }
    }

    private void setVideoListData(ArrayList<NewsEntity> listData) {
        // A null list leaves the grid without an adapter, and later pages also take this path.
        if (null != listData) {
            adapter = new VideoListAdapter(getActivity(), listData);
            adapter.setOnItemSelectListener(new OnItemSelectListener() {
                @Override
                public void onItemSelected(View view, int position) {
                    lastChoisePosition = position;
                }

                @Override
                public void onItemFocusChanged(View view, boolean hasFocus) {
                    if (hasFocus) {
                        int index = (int) view.getTag();
                        // Loads more only when the last row gains focus. With 15 items, index 14
                        // is greater than 13 and requests the page after the last entity's lastId
                        // with size 15; index 13 does not.
                        if (index > adapter.getItemCount() - 2) {
                            NewsEntity entity = adapter.getList().get(adapter.getItemCount() - 1);
                            mPresenter.loadMore(index, mType, entity.getLastId(), adapter.getItemCount());
                        }
                    }
                }

                @Override
                public void onItemClick(View view) {
                    // A click replaces this screen: playback stops and statistics are sent, the
                    // activity finishes, and a new play activity starts for the clicked entry at
                    // its index.
                    int index = (int) view.getTag();
                    NewsEntity entity = adapter.getList().get(index);
                    stopAndExit();
                    getActivity().finish();
                    startVideoPlayActivity(entity, index);
                }
            });
            // Marks the playing video's row with the icon and mask before the grid shows it.
            adapter.setSelectedPosition(mPosition);
            mRecyclerView.setAdapter(adapter);

        }
    }

    /**
     * The player's isPlaying state decides the direction. The tick counter and mask animation are
     * stopped or started together with playback, so playTime counts only playing time.
     */
    private void playOrPause() throws ServiceException {

        if (mSurfaceView.isPlaying()) {
            mSeekBar.pause();
            handler.removeMessages(PLAY_TIME_COUNT);

            mAnimationDrawable.stop();
        } else {

            mSeekBar.play();

            mAnimationDrawable.start();
            handler.sendEmptyMessage(PLAY_TIME_COUNT);
        }
    }

    private void getVideoUrl() {

        // Reads from the network only, with no cache, so every screen asks for a fresh URL.
        VideoUrlServant servant = new VideoUrlServant(getActivity(), videoId, AHBaseServant.ReadCachePolicy.ReadNetOnly, false);

        servant.getVideoUrl(new ResponseListener<VideoDetailEntity>() {
            @Override
            public void onReceiveData(VideoDetailEntity videoDetailEntity, EDataFrom eDataFrom, Object object) {

                if (videoDetailEntity != null) {
                    mUrl = videoDetailEntity.getPlayurl();
                    dispatchPlayPath(mUrl);
                } else {
                    Toast.makeText(getActivity(), "视频URL非法，请重试", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Starts a new play activity with the entry's title, id and high-quality address, its list
     * position, the current type and the current list length. The length becomes the page size for
     * that screen's first list request.
     */
    public void startVideoPlayActivity(NewsEntity info, int position) {
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("title", info.getTitle());
        intent.putExtra("vid", info.getVideoId());
        intent.putExtra("url", info.getVideoHighAddress());
        intent.putExtra("position", position);
        intent.putExtra("type", mType);
        intent.putExtra("size", adapter.getItemCount());
        startActivity(intent);
    }

    public void setMediaPlayerListener() {
        // Playback begins only once the player is prepared. Until then the spinner stays visible.
        mSurfaceView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaplayer) {
                mProgress.setVisibility(View.GONE);
                mediaplayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();
                        DisplayMetrics display = TVApplication.getInstance().getResources().getDisplayMetrics();
                        // Zero dimensions are skipped to avoid dividing by zero. Width fills the
                        // screen and height keeps the ratio: a 1280x720 video on a 1920-wide
                        // display gives ratio 1.777 and height 1080.
                        if (videoHeight > 0 && videoWidth > 0) {
                            float ratio = (float) videoWidth / videoHeight;
                            videoWidth = display.widthPixels;
                            videoHeight = (int) (videoWidth / ratio);
                            mSurfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
                            mSurfaceView.setMeasure(videoWidth, videoHeight);
                            mSurfaceView.requestLayout();
                        }
                    }
                });
                // start is called before seekTo, so playback begins and then jumps to videoTime.
                // videoTime is 0 for a fresh start and the saved position after onPause.
                mSurfaceView.start();
                startMasic();
                totalTime = mediaplayer.getDuration();
                // A chain still scheduled from an earlier prepare is replaced, not doubled.
                handler.removeMessages(PLAY_TIME_COUNT);
                handler.sendEmptyMessage(PLAY_TIME_COUNT);

                mSeekBar.setVideoLiastWidgetShow(false);
                mSurfaceView.seekTo(videoTime);
                // The seek bar gets the video view here, after preparation, so its seek actions
                // apply to a ready player.
                mSeekBar.setVideoView(mSurfaceView);
            }
        });

        mSurfaceView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaplayer) {
                // With no adapter or list, completion simply leaves the screen. With a list, the
                // next entry replaces this screen the same way a click does.
                if (adapter != null && adapter.getList() != null) {
                    int size = adapter.getList().size();
                    // only advance when a next video exists
                    if (mPosition >= 0 && mPosition + 1 < size) {
                        mPosition += 1;

                        NewsEntity entity = adapter.getList().get(mPosition);
                        stopAndExit();
                        getActivity().finish();
                        startVideoPlayActivity(entity, mPosition);
                    }
                } else {
                    stopAndExit();
                    getActivity().finish();
                }
            }
        });
        mSurfaceView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAndExit();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener. The screen stays open after playback stops.
                return true;
            }
        });
    }

    private void startMasic() {
        // The mask and its animation are shown only when TabCheckUtils accepts the current
        // VideoFragment type name.
        if (TabCheckUtils.ifShowMasic(VideoFragment.mTypeName)) {
            mMask.setVisibility(View.VISIBLE);
            mAnimationDrawable.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The animation is stopped before the reference is dropped. videoTime is reset so the next
        // screen does not inherit this position.
        mAnimationDrawable.stop();
        mAnimationDrawable = null;
        stopAndExit();
        videoTime = 0;
    }

    public void dispatchPlayPath(String url) {
        // TextUtils.isEmpty is true for both null and "", so a missing URL also closes the screen.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "视频URL非法", Toast.LENGTH_SHORT).show();
            stopAndExit();
            getActivity().finish();
        } else {
            mSurfaceView.setVideoPath(url);
        }
    }

    public void stopAndExit() {
        UmengUtils.addUmengLog(getActivity(), "videoName", videoTitle);
        // Duration goes from milliseconds to whole seconds, so 90500 ms is reported as 90.
        // playTime is sent as the raw tick count.
        UmengUtils.addVideoPlayTimeStatistics(getActivity(), totalTime / 1000, playTime, videoTitle);
        // Pending ticks and seek-bar messages are cleared before playback stops, so no callback
        // runs against a stopped player.
        handler.removeMessages(PLAY_TIME_COUNT);
        handler.removeMessages(PLAY_TIME_COUNT_STOP);
        mSeekBar.removeMessage();
        mSurfaceView.pause();
        mSurfaceView.stopPlayback();
        System.gc();
    }

    /**
     * 是否有上下条视频
     */
    private void ifCanUp() {
        // The up arrow appears once focus has reached position 3 or later. Positions 0 to 2 show
        // the normal arrow.
        if (lastChoisePosition > 2) {
            mArrow.setImageResource(R.drawable.arrow_up);
        } else {
            mArrow.setImageResource(R.drawable.arrow_normal);
        }
    }

    public RelativeLayout getListContainer() {
        return mContainer;
    }

    @Override
    public void setPresenter(VideoPlayContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     * Redraws every row, for example after the selected position changes, and returns focus to the
     * list.
     */
    public void notification() {
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.requestFocus();
    }
}
