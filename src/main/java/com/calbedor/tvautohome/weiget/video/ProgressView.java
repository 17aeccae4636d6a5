/*
 * Draws a horizontal progress track as a custom view: a white base line and a yellow line whose
 * length follows a 0..100 percent value, redrawn whenever that value is set.
 */
package com.calbedor.tvautohome.weiget.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProgressView extends RelativeLayout {

	public final static int WIDTH_720P = 1280;

	private final float PROGTESS = 163;
	private float progress;

	public ProgressView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint whitePaint = new Paint();
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setAntiAlias(true);
		whitePaint.setStrokeWidth(3);
		whitePaint.setColor(Color.WHITE);
		// Both lines start at x = PROGTESS - 23 = 140 on y = 160; the white one ends at 1140, so
		// the full track is 1000 px long.
		canvas.drawLine(PROGTESS - 23, 160, 1140, 160, whitePaint);

		Paint progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(3);
		progressPaint.setColor(Color.rgb(241, 185, 15));
		// The yellow end moves 10 px per percent, so progress 50 ends it at 640.
		canvas.drawLine(PROGTESS - 23, 160, PROGTESS - 23 + (1000 * progress / 100), 160, progressPaint);
	}

	public void setProgress(float progress) {
		// Values outside 0..100 are ignored and the old value is kept, but the view still redraws.
		if (!(progress > 100 || progress < 0)) {
			this.progress = progress;
		}
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

}
