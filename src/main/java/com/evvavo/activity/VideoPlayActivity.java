/*
 * Plays one video full screen from a path passed in the intent, with a looping background track
 * held in the shared static Media.alermMediaPlayer. Once the video is prepared, the total time is
 * shown, the video starts and the track is created. A runnable then checks every second so the
 * track plays only while the video does. Lifecycle methods pause and restart both players, and
 * destroy releases the track. Volume keys or audioClick open a dialog that sets the system volume
 * plus separate video and music levels, which are kept in fields across openings.
 */
package com.evvavo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.media.Media;
import com.evvavo.view.FullScreenVideoView;
import com.evvavo.view.WRYH_TextView;

public class VideoPlayActivity extends Activity {
	private MediaController mediaController = null;
	private WRYH_TextView titleTextView;
	private WRYH_TextView totalTimeTextView;
	private FullScreenVideoView mVideoView = null;
	private String videoTitle; // 视频标题
	private String videoPath = ""; // 视频路径
	private String videoTotalTime; // 视频总时长
	/**
	 * Set only in onPrepared, so it is null until the video is prepared; the volume listeners
	 * check for that.
	 */
	private MediaPlayer videoMediaPlayer = null;
	/**
	 * Keeps the background track in step with the video: it starts the track when the video plays
	 * and pauses it when the video doesn't, for example after a pause from the media controller.
	 * It reposts itself every 1000 ms until onDestroy removes it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mVideoView.isPlaying()) {
				if (Media.alermMediaPlayer != null
						&& !Media.alermMediaPlayer.isPlaying()) {
					Media.alermMediaPlayer.start();
				}
			} else {
				if (Media.alermMediaPlayer != null
						&& Media.alermMediaPlayer.isPlaying()) {
					Media.alermMediaPlayer.pause();
				}
			}
			handler.postDelayed(runnable, 1000);
		}
	};

	/**
	 * Message 1 opens the volume dialog on the main thread, whether it comes from a key, a click
	 * or audioClick.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				audioDialog();
				break;
			}
			super.handleMessage(msg);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 保持屏幕常亮
		 */
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before any content is set, so the window setup comes
		// before setContentView.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.video_play);
		findViews();

	}

	AudioManager mAudioManager = null;

	private void findViews() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		titleTextView = (WRYH_TextView) findViewById(R.id.video_layout_title);
		totalTimeTextView = (WRYH_TextView) findViewById(R.id.video_layout_totalTime);
		mVideoView = (FullScreenVideoView) findViewById(R.id.videoView1);
		// The three extras are read as strings; an empty playTime means the total time is taken
		// from the player once it is prepared.
		videoTitle = this.getIntent().getExtras().getString("videoTitle");
		videoTotalTime = this.getIntent().getExtras().getString("playTime");
		videoPath = this.getIntent().getExtras().getString("videoPath");
		mediaController = new MediaController(this);
		mVideoView.setMediaController(mediaController);
		mVideoView.setVideoPath(videoPath);
		mVideoView.requestFocus();
		titleTextView.setText(videoTitle);


		// Runs when the player is ready; the track is started here, so music never plays before
		// the video can.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoMediaPlayer = mp;
				// A non-empty playTime extra is shown as given; an empty one is replaced by the
				// player's duration, e.g. 125000 ms shows as 2分5秒.
				if (videoTotalTime.equals("")) {
					videoTotalTime = getMusicTime(mp.getDuration());
					totalTimeTextView.setText(videoTotalTime);
				} else {
					totalTimeTextView.setText(videoTotalTime);
				}
				mVideoView.start();
				playBgMusic();
			}
		});

		mVideoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// 当遇到错误时触发Dialog.
				new Builder(VideoPlayActivity.this).setTitle("该视频无法播放!")
						.setNegativeButton("确定", null).show();
				return true;
			}
		});

		
	}

	/**
	 * Always posts message 1, so unlike the volume keys it opens a dialog even if one is already
	 * showing.
	 */
	public void audioClick(View view) {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Only prints an empty line when a finger lifts; every touch still goes to the default
	 * handling.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			System.out.println("");

		}
		return super.onTouchEvent(event);
	};

	/**
	 * 将时间毫秒数转为时间字符串
	 */
	private static String getMusicTime(int playTime) {
		String songTime;
		// Integer division drops leftover milliseconds: 125999 ms gives 125 s, then 2分5秒; seconds
		// are not zero-padded.
		int seconds = playTime / 1000;
		songTime = (seconds / 60) + "分" + (seconds % 60) + "秒";
		return songTime;
	}

	@Override
	protected void onPause() {
		// Both players are paused while the screen is hidden; onResume starts them again.
		MobclickAgent.onPause(this);
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
		}
		if (Media.alermMediaPlayer != null) {
			if (Media.alermMediaPlayer.isPlaying()) {
				Media.alermMediaPlayer.pause();
			}

		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);

		// Also runs right after onCreate, before the video has been prepared.
		if (mVideoView != null && !mVideoView.isPlaying()) {
			mVideoView.start();
		}
		if (Media.alermMediaPlayer != null) {
			if (!Media.alermMediaPlayer.isPlaying()) {
				Media.alermMediaPlayer.start();
			}
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The poller is removed first, so it cannot restart the track that is released below.
		handler.removeCallbacks(runnable);
		if (Media.alermMediaPlayer != null) {
			Media.alermMediaPlayer.stop();
			Media.alermMediaPlayer.reset();
			Media.alermMediaPlayer.release();
			// Nulling the shared field makes every null check on it treat the track as gone.
			Media.alermMediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 背景音乐
	 */

	private void playBgMusic() {
		try {
			// A video prepared again (its surface made anew) comes here again: the earlier music
			// player is released, so two tracks never play at once.
			if (Media.alermMediaPlayer != null) {
				Media.alermMediaPlayer.release();
			}
			// MediaPlayer.create 返回的播放器已处于准备好的状态
			Media.alermMediaPlayer = MediaPlayer.create(this, R.raw.lianxi_bg);
			Media.alermMediaPlayer.setLooping(true);
			Media.alermMediaPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {

				}
			});

		} catch (Exception e) {

		}
		// If creating the player failed (null), the video plays without music.
		if (Media.alermMediaPlayer != null) {
			Media.alermMediaPlayer.start();
		}
		// The poller's first check comes 500 ms after the track starts.
		handler.postDelayed(runnable, 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume down and volume up are consumed by returning true, so the volume keys open
		// the dialog instead of changing the system volume; other keys go to the default handling.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			// dialog is non-null while a dialog built here has not been cancelled, so repeated
			// presses don't stack dialogs.
			if(dialog == null){
				handler.sendEmptyMessage(1);
			}
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if(dialog == null){
				handler.sendEmptyMessage(1);
			}
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}
	
	/**
	 * Builder of the open volume dialog, or null; it is cleared only in its cancel listener.
	 */
	AlertDialog.Builder dialog;
	/**
	 * Mute flags and the 0–10 levels live in fields, so a reopened dialog shows the earlier
	 * settings; -1 means not yet set.
	 */
	private boolean isMusicClose = false;
	private boolean isVideoClose = false;
	private int musicProgress = -1;
	private int videoProgress = -1;
	
	private void audioDialog() {
		dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		View view = getLayoutInflater().inflate(R.layout.volume_item, null);
		final SeekBar totalBar = (SeekBar) view.findViewById(R.id.total_seekBar1);
		final SeekBar videoBar = (SeekBar) view.findViewById(R.id.video_seekBar);
		final SeekBar musicBar = (SeekBar) view.findViewById(R.id.music_seekBar);
		CheckBox videoBox = (CheckBox) view.findViewById(R.id.video_checkBox);
		CheckBox musicBox = (CheckBox) view.findViewById(R.id.music_checkBox);
		/**
		 * 当前最大音量
		 */
		int currentMaxValume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		totalBar.setMax(currentMaxValume);
		/**
		 * 当前音量
		 */
		int currentValume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Progress is set before the listeners are attached, so opening the dialog changes no
		// volume.
		totalBar.setProgress(currentValume);
		
		
		// On the first opening both levels default to full, 10 of 10.
		if(musicProgress == -1){
			musicProgress = 10;
		}
		
		if(videoProgress == -1){
			videoProgress = 10;
		}
		
		videoBar.setMax(10);
		videoBar.setProgress(videoProgress);
		musicBar.setMax(10);
		musicBar.setProgress(musicProgress);
		
		totalBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Dragging changes the system music-stream volume itself, between 0 and the
				// stream's maximum.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.ADJUST_SAME);
			}
		});

		videoBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Bar steps 0–10 map to player volume 0.0–1.0, e.g. progress 7 gives 0.7 on both
				// channels.
				float pr = (float)progress /(float) 10;
				Log.d("eee", pr + "??");
				videoProgress = progress;
				// Until the video is prepared there is no player; the bar keeps its value.
				if(videoMediaPlayer != null){
					videoMediaPlayer.setVolume(pr, pr);
				}

			}
		});

		musicBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float pr = (float)progress /(float) 10;
				musicProgress = progress;
				Log.d("eee", pr + "");
				// No music player before the video is prepared, or when creating it failed.
				if(Media.alermMediaPlayer != null){
					Media.alermMediaPlayer.setVolume(pr, pr);
				}

			}
		});
		

		videoBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking restores the volume from the bar. Unchecking mutes the player to 0 and
				// disables the bar, which keeps its stored level for later.
				if(isChecked){
					isVideoClose = false;
					videoBar.setEnabled(true);
					float pr = (float)videoBar.getProgress() /(float) 10;
					if(videoMediaPlayer != null){
						videoMediaPlayer.setVolume(pr, pr);
					}
				}else{
					isVideoClose = true;
					if(videoMediaPlayer != null){
						videoMediaPlayer.setVolume(0,0);
					}
					videoBar.setEnabled(false);
				}
			}
		});

		musicBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isMusicClose = false;
					musicBar.setEnabled(true);
					float pr = (float)musicBar.getProgress() /(float) 10;
					if(Media.alermMediaPlayer != null){
						Media.alermMediaPlayer.setVolume(pr, pr);
					}
				}else{
					isMusicClose = true;
					if(Media.alermMediaPlayer != null){
						Media.alermMediaPlayer.setVolume(0, 0);
					}
					musicBar.setEnabled(false);
				}

			}
		});
		
		// These are set after the listeners, so a change of state runs them and disables the bar
		// again on reopening.
		if(isMusicClose){
			musicBox.setChecked(false);
		}
		
		if(isVideoClose){
			videoBox.setChecked(false);
		}
		// Cancelling frees the dialog field, which lets the volume keys open a new dialog.
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				VideoPlayActivity.this.dialog = null;
				Log.d("eee", "空了");
			}
		});
		
		dialog.setView(view);
		dialog.show();
		
	}

}
