/*
 * Draws a vertical volume bar with a percent label above it. setVolume clamps a 0..1 level, stores
 * it inverted and redraws. onDraw paints the full 290 px yellow bar, then a gray segment from the
 * top over the inverted share, so the yellow part left at the bottom matches the level.
 */
package com.calbedor.tvautohome.weiget.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 音量视图
 */
@SuppressLint("DrawAllocation")
public class VideoVolumeView extends RelativeLayout {
	
	/**
	 * Bar length in px; DELTAX and DELTAY set where the top of the bar sits.
	 */
	private final int VOLUME = 290;
	private float volume;
	private final int DELTAY = 76;
	private final int DELTAX = 30;
	
	private TextView volumeTextView;

	public VideoVolumeView(Context context) {
		super(context);
		init();
	}

	public VideoVolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoVolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Layouts skip onDraw by default; this turns the bar drawing on.
		setWillNotDraw(false);
		initView();
	}
	
	private void initView() {
		volumeTextView = new TextView(getContext());
		volumeTextView.setTextSize(28);
		volumeTextView.setTextColor(Color.WHITE);
		volumeTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		volumeTextView.setSingleLine(true);
		volumeTextView.setText("");
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(CENTER_IN_PARENT);
		// The label sits 28 px below the top, inside the 76 px above the start of the bar.
		params.topMargin = 28;
		addView(volumeTextView, params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint nominalPaint = new Paint();
		nominalPaint.setStrokeWidth(2);
		nominalPaint.setColor(Color.rgb(241, 185, 15));
		canvas.drawLine(DELTAX, DELTAY, DELTAX, DELTAY + VOLUME, nominalPaint);
		
		Paint actuallityPaint = new Paint();
		actuallityPaint.setStrokeWidth(2);
		actuallityPaint.setColor(Color.GRAY);
		
		// Level 0.3 is stored as 0.7, so gray covers 203 px from y = 76 and yellow stays on the
		// lower 87 px.
		canvas.drawLine(DELTAX, DELTAY, DELTAX, DELTAY + (VOLUME * volume), actuallityPaint);
		
	}
	
	public void setVolume(float volume) {
		// Levels are clamped to 0..1 and stored inverted, as 1 - level.
		if (volume > 1) {
			this.volume = 0;
		} else if (volume < 0) {
			this.volume = 1;
		} else {
			this.volume = 1 - volume;
		}
		// The text shows the clamped level as a percent. For example, 0.3 shows "30".
		volumeTextView.setText("" + Math.round((1 - this.volume) * 100));
		invalidate();
	}
	
	/**
	 * Returns the stored value, which is the clamped level inverted.
	 */
	public float getVolume() {
		return volume;
	}

}
