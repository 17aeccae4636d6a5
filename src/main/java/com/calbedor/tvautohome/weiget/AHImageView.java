/*
 * Loads an image from a URL or an existing local file into this view through Universal Image
 * Loader. setImageUrl and setLocalImagePath record the URI in mUri and call displayImage, which
 * tags the view with it and starts the load with one shared callback object. That object forwards
 * start, failure and completion to three optional single-method listeners, and
 * onDetachedFromWindow cancels any pending load for the view.
 */
package com.calbedor.tvautohome.weiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.tvautohome.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class AHImageView extends ImageView {
    private static final String TAG = AHImageView.class.getSimpleName();
    private Context mContext;
    private ImageLoadCompletedListener mImageLoadCompletedListener;
    private ImageLoadFailListener mImageLoadFailListener;
    private ImageLoadStartListener mLoadStartListener;
    /**
     * url of the image
     */
    private String mUri;

    public String getUri() {
        return mUri;
    }

    public AHImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public AHImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AHImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * A null or empty url is ignored and the previous mUri kept; null options means the loader's
     * defaults.
     */
    public void setImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mUri = url;
            displayImage(null);
        }

    }

    public void setLocalImagePath(String path) {
        setLocalImagePath(path, null);
    }

    public void setLocalImagePath(String path, DisplayImageOptions imageLocalOptions) {
        if (!TextUtils.isEmpty(path)) {
            File image = new File(path);
            if (image.exists()) {
                mUri = "file://" + path;
                displayImage(imageLocalOptions);
            }
        }
    }

    private void displayImage(DisplayImageOptions options) {
        if (!TextUtils.isEmpty(mUri)) {
            // If the loader is not initialised, mUri is already updated but nothing loads and no
            // listener is called.
            if (ImageLoader.getInstance().isInited()) {
                setTag(mUri);
                ImageLoader.getInstance().displayImage(mUri, this, options, mImageLoadingListener);
            }
        }
    }

    public void setDefaultImage(int resid) {
        // The resource goes to the background, which stays behind whatever image the loader sets;
        // the Drawable overload sets the image itself, which a loaded image replaces.
        setBackgroundResource(resid);
    }

    public void setDefaultImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setImageLoadStartListener(ImageLoadStartListener loadStartListener) {
        this.mLoadStartListener = loadStartListener;
    }

    public void setImageLoadCompletedListener(ImageLoadCompletedListener loadImageCompletedListener) {
        this.mImageLoadCompletedListener = loadImageCompletedListener;
    }

    public void setImageLoadFailListener(ImageLoadFailListener mLoadImageFailListener) {
        this.mImageLoadFailListener = mLoadImageFailListener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws whenever the drawable state changes, for example on focus or press.
        invalidate();
    }

    /**
     * ***********************set the listener*********************
     */

    private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

        // Listeners are read when each callback fires, so one set after a load has started still
        // takes effect; a missing listener just skips the call.
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (mLoadStartListener != null) {
                mLoadStartListener.onLoadStarted();
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (mImageLoadFailListener != null) {
                mImageLoadFailListener.onLoadFail();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // A completed load with a null bitmap is reported as a failure.
            if (bitmap != null) {
                if (mImageLoadCompletedListener != null) {
                    mImageLoadCompletedListener.onLoadCompleted(bitmap);
                }
            } else {
                if (mImageLoadFailListener != null) {
                    mImageLoadFailListener.onLoadFail();
                }
            }
        }

        // Cancellations are not passed on to any listener.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * *********************the interface of the listener**********************
     */
    public interface ImageLoadStartListener {
        /**
         * called after the task is started
         */
        public void onLoadStarted();
    }

    public interface ImageLoadCompletedListener {
        /**
         * this is called when the bitmap is loaded already
         *
         * @param bitmap the loaded bitmap
         */
        public void onLoadCompleted(Bitmap bitmap);
    }

    public interface ImageLoadFailListener {
        /**
         * this is called when the bitmap load fail
         */
        public void onLoadFail();
    }

    @Override
    protected void onDetachedFromWindow() {
        LogUtil.d(TAG, "onDetachedFromWindow");
        // Stops the loader's pending task for this view before detaching, so a late result is not
        // displayed on a detached view.
        ImageLoader.getInstance().cancelDisplayTask(this);
        super.onDetachedFromWindow();
    }
}
