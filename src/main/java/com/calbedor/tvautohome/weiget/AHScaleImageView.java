/*
 * Shows a remote image and, while it downloads, a centered placeholder with a dark bar over it
 * that uncovers the placeholder row by row as progress rises. setImageUrl starts the load;
 * progress callbacks are posted to MyHandler, which calls setProgress, and setProgress triggers a
 * redraw. onDraw picks one of three paths from mPorterDuffMode and mLoadOK: placeholder with a
 * progress bar, placeholder fully covered after a failure or cancel, or the normal ImageView
 * drawing. Loader callbacks are also forwarded to an optional listener.
 */
package com.calbedor.tvautohome.weiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calbedor.tvautohome.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.reflect.Method;

@SuppressLint("DrawAllocation")
public class AHScaleImageView extends ImageView {
    private Bitmap mBitmapBg; // 原始图片
    private Bitmap mBitmapFg; // 进度条

    /**
     * Fraction downloaded, current divided by total from the progress callback.
     */
    private float mProgress; // 进度 
    /**
     * Size of the placeholder bitmap, set in init, setBitmap and the failure branch of onDraw.
     */
    private int mHeight;
    private Paint mPaint;
    private int mWidth;
    public boolean mIsFillParent; // 图片是否充满父控件
    private boolean mPorterDuffMode = false; // 是否允许进度条效果
    /**
     * Only set and read through setLoading and isLoading; nothing in this class changes it.
     */
    private boolean mLoading;
    private ImageLoadingListener mImageLoadingListener;
    /**
     * Last URL passed to setImageUrl; a repeat URL is skipped unless the last load failed.
     */
    private String mUrl = "";
    public boolean mLoadOK = true; // 设置成false 只显示底图,不显示进度
    
