/*
 * Shows one bulletin on a TV screen in a mode picked by the "state" extra: a timed preview image
 * (0), a live stream in a PLVideoTextureView (1 or 3), or a seekable replay in a SizeVideoview
 * (2). onCreate reads the extras and calls setUpForState, which shows the matching container and
 * requests the room info that supplies the URLs and title and starts playback. Meanwhile
 * getLiveListData fills a side list page by page, which the menu key toggles. Moving to another
 * bulletin always finishes this screen and starts a new LiveActivity, with mPosition, the shared
 * adapter list and the main-thread handlers deciding whether a next row exists.
 */
package com.calbedor.tvautohome.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.calbedor.tvautohome.video.NewsDataResult;
import com.calbedor.tvautohome.video.NewsEntity;
import com.calbedor.tvautohome.weiget.OnItemSelectListener;
import com.calbedor.tvautohome.weiget.SizeVideoview;
import com.calbedor.tvautohome.weiget.video.SeekBarControllView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance plays exactly one bulletin; the list position and page size travel to the next
 * instance as intent extras.
 */
public class LiveActivity extends FragmentActivity {

    /**
     * Bulletin id from the "id" extra; LiveServant uses it to fetch the room info.
     */
    private String mId;
    /**
     * Mode set by setUpForState; dispatchKeyEvent handles seek and play/pause keys itself only
     * when this is 2.
     */
    private int state;
    private TextView mTitle;
    private TextView mPreviewTime;
    private ImageView mPreviewImage;
    private View mImageContainer;
    private View mLiveContainer;
    private PLVideoTextureView mLiveView;
    private View mLoadingView;

    /**
     * The only message kind mHandler acts on; sendReconnectMessage posts it.
     */
    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    private String mVideoPath = null;
    private String mLivePath = null;
    private String mImage = null;
    private Toast mToast = null;
    /**
     * Cycles 0, 90, 180, 270 through onClickRotate.
     */
    private int mRotation = 0;
    /**
     * Cycles 0 to 4 through onClickSwitchScreen; starting at 1 makes the first click select 2.
     */
    private int mDisplayAspectRatio = 1;

    private VerticalGridView mRecyclerView;
    private RelativeLayout mContainer;
    private ImageView mArrow;
    private TextView mMenuDesc;
    private ImageView mMenuIcon;
    private SeekBarControllView mSeekBar;

    /**
     * Index of this bulletin in the adapter list; incremented before chaining and passed to the
     * next instance as "position".
     */
    private int mPosition ;

    private ProgressBar mProgress;
    private View mVideoContainer;
    private SizeVideoview mSurfaceView;

    /**
     * Starts true and is cleared only by onResume in live mode; a reconnect that fires while this
     * is true finishes the activity.
     */
    private boolean mIsActivityPaused = true;

    /**
     * Never reassigned, so setOptions always sets "live-streaming" to 1 and adds delay
     * optimization.
     */
    private int mIsLiveStreaming = 1;

    /**
     * 进度条的总长
     */
    private int totalTime;
    /**
     * 播放时间总计
     */
    private int playTime;
    /**
     * Message kind for the one-second play-time count; the handler re-posts it every 1033 ms until
     * it is removed.
     */
    public static final int PLAY_TIME_COUNT = 1033;
    public static final int PLAY_TIME_COUNT_STOP = 1034;
    /**
     * 回放开始时跳转的位置
     */
    public static int videoTime;
    NetModel<LiveRoomModel> liveRoomModelNetModel;
    /**
     * Taken from the "totalSize" extra (default 15) and passed to BulletinListServant with every
     * page request.
     */
    private int totalSize;
    /**
     * Message kind that advances to the next bulletin; posted 5 s after a preview image settles or
     * a live stream completes.
     */
    public static final int PICTURE_DURATION = 1013;
    /**
     * Last row selected in the side list; ifCanUp picks the arrow image from it.
     */
    private int lastChoisePosition = 0;

