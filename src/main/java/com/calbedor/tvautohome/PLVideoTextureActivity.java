/*
 * Plays a video or live stream in a texture-backed player view and recovers from transient
 * failures. onCreate reads the path, the live flag and the codec choice from the intent,
 * configures the player through setOptions, and starts playback. onPause and onResume pause and
 * restart the player and record the paused state that the reconnect handler checks. Errors the
 * listener treats as transient schedule a reconnect half a second later on a main-thread handler.
 * The handler replays the same path, keeps retrying while the network is down, and closes the
 * screen if the activity is paused or live streaming is unavailable. All other errors, and
 * playback completion, finish the activity.
 */
package com.calbedor.tvautohome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.calbedor.tvautohome.base.BaseActivity;
import com.calbedor.tvautohome.live.Utils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class PLVideoTextureActivity extends BaseActivity {
    private Toast mToast = null;
    private String mVideoPath = null;
    private int mRotation = 0;
    private int mDisplayAspectRatio = PLVideoTextureView.ASPECT_RATIO_FIT_PARENT;
    private View mLoadingView;
    private View mCoverView = null;
    /**
     * Starts as true, so the reconnect handler treats the screen as paused until onResume has run.
     */
    private boolean mIsActivityPaused = true;
    /**
     * A value of 1 marks a live stream, which also turns on delay optimization in setOptions; the
     * intent can override it.
     */
    private int mIsLiveStreaming = 1;

    private PLVideoTextureView mVideoView;

    /**
     * Must run after mVideoView is assigned. It builds a fresh options object on every call, which
     * lets the error path call it again with software decoding. The values are 10-second prepare
     * and frame timeouts and a probe size of 131072.
     */
    private void setOptions(int codec) {
        AVOptions options = new AVOptions();

        // the unit of timeout is ms
        options.setInteger(AVOptions.KEY_PREPARE_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_GET_AV_FRAME_TIMEOUT, 10 * 1000);
        options.setInteger(AVOptions.KEY_PROBESIZE, 128 * 1024);
        options.setInteger(AVOptions.KEY_LIVE_STREAMING, mIsLiveStreaming);
        if (mIsLiveStreaming == 1) {
            options.setInteger(AVOptions.KEY_DELAY_OPTIMIZATION, 1);
        }

        // 1 -> hw codec enable, 0 -> disable
        options.setInteger(AVOptions.KEY_MEDIACODEC, codec);

        // don't start play automatically after prepared
        options.setInteger(AVOptions.KEY_START_ON_PREPARED, 0);

        mVideoView.setAVOptions(options);
    }

    /**
     * Bound to the main looper, so reconnects run on the same thread as the lifecycle callbacks
     * that set mIsActivityPaused.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_ID_RECONNECTING) {
                // Gives up instead of reconnecting while paused, so a reconnect that arrives after
                // onPause closes the screen rather than resuming playback in the background.
                if (mIsActivityPaused || !Utils.isLiveStreamingAvailable()) {
                    finish();
                    return;
                }

                // With no network, another message is queued 500 ms later. This repeats until the
                // network returns or the activity pauses.
                if (!Utils.isNetworkAvailable(PLVideoTextureActivity.this)) {
                    sendReconnectMessage();
                    return;
                }

                // Sets the path again so the player reopens the source before starting.
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl_video_texture);

        // video texture view
        mVideoView = findViewById(R.id.VideoView);

        mLoadingView = findViewById(R.id.LoadingView);
        mVideoView.setBufferingIndicator(mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);

        // cover view
        mCoverView = findViewById(R.id.CoverView);
        mVideoView.setCoverView(mCoverView);

        mVideoPath = getIntent().getStringExtra("videoPath");
        // without a videoPath extra, the test live stream plays
        if (mVideoPath == null) {
            mVideoPath = "http://hlslive.example/live/2336.m3u8";
        }

        // Defaults to 1, so playback is treated as live unless the caller passes 0.
        mIsLiveStreaming = getIntent().getIntExtra("liveStreaming", 1);

        // mediacodec is disabled by default
        int codec = getIntent().getIntExtra("mediaCodec", 0);

        setOptions(codec);

        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the reference means the next tip will not cancel the toast currently on screen.
        mToast = null;
        mVideoView.pause();
        // Set after pausing, so any pending reconnect message finishes the activity instead of
        // restarting playback.
        mIsActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before starting, so a reconnect message handled after resume goes ahead.
        mIsActivityPaused = false;
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            boolean isNeedReconnect = false;
            // Codes -110, -11, -5, -2001, -2002 and -2003 schedule a reconnect. Every other code
            // closes the activity, including -1, which shows no tip.
            switch (errorCode) {
                case -2:
                    showToastTips("Invalid URL !");
                    break;
                case -875574520:
                    showToastTips("404 resource not found !");
                    break;
                case -111:
                    showToastTips("Connection refused !");
                    break;
                case -110:
                    showToastTips("Connection timeout !");
                    isNeedReconnect = true;
                    break;
                case -541478725:
                    showToastTips("Empty playlist !");
                    break;
                case -11:
                    showToastTips("Stream disconnected !");
                    isNeedReconnect = true;
                    break;
                case -5:
                    showToastTips("Network IO Error !");
                    isNeedReconnect = true;
                    break;
                case -825242872:
                    showToastTips("Unauthorized Error !");
                    break;
                case -2001:
                    showToastTips("Prepare timeout !");
                    isNeedReconnect = true;
                    break;
                case -2002:
                    showToastTips("Read frame timeout !");
                    isNeedReconnect = true;
                    break;
                case -2003:
                    // fall back to software decoding
                    setOptions(0);
                    isNeedReconnect = true;
                    break;
                case -1:
                    break;
                default:
                    showToastTips("unknown error !");
                    break;
            }
            if (isNeedReconnect) {
                sendReconnectMessage();
            } else {
                finish();
            }
            // Return true means the error has been handled
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            showToastTips("Play Completed !");
            finish();
        }
    };

    public void onClickRotate(View v) {
        // Cycles through 0, 90, 180 and 270 degrees, then back to 0.
        mRotation = (mRotation + 90) % 360;
        mVideoView.setDisplayOrientation(mRotation);
    }

    public void onClickSwitchScreen(View v) {
        // Steps the ratio value through 0 to 4 and wraps around. The tip is chosen from the ratio
        // the view reports back after setting, not from the counter itself.
        mDisplayAspectRatio = (mDisplayAspectRatio + 1) % 5;
        mVideoView.setDisplayAspectRatio(mDisplayAspectRatio);
        switch (mVideoView.getDisplayAspectRatio()) {
            case PLVideoTextureView.ASPECT_RATIO_ORIGIN:
                showToastTips("Origin mode");
                break;
            case PLVideoTextureView.ASPECT_RATIO_FIT_PARENT:
                showToastTips("Fit parent !");
                break;
            case PLVideoTextureView.ASPECT_RATIO_PAVED_PARENT:
                showToastTips("Paved parent !");
                break;
            case PLVideoTextureView.ASPECT_RATIO_16_9:
                showToastTips("16 : 9 !");
                break;
            case PLVideoTextureView.ASPECT_RATIO_4_3:
                showToastTips("4 : 3 !");
                break;
            default:
                break;
        }
    }

    private void showToastTips(final String tips) {
        // Posting to the UI thread lets this be called from any thread. Cancelling the previous
        // toast keeps only the newest tip on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(PLVideoTextureActivity.this, tips, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    private static final int MESSAGE_ID_RECONNECTING = 0x01;

    private void sendReconnectMessage() {
        showToastTips("正在重连...");
        mLoadingView.setVisibility(View.VISIBLE);
        // Clears any queued reconnect first, so a burst of errors produces a single retry 500 ms
        // after the last one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_ID_RECONNECTING), 500);
    }

}