    private MyHandler mMyHandler = new MyHandler();
    /**
     * The no-argument Handler binds to the looper of the thread creating the view, so progress
     * from loader threads reaches setProgress on that thread.
     */
    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case IMAGE_UPDATE:
                // msg.obj holds the boxed Float computed in onProgressUpdate.
                float progress = (float) msg.obj;
                setProgress(progress);
                break;
            }
            super.handleMessage(msg);
        }
    }

    public AHScaleImageView(Context context) {
        super(context);
        init(context,null);
    }

    public AHScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }
    
    public void setImageUrl(String url){
        // Views built without attributes have no placeholder until here, and the failure branch of
        // onDraw needs one.
        if(mBitmapBg == null || mBitmapBg.isRecycled()){
            mBitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.ahlib_common_pic_watermark_noborder);
        }
        // url must not be null.
        if(!url.equals(mUrl) || !mLoadOK){
            mLoadOK = true;
            // No memory cache, disk cache on, and the image is decoded with no scaling.
            ImageLoader.getInstance().displayImage(url, this, new DisplayImageOptions.Builder()
                    .cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.NONE).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    getImageLoadingListener().onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failure or cancel clears mLoadOK, so onDraw covers the placeholder
                    // completely and a later call with the same URL loads again.
                    mLoadOK = false;
                    getImageLoadingListener().onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        // Turning the mode off sends onDraw to the normal ImageView path; it stays
                        // off for later loads until setPorterDuffMode(true).
                        mPorterDuffMode = false;
                        mLoadOK = true;
                        setImageBitmap(loadedImage);
                    }
                    getImageLoadingListener().onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    mLoadOK = false;
                    getImageLoadingListener().onLoadingCancelled(imageUri, view);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    Message msg = Message.obtain();
                    msg.what = IMAGE_UPDATE;
                    // Example: 512 of 2048 bytes gives 0.25.
                    msg.obj = current*1.0f/total;
                    mMyHandler.sendMessage(msg);
                }
            });
            mUrl = url;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // As a background the bitmap is stretched to the view's bounds; otherwise it is the image
        // drawable under the view's scale type.
        if(mIsFillParent){
            @SuppressWarnings("deprecation")
            BitmapDrawable bd = new BitmapDrawable( bm );
            super.setBackgroundDrawable(bd);
        }else{
            super.setImageBitmap(bm);
        }
    }
    
    private static Bitmap createForegroundBitmap(int w) {
        // A one-pixel-high strip the width of the placeholder; onDraw stamps it once per row to
        // build the bar.
        Bitmap bm = Bitmap.createBitmap(w, FG_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(FOREGROUND_COLOR);
        c.drawRect(0, 0, w, FG_HEIGHT, p);
        return bm;
    }
    
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.AHScaleImageView);
            // Any AttributeSet turns the progress mode on, so a view inflated from XML gets it; no
            // attribute value is read.
            mPorterDuffMode = true;
            typedArr.recycle();
        }
        try {
            if(Build.VERSION.SDK_INT > 10){
                // getMethod also finds setLayerType inherited from View, so invoking it here puts
                // this view on a software layer; on failure the error is printed and the layer
                // type stays as it was.
                Class<?> cls = Class.forName("android.widget.FrameLayout");
                Method method = cls.getMethod("setLayerType", int.class,Paint.class);
                method.invoke(this, View.LAYER_TYPE_SOFTWARE,null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(mPorterDuffMode){
            String KEY_PIC_WATERMARK = "pic_watermark_noborder";
            // The placeholder is decoded once and shared through the loader's memory cache under a
            // fixed key.
            Bitmap btp = ImageLoader.getInstance().getMemoryCache().get(KEY_PIC_WATERMARK);
            if (btp == null) {
                btp = BitmapFactory.decodeResource(getResources(), R.drawable.ahlib_common_pic_watermark_noborder);
                ImageLoader.getInstance().getMemoryCache().put(KEY_PIC_WATERMARK, btp);
            }
            mBitmapBg = btp;
            mWidth = mBitmapBg.getWidth();
            mHeight = mBitmapBg.getHeight();
            mBitmapFg = createForegroundBitmap(mWidth);
        }else{
            mPorterDuffMode = false;
        }
        mPaint = new Paint();
        mPaint.setFilterBitmap(false);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(FONT_SIZE);
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        try {
            if (mPorterDuffMode && mLoadOK) {
                
                // Centering example: a 300 px wide view with a 100 px placeholder gives tmpW =
                // 100.
                int tmpW = (getWidth() - mWidth) / 2;
                int tmpH = (getHeight() - mHeight) / 2;

                canvas.drawBitmap(mBitmapBg, tmpW, tmpH, mPaint);

                // 进度条效果
                if(Build.VERSION.SDK_INT > 10){
                    // SRC_ATOP paints the bar only over pixels already drawn beneath it.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                }else{
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                }

                // (重要)
                // 直接按剩余高度绘制进度条,因为不支持纹理拉伸,目前只能逐行绘制,process很大时,效率不高
                int tH = mHeight - (int) (mProgress * mHeight);
                // Example: mHeight 80 and progress 0.25 give tH = 60, so the top 60 rows are
                // covered and the bottom 20 show; at progress 1 no row is covered.
                for (int i = 0; i < tH; i++) {
                    canvas.drawBitmap(mBitmapFg, tmpW, tmpH + i, mPaint);
                }

                // 文本
                mPaint.setXfermode(null);  
                int oriColor = mPaint.getColor();
                mPaint.setColor(TEXT_COLOR);
                mPaint.setTextSize(FONT_SIZE);
                mPaint.setColor(oriColor);
            }else if(!mLoadOK){
                // The placeholder may have been replaced since init, so its size is read again
                // here, and the bar is made if it never was; every row is covered.
                mWidth = mBitmapBg.getWidth();
                mHeight = mBitmapBg.getHeight();
                
                int tmpW = (getWidth() - mWidth) / 2;
                int tmpH = (getHeight() - mHeight) / 2;

                canvas.drawBitmap(mBitmapBg, tmpW, tmpH, mPaint);

                // 进度条效果
                if(Build.VERSION.SDK_INT > 10){
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                }else{
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                }
                if (mBitmapFg == null) mBitmapFg = createForegroundBitmap(mWidth);
                int tH = mHeight;
                for (int i = 0; i < tH; i++) {
                    canvas.drawBitmap(mBitmapFg, tmpW, tmpH + i, mPaint);
                }
                mPaint.setXfermode(null);
                    
            }else{
                // Reached when the mode is off and the last load did not fail.
                super.onDraw(canvas);
            }
        } catch (Exception e) {
            // Any exception is printed and the rest of that frame is skipped.
            e.printStackTrace();
        }
    }

    /**
     * 设置进度（0-1）
     * 
     * @param progress float
     */
    public void setProgress(float progress) {
        // Ignored while the mode is off; the value is not clamped.
        if (mPorterDuffMode) {
            this.mProgress = progress;
            invalidate();
        }
    }

    /**
     * Replaces the placeholder, rebuilds the bar at its width and also shows it as the image; null
     * is ignored.
     */
    public void setBitmap(Bitmap bg) {
        if(bg != null){
            mBitmapBg = bg;
            mWidth = mBitmapBg.getWidth();
            mHeight = mBitmapBg.getHeight();
            mBitmapFg = createForegroundBitmap(mWidth);
            setImageBitmap( bg );
            invalidate();
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        this.mLoading = loading;
    }
    
    /**
     * Only toggles the flag. The placeholder and bar bitmaps come from attribute construction or
     * setBitmap; a failed load draws a bar of its own when there is none.
     */
    public void setPorterDuffMode(boolean porterDuffMode){
        mPorterDuffMode = porterDuffMode;
    } 
    
    public static final int FONT_SIZE = 30;
    /**
     * Equals 1001; the only message MyHandler handles.
     */
    protected static final int IMAGE_UPDATE = 0x0001 + 1000;
    public static final int FOREGROUND_COLOR = 0xff333333;
    public static final int FG_HEIGHT = 1;
    public static final int TEXT_COLOR = 0x77ff0000;

    public ImageLoadingListener getImageLoadingListener() {
        // Created lazily so the forwarding calls in setImageUrl always have a target.
        if (mImageLoadingListener == null) {
            mImageLoadingListener = new SimpleImageLoadingListener();
        }
        return mImageLoadingListener;
    }

    public void setImageLoadingListener(ImageLoadingListener imageLoadingListener) {
        this.mImageLoadingListener = imageLoadingListener;
    }
    
    public void cancelDisplayTask() {
        // Stops the loader's pending task for this view; this class does not do so on detach.
        ImageLoader.getInstance().cancelDisplayTask(this);
    }
}
