/*
 * Keeps a shared alarm MediaPlayer slot and sets the music stream volume only while it is at or
 * below a threshold.
 */
package com.evvavo.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class Media {
	public static MediaPlayer alermMediaPlayer = null;// 旋律闹铃播放
	public static final int AUDIO_MUSIC_SIZE = 11;
	/**
	 * 当前音乐音量不超过10时，将其设为指定大小
	 */
	public static void setAudioSize(int size, Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 获取当前音量的大小
		int mNowVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// AUDIO_MUSIC_SIZE - 1 is 10: a current volume of 10 is set to size, while 11 is left
		// unchanged.
		if (mNowVolume <= AUDIO_MUSIC_SIZE - 1) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, size, 0);
		}
		
	}
}
