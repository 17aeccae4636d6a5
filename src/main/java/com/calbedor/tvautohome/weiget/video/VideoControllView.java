/*
 * Builds a playback overlay entirely in code and switches its icons by visibility. The play,
 * forward and backward icons share one spot 180 px above the bottom, so pause, play, speedForward
 * and speedBackward decide which icon is seen by toggling visibility. A full-size inner layout
 * holds, from the bottom up, a ProgressView, the last-play text, the time text and the title, at
 * bottom margins 0, 10, 50 and 130. Setters pass values through to these children, and the context
 * must be an Activity because initView casts it.
 */
package com.calbedor.tvautohome.weiget.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.tvautohome.R;

@SuppressWarnings("deprecation")
public class VideoControllView extends RelativeLayout {
	private RelativeLayout bottomLayout;
	
	private ProgressView progressView;
	
	private TextView titleTextView;
	
	private TextView timeTextView;
	
	private ImageView playBtn;
	
	private ImageView speedForwardBtn; // 快进
	private ImageView speedBackwardBtn; // 后退
	
	/**
	 * Kept so that initView can reach the Activity's window manager.
	 */
	private Context mContext;
	
	private TextView lastPlayTimeTextView;

	public VideoControllView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public VideoControllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public VideoControllView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}
	
	private void initView() {
		
		// Creating this view with a context that is not an Activity fails here with a
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int hight = dm.heightPixels;
		
		// Fills this view; the progress view and the texts go inside it, while the icons are added
		// directly to this view.
		bottomLayout = new RelativeLayout(getContext());
		LayoutParams buttomLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		buttomLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		buttomLayoutParams.addRule(CENTER_HORIZONTAL);
		addView(bottomLayout, buttomLayoutParams);
		
		playBtn = new ImageView(getContext());
		playBtn.setImageResource(R.drawable.video_icon_stop);
		LayoutParams playBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		playBtnParams.addRule(ALIGN_PARENT_BOTTOM);
		playBtnParams.addRule(CENTER_HORIZONTAL);
		// All three icons use the same rules and margin, so they overlap exactly.
		playBtnParams.bottomMargin = 180;
		addView(playBtn, playBtnParams);
		
		speedForwardBtn = new ImageView(getContext());
		speedForwardBtn.setImageResource(R.drawable.video_forward);
		// The seek icons start hidden, so only the play icon shows at first.
		speedForwardBtn.setVisibility(View.INVISIBLE);
		LayoutParams speedForwardBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		speedForwardBtnParams.addRule(ALIGN_PARENT_BOTTOM);
		speedForwardBtnParams.addRule(CENTER_HORIZONTAL);
		speedForwardBtnParams.bottomMargin = 180;
		addView(speedForwardBtn, speedForwardBtnParams);
		
		speedBackwardBtn = new ImageView(getContext());
		speedBackwardBtn.setImageResource(R.drawable.video_back);
		speedBackwardBtn.setVisibility(View.INVISIBLE);
		LayoutParams speedBackwardBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		speedBackwardBtnParams.addRule(ALIGN_PARENT_BOTTOM);
		speedBackwardBtnParams.addRule(CENTER_HORIZONTAL);
		speedBackwardBtnParams.bottomMargin = 180;
		addView(speedBackwardBtn, speedBackwardBtnParams);
		
		progressView = new ProgressView(getContext());
		LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(CENTER_HORIZONTAL);
		progressParams.addRule(ALIGN_PARENT_BOTTOM);
		progressView.setBackgroundResource(R.drawable.video_control_bg);
		// Full width and bottom-aligned; the drawn lines use fixed pixel coordinates whatever this
		// width is.
		bottomLayout.addView(progressView, progressParams);
		
		
		titleTextView = new TextView(getContext());
		titleTextView.setSingleLine(true);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(40);
		LayoutParams titleTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.addRule(CENTER_HORIZONTAL);
		titleTextParams.addRule(ALIGN_PARENT_BOTTOM);
		titleTextParams.bottomMargin = 130;
		bottomLayout.addView(titleTextView, titleTextParams);
		
		timeTextView = new TextView(getContext());
		timeTextView.setSingleLine(true);
		timeTextView.setTextColor(Color.WHITE);
		timeTextView.setTextSize(35);
		LayoutParams timeTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeTextParams.addRule(CENTER_HORIZONTAL);
		timeTextParams.addRule(ALIGN_PARENT_BOTTOM);
		timeTextParams.bottomMargin = 50;
		bottomLayout.addView(timeTextView, timeTextParams);
		
		
		lastPlayTimeTextView = new TextView(getContext());
		lastPlayTimeTextView.setSingleLine(true);
		// Hidden until a caller shows it through getLastPlayTimeTextView.
		lastPlayTimeTextView.setVisibility(View.INVISIBLE);
		lastPlayTimeTextView.setTextColor(Color.WHITE);
		lastPlayTimeTextView.setTextSize(25);
		LayoutParams lastPlayTimeTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lastPlayTimeTextViewParams.addRule(CENTER_HORIZONTAL);
		lastPlayTimeTextViewParams.addRule(ALIGN_PARENT_BOTTOM);
		lastPlayTimeTextViewParams.bottomMargin = 10;
		bottomLayout.addView(lastPlayTimeTextView, lastPlayTimeTextViewParams);
	}
	
	public void setLastPlayTime(int time) {
		
	}
	
	/**
	 * Percent 0..100; ProgressView ignores values outside that range.
	 */
	public void setProgress(float progress) {
		progressView.setProgress(progress);
	}
	
	public float getProgress() {
		return progressView.getProgress();
	}
	
	/**
	 * Turns ms into hours, minutes and seconds, so 3,725,000 ms is 3725 s and gives "01 : 02 :
	 * 05". Hours do not wrap, so 100 h prints as 100.
	 */
	private String getTime(int time) {
		StringBuffer strBuff = new StringBuffer();
		int timeNum = time / 1000;
		int secondVal = timeNum % 60;
		int minuteVal = timeNum / 60 % 60;
		int hourVal = timeNum / 3600;
		strBuff.append(unitConversion(hourVal)).append(" : ").append(unitConversion(minuteVal)).append(" : ").append(unitConversion(secondVal));
		return strBuff.toString();
	}
	
	private  String unitConversion(int unit) {
		// Pads 0..9 with a leading zero; larger values print unchanged.
		return unit < 10 ? "0" + unit : "" + unit;
	}
	
	public void setTimeValue(int currentTime, int totalTime) {
		String currentValue = getTime(currentTime);
		String totalTiemValue = getTime(totalTime);
		// For example, 65,000 and 3,725,000 show "00 : 01 : 05  /  01 : 02 : 05".
		timeTextView.setText(currentValue + "  /  " + totalTiemValue);
	}
	
	public void setTitle(String title) {
		titleTextView.setText(title);
	}
	
	/**
	 * Both pause and play hide the seek icons and show playBtn again.
	 */
	public void pause() {
		speedForwardBtn.setVisibility(View.INVISIBLE);
		speedBackwardBtn.setVisibility(View.INVISIBLE);
		playBtn.setVisibility(View.VISIBLE);
	}
	
	public void play() {
		speedForwardBtn.setVisibility(View.INVISIBLE);
		speedBackwardBtn.setVisibility(View.INVISIBLE);
		playBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the play icon and shows the forward one; the backward icon keeps its state until pause
	 * or play resets both.
	 */
	public void speedForward() {
		playBtn.setVisibility(View.INVISIBLE);
		speedForwardBtn.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Does the same as speedForward, with the backward icon.
	 */
	public void speedBackward() {
		playBtn.setVisibility(View.INVISIBLE);
		speedBackwardBtn.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Returned so the caller can set its text and visibility; it starts INVISIBLE.
	 */
	public TextView getLastPlayTimeTextView() {
		return lastPlayTimeTextView;
	}

}