    /**
     * 设置options
     *
     * @param codec
     */
    private void setOptions(int codec) {
        // Applied to mLiveView before any path is set; a -2003 error applies it again with codec 0
        // before the reconnect reloads the path.
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("probesize", 128 * 1024);
        // Some optimization with buffering mechanism when be set to 1
        options.setInteger("live-streaming", mIsLiveStreaming);
        if (mIsLiveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
        }

        // 1 -> hw codec enable, 0 -> disable [recommended]
        options.setInteger("mediacodec", codec);

        //默认初始化Prepare,视频准备好后才播放
        options.setInteger("start-on-prepared", 0);

        mLiveView.setAVOptions(options);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        mLiveContainer = findViewById(R.id.live_container);
        mVideoContainer = findViewById(R.id.video_container);
        mImageContainer = findViewById(R.id.image_container);
        // When the extra is missing, the default of 2 opens replay mode. This local value shadows
        // the field, and setUpForState stores it into the field.
        int state = getIntent().getIntExtra("state", 2);
        mPosition = getIntent().getIntExtra("position", 0);
        // 15 matches mPageSize, the size of one list page.
        totalSize = getIntent().getIntExtra("totalSize", 15);
        mId = getIntent().getStringExtra("id");

        setUpForState(state);

        // The list request runs alongside the room-info request started in setUpForState; its
        // first page uses lastId "0".
        getLiveListData();
    }

    private void setUpForState(int state) {

        // Stored so that key handling can tell replay from the other modes; the response callback
        // below uses the parameter.
        this.state = state;
        // Any value other than 0 to 3 changes no container visibility, and the response starts no
        // playback.
        switch (state) {
            case 0:
                //未开始
                mLiveContainer.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.GONE);
                mImageContainer.setVisibility(View.VISIBLE);
                mPreviewImage = findViewById(R.id.preview_image);
                mPreviewTime = findViewById(R.id.preview_time);
                break;
            case 1:
            case 3:
                //直播
                mLiveContainer.setVisibility(View.VISIBLE);
                mVideoContainer.setVisibility(View.GONE);
                mImageContainer.setVisibility(View.GONE);
                mLiveView = findViewById(R.id.VideoView);
                mLoadingView = findViewById(R.id.LoadingView);
                // The player itself shows and hides mLoadingView while it buffers.
                mLiveView.setBufferingIndicator(mLoadingView);

                // startLiveActivity never sets this extra, so a chained instance always
                // starts with 0.
                int codec = getIntent().getIntExtra("mediaCodec", 0);
                setOptions(codec);

                // Completion and error both lead to auto-advance or reconnect; see the two
                // listener fields.
                mLiveView.setOnCompletionListener(mOnCompletionListener);
                mLiveView.setOnErrorListener(mOnErrorListener);
                break;
            case 2:
                //回放
                mLiveContainer.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mImageContainer.setVisibility(View.GONE);
                mSurfaceView = findViewById(R.id.surface_view);
                mSeekBar = findViewById(R.id.control_view);
                mProgress = findViewById(R.id.progress);

                // Listeners are installed now, before the room-info response sets the path, so
                // onPrepared is in place when preparation ends.
                setMediaPlayerListener();
                break;
        }

        mTitle = findViewById(R.id.title);

        mRecyclerView = findViewById(R.id.video_list);
        mContainer = findViewById(R.id.list_container);
        mMenuDesc = findViewById(R.id.menu_desc);
        mMenuIcon = findViewById(R.id.menu_icon);
        mArrow = findViewById(R.id.up_arrow);

        // One column with auto-measure makes the grid behave as a vertical list; no clipping lets
        // rows draw into the padding.
        mRecyclerView.getLayoutManager().setAutoMeasureEnabled(true);
        mRecyclerView.setNumColumns(1);
        mRecyclerView.setClipToPadding(false);

