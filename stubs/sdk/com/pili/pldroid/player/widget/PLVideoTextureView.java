// Stand-in for the Qiniu PLDroidPlayer SDK's PLVideoTextureView (com.pili.pldroid.player.widget),
// which can't be had here (a jar with native decoders): it plays the stream through the
// platform's MediaPlayer (PLMediaPlayer) on a TextureView, shows the buffering indicator until the
// stream is prepared, and forwards the player's completion and error to the SDK's listeners.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;

public class PLVideoTextureView extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;
    public static final int ASPECT_RATIO_16_9 = 3;
    public static final int ASPECT_RATIO_4_3 = 4;

    private final TextureView texture;
    private Surface surface;
    private PLMediaPlayer player;
    private boolean prepared;
    private boolean playWanted;
    private AVOptions options = new AVOptions();
    private View bufferingIndicator;
    private View coverView;
    private PLMediaPlayer.OnCompletionListener onCompletionListener;
    private PLMediaPlayer.OnErrorListener onErrorListener;
    private int aspectRatio = ASPECT_RATIO_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        // Clear until a frame is drawn, so the screen behind shows (black) rather than an empty layer.
        texture.setOpaque(false);
        addView(texture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * This stub reads only start-on-prepared from these options, when a stream is prepared; the
     * SDK's own player also applies the others, such as the prepare timeout, live-streaming and
     * decoder choice.
     */
    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Drops the stream playing and opens this one; it plays once prepared if start() was asked. */
    public void setVideoPath(String path) {
        release();
        if (path == null) return;
        final PLMediaPlayer mp = new PLMediaPlayer();
        player = mp;
        show(bufferingIndicator, true);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                prepared = true;
                show(bufferingIndicator, false);
                show(coverView, false);
                if (playWanted || options.getInteger(AVOptions.KEY_START_ON_PREPARED, 1) != 0) mp.start();
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer p, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    show(bufferingIndicator, what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
                }
                return true;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                return error(mp, extra != 0 ? extra : what);
            }
        });
        try {
            if (surface != null) mp.setSurface(surface);
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            error(mp, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void start() {
        playWanted = true;
        if (prepared) player.start();
    }

    public void pause() {
        playWanted = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    public void stopPlayback() {
        playWanted = false;
        release();
    }

    public void setDisplayOrientation(int degrees) {
        texture.setRotation(degrees);
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    private boolean error(PLMediaPlayer mp, int code) {
        // The platform's IO error is the SDK's -5; its timeout (MEDIA_ERROR_TIMED_OUT) is -110 in both.
        if (code == MediaPlayer.MEDIA_ERROR_IO) code = -5;
        show(bufferingIndicator, false);
        // As with the platform's player, an unhandled error ends in completion.
        if (onErrorListener != null && onErrorListener.onError(mp, code)) return true;
        if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        return true;
    }

    private void release() {
        prepared = false;
        if (player != null) player.release();
        player = null;
    }

    private static void show(View view, boolean shown) {
        if (view != null) view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** The picture's size by the aspect mode: the video's own, fitted in, filling (cropped), 16:9 or 4:3. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float ratio = aspectRatio == ASPECT_RATIO_16_9 ? 16f / 9 : aspectRatio == ASPECT_RATIO_4_3 ? 4f / 3
                : videoHeight > 0 ? (float) videoWidth / videoHeight : 0;
        if (aspectRatio == ASPECT_RATIO_ORIGIN && videoHeight > 0) {
            width = videoWidth;
            height = videoHeight;
        } else if (ratio > 0 && height > 0) {
            if ((width > height * ratio) == (aspectRatio != ASPECT_RATIO_PAVED_PARENT)) width = (int) (height * ratio);
            else height = (int) (width / ratio);
        }
        texture.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
