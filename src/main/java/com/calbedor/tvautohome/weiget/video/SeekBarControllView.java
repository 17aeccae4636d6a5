/*
 * Player controls overlay for a VideoView, driven by one main-thread Handler that multiplexes
 * timed messages. setVideoView must be called first; it starts a loop in which UPDATE_PROGRESS
 * refreshes the seek bar and time labels every second, while HIDDEN_PROGRESS hides the progress
 * area after two seconds. Fast-forward and fast-backward collect a target in seekTo and delay the
 * real seek by 400 ms through MSG_SEEK, so quick repeated presses merge into one seek with a
 * growing step. Volume calls map the system stream volume to an index 0..10 through volumeLevels
 * and show it on a VideoVolumeView, which MSG_VOLUME later hides.
 */
package com.calbedor.tvautohome.weiget.video;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.calbedor.tvautohome.R;
import com.calbedor.tvautohome.exception.ServiceException;
import com.calbedor.tvautohome.utils.StringUtils;

public class SeekBarControllView extends RelativeLayout {
	protected static final int SEEK_DELAY_TIME = 400;
	private static final int UPDATE_PROGRESS = 1;
	private static final int MSG_SEEK = 2;
	private static final int MSG_VOLUME = 3;
	private static final int HIDDEN_PROGRESS = 4;
	private static final int HIDDEN_LAST_TIME = 5;
	private static final int START_UPDATE_WIDGET = 0;
	private static final int UPDATE_PROGRESS_TIME = 1000;
	private static final int UPDATE_SHOW_TIME = 2000;

	private static final int SEEK_STEP_MAX = 180000; // 每次seek的步长，单位ms
	private static final int SEEK_STEP_MIN = 5000; // 每次seek的步长，单位ms

	private TextView totalTime;
	private TextView durationTime;
	private SeekBar seekbar_widget;

	private ImageView player_controll;
	private RelativeLayout container_progress;
	private TextView video_last_play_time;

	/**
	 * Duration cached by updateProgress; it is 0 until the first successful update.
	 */
	private int durationPosition;
	/**
	 * Seek presses since the last executed MSG_SEEK; getSeekStep uses it to enlarge the step.
	 */
	private int mutiSeekNum = 0;
	/**
	 * Pending seek target in ms, or -1 when none is pending; repeated presses add to it rather
	 * than to the playing position.
	 */
	private int seekTo = -1;
	private VideoView mVideo;