        //获取详细数据
        LiveServant servant = new LiveServant(this, mId);
        servant.getRoomInfo(new ResponseListener<NetModel<LiveRoomModel>>() {
            @Override
            public void onReceiveData(NetModel<LiveRoomModel> liveRoomModelNetModel, EDataFrom eDataFrom, Object o) {
                // Both URLs are stored whatever the mode; mLivePath is kept for reconnects, which
                // reload it.
                LiveActivity.this.mVideoPath = liveRoomModelNetModel.getResult().getReplay_hls_url();
                LiveActivity.this.mLivePath = liveRoomModelNetModel.getResult().getHls_url();
                LiveActivity.this.mImage = liveRoomModelNetModel.getResult().getCover();
                // The preview prefers the background image of the LiveFragment.picList entry with
                // the same bulletin id; with no match or an empty image it falls back to the
                // cover.
                String bigPic = null;
                int size = LiveFragment.picList.size();
                for (int i = 0; i < size; i++) {
                    NewsEntity entity = LiveFragment.picList.get(i);
                    if (entity.getBulletinId() == liveRoomModelNetModel.getResult().getId()) {
                        bigPic = entity.getBulletinBgimage();
                        break;
                    }
                }
                if(TextUtils.isEmpty(bigPic)){
                    bigPic = liveRoomModelNetModel.getResult().getCover();
                }
                //设置title
                mTitle.setText(liveRoomModelNetModel.getResult().getTitle());

                switch (state) {
                    case 0:
                        //没有开始播放，显示预告图片，以及开始时间

                        ImageLoader.getInstance().displayImage(bigPic, mPreviewImage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                Toast.makeText(LiveActivity.this, "预告加载失败，将为您切换下一期播报", Toast.LENGTH_SHORT).show();
                                 // The preview advances after 5 s whether or not the image loaded,
                                 // so one bad image does not stall the sequence; a screen already
                                 // destroyed (handler null) advances no more.
                                 if (handler != null) handler.sendEmptyMessageDelayed(PICTURE_DURATION,5000);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                 if (handler != null) handler.sendEmptyMessageDelayed(PICTURE_DURATION,5000);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                        // The start time is shown exactly as the server returned it.
                        mPreviewTime.setText("播报将于" + liveRoomModelNetModel.getResult().getStart_time() + "开始");

                        break;
                    case 1:
                    case 3:
                        //开始直播
                        mLiveView.setVideoPath(mLivePath);
                        mLiveView.start();
                        break;
                    case 2:
                        //开始回放
                        mSurfaceView.setVideoPath(mVideoPath);
                        break;
                }
            }
        });

    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PLAY_TIME_COUNT:
                    // playTime counts roughly one unit per 1033 ms of playback; stopAndExit,
                    // playOrPause and onDestroy remove the message to stop it.
                    playTime ++;
                    sendEmptyMessageDelayed(PLAY_TIME_COUNT,1033);
                    break;
                case PICTURE_DURATION:
                    // A null adapter gives size 0, so nothing advances before the first page
                    // arrives.
                    int size = adapter == null ? 0 : adapter.getList().size();

                    // Advance only when a next row exists. With 15 rows, positions 0–13 move on
                    // and row 14 stays; before the list has arrived the screen stays.
                    if(mPosition >= 0 && mPosition < size - 1){
                        mPosition ++;
                        NewsEntity entity = adapter.getList().get(mPosition);
                        // Playback is stopped and this screen finished before the next instance
                        // starts, so only one player screen stays open.
                        stopAndExit();
                        finish();
                        startLiveActivity(entity,mPosition);
                    }

                   break;
            }
        }
    };

    /**
     * The first page creates the adapter and its listener, and later pages are appended to it. A
     * null list, and an empty later page, are ignored.
     */
    private void setVideoListData(final ArrayList<NewsEntity> listData) {
        if (listData != null ) {

            //如果是第一次访问服务器，即刷新数据
            if(adapter == null){
                //设置数据源
                adapter = new LiveListAdapter(this, listData);
                // The listener is attached once, to the first adapter, and later pages reuse it.
                adapter.setOnItemSelectListener(new OnItemSelectListener() {
                    @Override
                    public void onItemSelected(View v, int position) {
                        lastChoisePosition = position;
                        // Reaching the third row from the end fetches the next page. With 15 rows,
                        // selecting row 12 takes lastId from row 14 and requests more.
                        if((position == adapter.getItemCount()-3)){
                            NewsEntity entity = adapter.getList().get(adapter.getItemCount()-1);
                            lastId = entity.getLastId();
                            getLiveListData();
                        }
                    }

                    @Override
                    public void onItemFocusChanged(View v, boolean hasFocus) {

                    }

                    @Override
                    public void onItemClick(View v) {

                        // Row views carry their adapter position as the tag, which picks the
                        // entity to open.
                        int position = (int) v.getTag();
                        NewsEntity entity = adapter.getList().get(position);

                        stopAndExit();
                        finish();
                        startLiveActivity(entity,position);

                    }
                });
                // The grid restores the current bulletin as selected, so reopening the menu lands
                // on the playing row.
                if (mRecyclerView != null) {
                    //选中的位置
                    adapter.setSelectedPosition(mPosition);
                    //给 recyclerview 赋值
                    mRecyclerView.setAdapter(adapter);
                }
            }else if (!listData.isEmpty()) {
                Log.i("devx","add new data----------->>>"+listData.get(0).getTitle());
                // The old count marks where the new rows begin; for example, 15 rows plus a page
                // of 15 notify rows 15 to 29.
                int size = adapter.getItemCount();
                adapter.getList().addAll(listData);
                adapter.notifyItemRangeChanged(size,listData.size());
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setMediaPlayerListener() {
        mSurfaceView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaplayer) {
                // The spinner hides once the replay is prepared, before video frames have been
                // sized.
                mProgress.setVisibility(View.GONE);
                // Scale to the full screen width and keep the aspect ratio. For example, 1280x720
                // on a 1920-pixel-wide screen gives aspectRatio ≈ 1.78 and a height of 1080.
                mediaplayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // Reads the size from the player rather than the callback arguments; the
                        // check skips the 0x0 reported before a size is known.
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();
                        DisplayMetrics dm = TVApplication.getInstance().getResources()
                                .getDisplayMetrics();

                        if (videoHeight > 0 && videoWidth > 0) {
                            // The width is scaled to the full screen width, keeping the aspect
                            // ratio: 1280x720 on a 1920-pixel screen gives a ratio of about 1.78
                            // and a height of 1080.
                            float aspectRatio = (float) videoWidth
                                    / (float) videoHeight;
                            videoWidth = dm.widthPixels;
                            videoHeight = (int) (videoWidth / aspectRatio);
                            mSurfaceView.getHolder().setFixedSize(videoWidth,
                                    videoHeight);
                            mSurfaceView.setMeasure(videoWidth,
                                    videoHeight);
                            mSurfaceView.requestLayout();
                        }
                    }
                });
                mSurfaceView.start();

                // Duration in milliseconds, kept as the seek bar's full length.
                totalTime = mediaplayer.getDuration();
                // Starts the play-time count; playOrPause stops and restarts it with the playback.
                handler.sendEmptyMessage(PLAY_TIME_COUNT);
                mSeekBar.setVideoLiastWidgetShow(false);
                // Seeks after start() to the shared static offset; 0 plays from the beginning.
                mSurfaceView.seekTo(videoTime);

                mSeekBar.setVideoView(mSurfaceView);
            }
        });

        // Replay completion advances at once, with the same bound as the preview advance: the last
        // loaded row stays on its bulletin.
        mSurfaceView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaplayer) {
                int size = adapter == null ? 0 : adapter.getList().size();

                if(mPosition >= 0 && mPosition < size - 1){
                    mPosition ++;
                    NewsEntity entity = adapter.getList().get(mPosition);
                    stopAndExit();
                    finish();
                    startLiveActivity(entity,mPosition);
                }
            }
        });
        mSurfaceView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopAndExit();
                return true;
            }
        });
    }

    private void startLiveActivity(NewsEntity entity,int position) {
        // The next bulletin's state extra picks its mode, so a replay can be followed by a preview
        // or a live stream.
        Intent intent = new Intent(LiveActivity.this, LiveActivity.class);
        intent.putExtra("id", String.valueOf(entity.getBulletinId()));
        intent.putExtra("state", entity.getBullentinState());
        intent.putExtra("position",position);
        intent.putExtra("title",entity.getTitle());
        // Passes the loaded row count as the next page-size hint, or 15 before any page has
        // loaded.
        intent.putExtra("totalSize",adapter == null ? 15:adapter.getItemCount());
        startActivity(intent);
    }

    //退出播放
    public void stopAndExit() {
        // Always cancels the play-time messages; the replay player is stopped only in replay mode,
        // where both views were looked up.
        handler.removeMessages(PLAY_TIME_COUNT);
        handler.removeMessages(PLAY_TIME_COUNT_STOP);
        if (mSeekBar != null && mSurfaceView != null) {

            mSeekBar.removeMessage();
            mSurfaceView.pause();
            mSurfaceView.stopPlayback();
        }
        System.gc();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Dropping the reference means the next tip creates a new toast instead of cancelling this
        // one.
        mToast = null;
        if (mLiveView != null) {
            mLiveView.pause();
            // Marking the screen paused makes a pending reconnect finish the activity instead of
            // restarting the stream.
            mIsActivityPaused = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only live mode resumes playback here; replay and preview do nothing on resume.
        if (mLiveView != null) {
            mIsActivityPaused = false;
            mLiveView.start();
        }
    }


    /**
     * 点击遥控器按键
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up and repeat events of other actions pass
        // straight to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { //快退
                // Outside replay, left, right and center go only to default dispatch and reach the
                // list; in replay the seek bar acts and the key is still dispatched at the end.
                if (state != 2) {
                    return super.dispatchKeyEvent(event);
                } else {
                    try {
                        mSeekBar.fastBackwardVideo();
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//快进
                if (state != 2) {
                    return super.dispatchKeyEvent(event);
                } else {
                    try {
                        mSeekBar.fastForwardVideo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (state != 2) {
                    return super.dispatchKeyEvent(event);
                } else {
                    try {
                        playOrPause();
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Opening the list hides the menu hint, takes focus, and selects the current
                // bulletin's row; closing restores the hint.
                if (mContainer.getVisibility() == View.VISIBLE) {
                    mContainer.setVisibility(View.GONE);
                    mMenuDesc.setVisibility(View.VISIBLE);
                    mMenuIcon.setVisibility(View.VISIBLE);
                } else {
                    mContainer.setVisibility(View.VISIBLE);
                    mMenuDesc.setVisibility(View.GONE);
                    mMenuIcon.setVisibility(View.GONE);
                    mRecyclerView.requestFocus();
                    mRecyclerView.setSelectedPosition(mPosition);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // The arrow is updated before the key moves the selection, so it reflects the row
                // selected before this key press.
                ifCanUp();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                ifCanUp();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 播放暂停
     *
     * @throws ServiceException
     */
    private void playOrPause() throws ServiceException {
        // The play-time count is stopped and restarted together with playback, so it counts only
        // playing time.
        if (mSurfaceView.isPlaying()) {
            mSeekBar.pause();
            handler.removeMessages(PLAY_TIME_COUNT);
        } else {
            mSeekBar.play();
            handler.sendEmptyMessage(PLAY_TIME_COUNT);
        }
    }

    /**
     * 显示与隐藏向上的箭头
     */
    private void ifCanUp() {
        // Rows 0 to 2 show the normal arrow; row 3 onward shows the up arrow.
        if (lastChoisePosition > 2) {
            mArrow.setImageResource(R.drawable.arrow_up);
        }else{
            mArrow.setImageResource(R.drawable.arrow_normal);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The live stream is stopped here; stopAndExit stops only the replay player.
        if (mLiveView != null) {
            mLiveView.stopPlayback();
        }

        if(handler !=null){
            // This drops any pending auto-advance so a destroyed screen does not start another
            // one, and ends the play-time count, which would re-post itself forever.
            handler.removeMessages(PICTURE_DURATION);
            handler.removeMessages(PLAY_TIME_COUNT);
            handler = null;
        }

        // Cancels any reconnect that is still pending so it cannot restart a destroyed screen.
        if(mHandler != null){
            mHandler.removeMessages(MESSAGE_ID_RECONNECTING);
            mHandler = null;
        }
    }

    //顺时针旋转画面
    public void onClickRotate(View view) {
        // Wraps back to 0 after 270: 270 + 90 = 360, and 360 % 360 = 0.
        mRotation = (mRotation + 90) % 360;
        mLiveView.setDisplayOrientation(mRotation);
    }


    //切换缩放模式
    public void onClickSwitchScreen(View view) {

        // Steps through the player's five display modes: 4 + 1 = 5, and 5 % 5 = 0.
        mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
        mLiveView.setDisplayAspectRatio(mDisplayAspectRatio);

        switch (mLiveView.getDisplayAspectRatio()) {
            default:
                break;
        }
    }


    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // The listed codes that set this flag reload the stream; every other code, listed or
            // not, advances to the next bulletin after 2 s. -110 shows the end message and still
            // reconnects.
            boolean isNeedReconnect = false;
            switch (errorCode) {
                case -875574520:
                    showToastTips("视频已结束，将自动为您进行下一个播报");
                    break;
                case -541478725:
                    showToastTips("视频已结束，将自动为您进行下一个播报");
                    break;
                case -2003:
                    // 改用软解后重连
                    setOptions(0);
                    isNeedReconnect = true;
                    break;
                case -2002:
                    isNeedReconnect = true;
                    break;
                case -2001:
                    isNeedReconnect = true;
                    break;
                case -111:
                    showToastTips("视频已结束，将自动为您进行下一个播报");
                    break;
                case -110:
                    showToastTips("视频已结束，将自动为您进行下一个播报");
                    isNeedReconnect = true;
                    break;
                case -11:
                    isNeedReconnect = true;
                    break;
                case -5:
                    isNeedReconnect = true;
                    break;
                case -2:
                    showToastTips("视频已结束，将自动为您进行下一个播报");
                    break;
                default:
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                // The task runs on the Timer's own background thread 2000 ms later, not on the
                // main thread.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        int size = adapter == null ? 0 : adapter.getList().size();

                        // A screen destroyed meanwhile (handler null) starts no next one.
                        if(handler != null && mPosition >= 0 && mPosition < size - 1){
                            mPosition ++;
                            NewsEntity entity = adapter.getList().get(mPosition);
                            stopAndExit();
                            finish();
                            startLiveActivity(entity,mPosition);
                        }
                    }
                };
                timer.schedule(task, 2000);
            }
            // Return true means the error has been handled
            // If return false, then `onCompletion` will be called
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // A finished live stream waits 5 s, then advances through the handler like a preview
            // does.
            if (handler != null) handler.sendEmptyMessageDelayed(PICTURE_DURATION,5000);
        }
    };

    /**
     * Bound to the main looper, so reconnects touch mLiveView on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                // A paused screen, or unavailable live streaming, ends this screen instead of
                // retrying.
                if (mIsActivityPaused || !Utils.isLiveStreamingAvailable()) {
                    finish();
                    return;
                }
                // With no network it re-posts itself, showing the reconnect toast again and
                // retrying every 500 ms until the network returns.
                if (!Utils.isNetworkAvailable(LiveActivity.this)) {
                    sendReconnectMessage();
                    return;
                }
                // Setting the path again makes the player reload the stream with the current
                // options.
                mLiveView.setVideoPath(mLivePath);
                mLiveView.start();
            }
        }
    };

    private void showToastTips(final String tips) {
        // Posts to the UI thread, so it can be called from any thread; cancelling the previous
        // toast makes a new tip replace the old one instead of queueing behind it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(LiveActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        // Clearing the queue first collapses several quick errors into a single reconnect 500 ms
        // after the last one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }


    /**
     * The first page is requested with lastId "0"; onItemSelected then sets it from the last
     * loaded entry.
     */
    private int mPageSize = 15; //一页请求的条数
    private int mBrandId = 0; //品牌id
    private int mLevelId = 0; //等级ID
    private String lastId = "0"; //最后一条的id
    /**
     * Null until the first page arrives; the advance paths check for null before reading it.
     */
    private LiveListAdapter adapter;


    /*
    * 获取直播列表服务器数据
    **/
    public void getLiveListData(){

        // The list is always read from the network, never from cache.
        final BulletinListServant servant = new BulletinListServant(
                mBrandId,mLevelId,mPageSize,lastId, AHBaseServant.ReadCachePolicy.ReadNetOnly,false,totalSize);
        servant.getBulletinList(new ResponseListener<NewsDataResult>() {
            @Override
            public void onReceiveData(NewsDataResult newsDataResult, EDataFrom eDataFrom, Object o) {

                // Each page goes through addData, so the first response creates the adapter and
                // later ones append to it.
                addData(newsDataResult.newlist.getResourceList());
            }

        });
    }

    /**
     * Public entry point for a page; it hands the list to setVideoListData.
     */
    public void addData(ArrayList<NewsEntity> list){
        setVideoListData(list);
    }
}
