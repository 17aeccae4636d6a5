package com.calbedor.tvautohome.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the size given to setMeasure (the video's aspect at the screen's width)
 * instead of the one it measures.
 */
public class SizeVideoview extends VideoView {
    private int mWidth;
    private int mHeight;

    public SizeVideoview(Context context) {
        super(context);
    }

    public SizeVideoview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasure(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            setMeasuredDimension(mWidth, mHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