	// 音量部分
	private AudioManager mAudioManager;
	private int maxVolume;
	private VideoVolumeView volume_view;
	private int currentVolume;
	/**
	 * Maps a volume index 0..10 to a system stream volume; index 4 gives 2 and index 10 gives 7.
	 */
	private int[] volumeLevels = {0, 0, 1, 1, 2, 2, 3, 4, 5, 6, 7};
	private int indexOfVolume;
	/**
	 * System volume saved by sysSoundOff, or -1 when nothing is saved.
	 */
	private int offSoundIdex = -1;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_UPDATE_WIDGET:
					startUpdateWidget();
					break;
				case UPDATE_PROGRESS:
					updateProgress(-1);
					break;
				case MSG_SEEK:
					int timeOfVideo = mVideo.getDuration();
					// Runs 400 ms after the last seek press. The target is capped at the duration,
					// and a target below 5 ms ends at position 1.
					if (seekTo != 0 && timeOfVideo != 0) {
						seekTo = seekTo < timeOfVideo ? seekTo : timeOfVideo;
						mVideo.seekTo(seekTo);
						Log.d("seek player", "last2 : " + seekTo);
					}
					if (seekTo < 5) {
						mVideo.seekTo(1);
					}
					// Clearing the target and the press count makes the next press start from the
					// real position with the smallest step.
					seekTo = -1;
					mutiSeekNum = 0;
					mHandler.removeMessages(HIDDEN_PROGRESS);
					showProgressWidget();
					// While paused the bar stays visible; while playing it hides after 2 s.
					if (mVideo.isPlaying()) {
						mHandler.sendEmptyMessageDelayed(HIDDEN_PROGRESS, UPDATE_SHOW_TIME);
						hiddenVolumeWidget();
					}
					break;
				case MSG_VOLUME:
					hiddenVolumeWidget();
					break;
				case HIDDEN_PROGRESS:
					hiddenProgressWidget();
					break;
				case HIDDEN_LAST_TIME:
					video_last_play_time.setVisibility(View.INVISIBLE);
					break;
			}
		}

	};

	public SeekBarControllView(Context context) {
		super(context);
		init();
	}

	public SeekBarControllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekBarControllView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the layout with no parent and adds it as the only child, then binds the views and
	 * reads the volume.
	 */
	private void init() {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.player_controll_widget, null);
		addView(view);
		initView(view);
	}

	private void initView(View view) {
		player_controll = view.findViewById(R.id.player_controll);
		seekbar_widget = view.findViewById(R.id.seekbar_widget);
		durationTime = view.findViewById(R.id.duration_time);
		totalTime = view.findViewById(R.id.total_time);
		video_last_play_time = view.findViewById(R.id.video_last_play_time);
		volume_view = view.findViewById(R.id.volume_view);
		container_progress = view.findViewById(R.id.container_progress);

		initVolume();
	}

	/**
	 * Schedules the first progress refresh in 1 s and the first hide in 2 s.
	 */
	private void startUpdateWidget() {
		mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_PROGRESS_TIME);
		mHandler.sendEmptyMessageDelayed(HIDDEN_PROGRESS, UPDATE_SHOW_TIME);
	}

	private void initVolume() {
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		// The index divided by 10 is the level shown, so volume 2 gives index 4 and a level of
		// 0.4.
		indexOfVolume = (int) getVolumeIndex(currentVolume);
		volume_view.setVolume(indexOfVolume * 1.0f / 10);
		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, currentVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
	}

	/**
	 * Returns the first index whose table entry equals the volume after capping it at maxVolume;
	 * volume 1 gives 2 and 7 gives 10, while a value missing from the table gives 0.
	 */
	private float getVolumeIndex(int realVolume) {
		if (realVolume > maxVolume) {
			realVolume = maxVolume;
		}
		for (int i = 0; i < volumeLevels.length; i++) {
			if (realVolume == volumeLevels[i]) {
				return i * 1.0f;
			}
		}
		return 0;
	}

	public void setVideoView(VideoView videoView) {
		mVideo = videoView;
		startUpdateWidget();
	}

	/**
	 * Throws ServiceException before setVideoView. Removing HIDDEN_PROGRESS keeps the bar shown
	 * while paused.
	 */
	public void pause() throws ServiceException {
		checkMediaPlayer();
		if (mVideo.isPlaying()) {
			mVideo.pause();
		}
		player_controll.setImageResource(R.drawable.video_icon_stop);
		player_controll.setVisibility(View.VISIBLE);
		showProgressWidget();
		mHandler.removeMessages(HIDDEN_PROGRESS);
	}

	public void play() throws ServiceException {
		try {
			// Blocks the calling thread for 500 ms before resuming.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		player_controll.setVisibility(View.GONE);
		checkMediaPlayer();
		if (!mVideo.isPlaying()) {
			mVideo.start();
		}
		showProgressWidget();
		// Restarts the refresh loop; updateProgress clears duplicate messages, so a loop that is
		// already running is not doubled.
		mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_PROGRESS_TIME);
		mHandler.removeMessages(HIDDEN_PROGRESS);
		mHandler.sendEmptyMessageDelayed(HIDDEN_PROGRESS, UPDATE_SHOW_TIME);
	}

	public void fastForwardVideo() throws ServiceException {
		checkMediaPlayer();
		// Starts from a pending target if one exists, so each press moves another step beyond the
		// last one.
		int timeOfVideo = seekTo == -1 ? mVideo.getCurrentPosition() : seekTo;
		timeOfVideo += getSeekStep();
		// When the step would pass the end, the seek goes to 1 s before the end.
		if (timeOfVideo > mVideo.getDuration()) {
			timeOfVideo = mVideo.getDuration() - 1000;
		} else {
			Log.w("seek", "-----" + timeOfVideo);
		}
		delaySeekTo(timeOfVideo);
		player_controll.setImageResource(R.drawable.video_forward);
		player_controll.setVisibility(View.VISIBLE);
	}

	public void fastBackwardVideo() throws ServiceException {
		checkMediaPlayer();
		if (mVideo.isPlaying()) {
		}
		int timeOfVideo = seekTo == -1 ? mVideo.getCurrentPosition() : seekTo;
		timeOfVideo -= getSeekStep();
		// Stepping past the start lands on 1 ms.
		timeOfVideo = timeOfVideo <= 0 ? 1 : timeOfVideo;
		delaySeekTo(timeOfVideo);
		player_controll.setImageResource(R.drawable.video_back);
		player_controll.setVisibility(View.VISIBLE);
	}

	public void upVolume() {
		// upVolume and downVolume change the music stream through the system volume UI, apart from
		// the table-based system stream volume used by addVolume.
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	public void downVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	}

	public void addVolume() {
		// Clamped to 0..10 so that volumeLevels[indexOfVolume] stays in bounds.
		indexOfVolume += 1;
		if (indexOfVolume < 0) {
			indexOfVolume = 0;
		}
		if (indexOfVolume > 10) {
			indexOfVolume = 10;
		}
		// Index 7 gives 0.7 on the view and a system volume of volumeLevels[7] = 4.
		float volumeToUser = indexOfVolume * 1.0f / 10;
		if (volumeToUser > 1 || volumeToUser < 0) {
			volume_view.setVolume(Math.round(volumeToUser));
		} else {
			volume_view.setVolume(volumeToUser);
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumeLevels[indexOfVolume], AudioManager.FLAG_ALLOW_RINGER_MODES);
		// MSG_VOLUME hides the volume view 2 s after the last change.
		mHandler.removeMessages(MSG_VOLUME);
		mHandler.sendEmptyMessageDelayed(MSG_VOLUME, UPDATE_SHOW_TIME);
	}

	public ImageView getControllerIcon() {
		return player_controll;
	}

	public void sysSoundOff() {
		// Saves and zeroes the system stream volume; ADJUST_SAME on the music stream shows the
		// system volume UI without changing its level.
		offSoundIdex = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	}

	public void sysSoundNo() {
		// Restores only a saved level, then clears it so a second call does nothing.
		if (offSoundIdex != -1) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, offSoundIdex, AudioManager.FLAG_ALLOW_RINGER_MODES);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
		}
		offSoundIdex = -1;
	}

	public void setVideoLiastWidgetShow(boolean isShow) {
		if (isShow) {
			video_last_play_time.setVisibility(View.VISIBLE);
		} else {
			video_last_play_time.setVisibility(View.INVISIBLE);
		}
	}

	// 快进指定时长
	public void playerFastForWardTime(int time) {
		// Unlike fastForwardVideo, this seeks at once without the 400 ms merge, and it keeps the
		// bar visible for 2 s more.
		actionDown();
		int timeOfVideo = mVideo.getCurrentPosition();
		timeOfVideo += time;
		if (timeOfVideo >= mVideo.getDuration()) {
			mVideo.seekTo(mVideo.getDuration() - 1000);
		} else {
			mVideo.seekTo(timeOfVideo);
		}
	}

	// 快退指定时长
	public void playerFastBackWardTime(int time) {
		actionDown();
		int timeOfVideo = mVideo.getCurrentPosition();
		timeOfVideo -= time;
		// A time of 0 or below seeks to 1 ms.
		if (timeOfVideo <= 0) {
			mVideo.seekTo(1);
		} else {
			mVideo.seekTo(timeOfVideo);
		}
	}

	public void playerSeekTime(int time) {
		actionDown();
		Log.w("tester", "444444");
		int timeOfVideo = mVideo.getDuration();
		// Absolute seek in ms; a time at or past the end seeks to 1 s before the end.
		if (time >= timeOfVideo) {
			mVideo.seekTo(timeOfVideo - 1000);
		} else {
			mVideo.seekTo(time);
		}
	}

	/**
	 * Shows the progress area and restarts its 2 s hide timer.
	 */
	private void actionDown() {
		showProgressWidget();
		mHandler.removeMessages(HIDDEN_PROGRESS);
		mHandler.sendEmptyMessageDelayed(HIDDEN_PROGRESS, UPDATE_SHOW_TIME);
	}

	private void hiddenVolumeWidget() {
		if (volume_view.getVisibility() != View.INVISIBLE) {
			volume_view.setVisibility(View.INVISIBLE);
		}
	}

	private void hiddenProgressWidget() {
		if (container_progress.getVisibility() != View.INVISIBLE) {
			container_progress.setVisibility(View.INVISIBLE);
		}
	}

	private void showProgressWidget() {
		if (container_progress.getVisibility() != View.VISIBLE) {
			container_progress.setVisibility(View.VISIBLE);
		}
	}

	private void updateProgress(int progress) {
		// Removing the queued refresh first keeps only one UPDATE_PROGRESS pending, however often
		// this is called.
		mHandler.removeMessages(UPDATE_PROGRESS);
		try {
			durationPosition = mVideo.getDuration();
			if (seekbar_widget.getMax() != durationPosition) {
				seekbar_widget.setMax(durationPosition);
			}
			// A negative argument reads the player position; delaySeekTo passes its target, so the
			// bar previews the seek before it happens.
			int currentPosition = progress < 0 ? mVideo.getCurrentPosition() : progress;
			// 更新进度
			seekbar_widget.setProgress(currentPosition);
			durationTime.setText(StringUtils.formatTimeStr(currentPosition / 1000));
			totalTime.setText(StringUtils.formatTimeStr(durationPosition / 1000));
			mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, UPDATE_PROGRESS_TIME);
		} catch (Exception e) {
			Log.d("seek player", "Mediaplayer Exception is : " + e.getMessage());
		}
	}

	public int getDuration() {
		return durationPosition;
	}

	/**
	 * Drops every pending message, which stops the refresh loop and any pending seek or hide.
	 */
	public void removeMessage() {
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Each call replaces the pending MSG_SEEK, so only the last target is sought, 400 ms after the
	 * last press.
	 */
	private void delaySeekTo(int timeOfVideo) {
		showProgressWidget();
		mutiSeekNum++;
		seekTo = timeOfVideo;
		mHandler.removeMessages(MSG_SEEK);
		mHandler.sendEmptyMessageDelayed(MSG_SEEK, SEEK_DELAY_TIME);
		updateProgress(timeOfVideo);
	}

	@SuppressWarnings("unused")
	private String updateTimeWidget(int currentPosition, int durationPosition) {
		StringBuilder current = new StringBuilder();
		current.append(StringUtils.formatTimeStr(currentPosition / 1000));
		current.append(" / ");
		current.append(StringUtils.formatTimeStr(durationPosition / 1000));

		return current.toString();
	}

	protected int getSeekStep() {
		// The base step is 1% of the duration, doubled from the 6th press and tripled from the
		// 11th, then clamped to 5 s..180 s. A 60-minute video gives 36 s, 72 s and then 108 s; a
		// 2-minute video gives 5 s.
		int step = mVideo.getDuration() / 100;
		if (mutiSeekNum < 5) {
			step = step * 1;
		} else if (mutiSeekNum < 10) {
			step = step * 2;
		} else {
			step = step * 3;
		}
		if (step < SEEK_STEP_MIN) {
			step = SEEK_STEP_MIN;
		} else if (step > SEEK_STEP_MAX) {
			step = SEEK_STEP_MAX;
		} else {
			Log.d("seek player", "step : " + step);
		}
		return step;
	}

	/**
	 * Guards against calls made before setVideoView.
	 */
	private void checkMediaPlayer() throws ServiceException {
		if (mVideo == null) {
			throw new ServiceException("参数mediaPlayer为空..");
		}
	}

}
