/*
 * Handles alarm broadcasts. It records the reminder by broadcasting "save_remind_record" and
 * writing RemindHistory to the database, then shows a system-alert dialog whose text depends on
 * the type, strategy and title extras. Showing the dialog cancels the alarm registered for the
 * same id and posts a message to the receiver's Handler, which starts a looping sound in the
 * shared Media.alermMediaPlayer. The dialog button stops that sound and opens WelcomeActivity when
 * another app is in front. The context is kept statically so the Handler can use it after
 * onReceive returns.
 */
package com.evvavo.broadcast;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.evvavo.activity.R;
import com.evvavo.activity.WelcomeActivity;
import com.evvavo.db.DBManage;
import com.evvavo.media.Media;
import com.evvavo.util.ToolsUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 接收闹钟推送广播
 * 
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Overwritten on every broadcast; the Handler reads it to create the player and set the audio.
	 */
	private static Context context;
	/**
	 * Held so the button listener can dismiss it.
	 */
	private AlertDialog dialog;
	private DBManage dbManage = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		AlarmReceiver.context = context;
		dbManage = new DBManage(context);
		Intent record = new Intent("save_remind_record");
		record.putExtra("id", intent.getExtras().getString("studyChildId"));
		context.sendBroadcast(record);
		dbManage.insertRemindHistory("RemindHistory", intent.getExtras()
				.getString("studyChildId"));
		String type = intent.getExtras().getString("type");
		String title = intent.getExtras().getString("title");
		Log.d("eee", "type:" + type);
		Log.d("eee", "title:" + title);
		// timeQuantum is always passed as null here.
		showAlertDialog(context, intent.getExtras().getString("studyListName"),
					intent.getExtras().getString("remindTime"), null, type,
					title, intent.getExtras().getString("strategy"), intent
							.getExtras().getString("studyChildId"));
	}

	private void showAlertDialog(final Context context, String classifName,
			final String time, final String timeQuantum, String type,
			String title, String strategy, String id) {
		// The screen is woken and the keyguard opened before message 1 starts the alarm sound.
		ToolsUtils.screenRelease(context);
		ToolsUtils.keybuardOpen(context);
		ToolsUtils.releaseScreen();
		handler.sendEmptyMessage(1);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setIcon(R.drawable.alarm_icon);
		// The id becomes the request code, so cancel removes an alarm whose PendingIntent matches
		// this receiver class and that code.
		if (id != null) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(context,
					Integer.valueOf(id), intent, 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
		Log.d("eee", "classifName:" + classifName);
		Log.d("eee", "id:" + id);
		Log.d("eee", "time:" + time);
		Log.d("eee", "strategy:" + strategy);

		// No type gives a generic reminder with the current time. With "plan", strategy "1小时"
		// selects the one-hour text and any other value selects 15 minutes. Other types pick the
		// message by title, and an unknown title gets the water reminder.
		if (type == null) {
			Log.d("ddd", "是空的哟");
			builder.setTitle(context.getString(R.string.yagaRemind));
			builder.setMessage(getNowTime(new Date())
					+ ",你的计划马上要开始了哦");
		} else {
			Log.d("ddd", "不是空的哟" + type);
			if (type.equals("plan")) {
				builder.setTitle(context.getString(R.string.yagaRemind));
				if (strategy.equals("1小时")) {
					builder.setMessage(getNowTime(new Date())
							+ ",你的计划还有1小时开始了哦");
				} else {
					builder.setMessage(getNowTime(new Date())
							+ ",你的计划还有15分钟开始了哦");
				}
			} else {
				builder.setTitle(title);
				if (title.equals("用瑜伽唤醒我")) {
					builder.setMessage(time + "\t小爱喊你起床啦！");
				} else if (title.equals("日常锻炼提醒")) {
					builder.setMessage(time + "\t坚持锻炼是一种美德!");
				} else if (title.equals("护肤提醒")) {
					builder.setMessage(time + "\t让皮肤再嫩一些！");
				} else {
					builder.setMessage(time + "\t记得喝水哦！");
				}
			}
		}
		builder.setPositiveButton(context.getString(R.string.determine),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dia, int which) {
						dialog.dismiss();
						// The player is stopped and released only when it is still playing.
						if (Media.alermMediaPlayer != null
								&& Media.alermMediaPlayer.isPlaying()) {
							Media.alermMediaPlayer.stop();
							Media.alermMediaPlayer.release();
							Media.alermMediaPlayer = null;
						}
						if (isApplicationBroughtToBackground(context)) {
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(context, WelcomeActivity.class);
							context.startActivity(intent);

						}
					}
				});
		dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// A system-alert window type lets the dialog appear from a receiver context, which has no
		// activity window.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();

	}

	/**
	 * Checks only the top activity of the most recent task: it returns true when that activity
	 * belongs to another package, and false when the list is empty.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		if (!tasks.isEmpty()) {

			ComponentName topActivity = tasks.get(0).topActivity;

			if (!topActivity.getPackageName().equals(context.getPackageName())) {

				return true;

			}

		}

		return false;

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Queuing message 2 before starting the sound means it is handled right after this
				// case finishes.
				handler.sendEmptyMessage(2);
				if (Media.alermMediaPlayer != null
						&& Media.alermMediaPlayer.isPlaying()) {
					Media.alermMediaPlayer.stop();
					Media.alermMediaPlayer.release();
					Media.alermMediaPlayer = null;
				}
				if (Media.alermMediaPlayer != null) {
					Media.alermMediaPlayer.release();
				}
				// Any player before, playing or not, is released first so only one alarm sound loops.
				Media.alermMediaPlayer = MediaPlayer.create(context,
						R.raw.yoga_music);
				// Looping keeps the sound going until the dialog button stops it.
				Media.alermMediaPlayer.setLooping(true);
				try {
					Media.alermMediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Media.alermMediaPlayer.start();
				break;
			case 2:
				// Runs right after case 1, which always queues it.
				Media.setAudioSize(11, context);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private String getNowTime(Date date) {
		// Formats the current time, for example 07:05 becomes "07点05分啦".
		SimpleDateFormat df = new SimpleDateFormat("HH点mm分啦");
		return df.format(date);
	}
}
