/*
 * Schedules yoga reminder alarms and shows a looping-music alert when one is due. onStartCommand
 * opens the two database managers, registers a receiver for six actions and starts a timer that
 * checks the weekday every 8.5 seconds. When the weekday label changes, the timer broadcasts
 * "update_new_remind" to the service's own receiver, which clears the reminder history and
 * reschedules the day's reminders (listenerRemind) and the study-plan alarms (handler message 3).
 * Both kinds of alarm are AlarmManager broadcasts to AlarmReceiver, keyed by a numeric id used as
 * the PendingIntent request code. The timer thread, worker threads and main-thread handler share
 * curWeek, againWeek, mList and planList, and the alert shares Media.alermMediaPlayer.
 */
package com.evvavo.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

import com.evvavo.activity.R;
import com.evvavo.broadcast.AlarmReceiver;
import com.evvavo.db.DBManage;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.entity.AlarmRemind;
import com.evvavo.entity.StudyList;
import com.evvavo.media.Media;
import com.evvavo.util.ToolsUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class YogaService extends Service {

	private AlertDialog dialog;
	private PowerManager.WakeLock mWakeLock;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	private PowerManager mPowerManager;
	KeyguardManager mKeyguardManager;

	/**
	 * Today's rows from "RemindInfo", reloaded by newRemind at the start of each listenerRemind
	 * pass.
	 */
	private List<AlarmRemind> mList = null;
	/** 学习计划 */
	private List<StudyList> planList = null;
	private DBManage dbManage = null;
	private ExternalDBManage externalDBManage = null;
	/**
	 * 时间计时器
	 */
	private Timer remindTimer = null;
	/**
	 * 时间计时器监听时间间隔
	 */
	private static final int listenerPeriod = 1000 * 8 + 500;

	/**
	 * Weekday label from the timer's last tick; starting empty makes the first tick always
	 * broadcast "update_new_remind".
	 */
	private String againWeek = "";
	private String curWeek = "";
	/**
	 * Reused by handler case 3 for every plan's trigger time, so it is only touched on the
	 * handler's thread.
	 */
	private Calendar calendar;

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the service, so these
	 * cases run there while the receiver's worker threads only post messages.
	 */
	@SuppressWarnings("deprecation")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Case 1 expects a Bundle with the keys classifName, remindTile and timeQuantum; case
			// 2 shows the dialog with null text; case 3 schedules plan alarms.
			switch (msg.what) {
			case 1:

				Bundle bundle = msg.getData();
				String classifName = bundle.getString("classifName");
				String remindTile = bundle.getString("remindTile");
				String timeQuantum = bundle.getString("timeQuantum");

				// The player before, playing or not, is released before the new one replaces it.
				if (Media.alermMediaPlayer != null
						&& Media.alermMediaPlayer.isPlaying()) {
					Media.alermMediaPlayer.stop();
					Media.alermMediaPlayer.release();
					Media.alermMediaPlayer = null;
				}
				if (Media.alermMediaPlayer != null) {
					Media.alermMediaPlayer.release();
				}

				Media.alermMediaPlayer = MediaPlayer.create(YogaService.this,
						R.raw.yoga_music);
				Media.alermMediaPlayer.setLooping(true);
				try {
					Media.alermMediaPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Media.alermMediaPlayer.start();

				// remindTile goes in as the time argument, so it opens the dialog message.
				showAlertDialog(classifName, remindTile, timeQuantum);

				if (mWakeLock != null) {
					mWakeLock.release();
				}
				if (mKeyguardLock != null) {
					mKeyguardLock.reenableKeyguard();
				}
				break;
			case 2:
				showAlertDialog(null, null, null);
				break;
			case 3:

				// planList is replaced here and kept, so "update_alarm_remind" can later cancel
				// the alarms of exactly these plans.
				planList = externalDBManage.queryPlanCurrentRemind(null);
				calendar = Calendar.getInstance();
				if (planList != null && planList.size() > 0) {
					for (int i = 0; i < planList.size(); i++) {

						String weekStart = planList.get(i)
								.getAlarmList().get("weekStart");

						// weekStart must be a non-empty date string in yyyy-MM-dd form for
						// isRemindPlan; shorter values skip the plan.
						if (!weekStart.equals("") && weekStart.length() >= 2) {

							boolean isRemind = isRemindPlan(planList
									.get(i).getAlarmList().get("weekStart"));

							// 是否提醒
							if (isRemind) {

								String studyChildId = planList.get(i)
										.getAlarmList().get("studyChildId");
								boolean isRemindOver = dbManage
										.queryRemindHistory(studyChildId,
												"RemindHistory");
								String subtractTime;
								// Strategy "1小时" sets the alarm 60 minutes before remindTime, any
								// other value 15 minutes before; for remindTime "08:10" that gives
								// "07:10" or "07:55".
								if (planList.get(i).getAlarmList()
										.get("strategy").equals("1小时")) {
									subtractTime = formatAlarm(planList
											.get(i).getAlarmList()
											.get("remindTime"), 60);
								} else {
									subtractTime = formatAlarm(planList
											.get(i).getAlarmList()
											.get("remindTime"), 15);
								}

								// A plan is scheduled only if RemindHistory has no row for its
								// child id and the alarm time is not over a minute past: at 07:56
								// an alarm of "07:55" gives 60 s and is set, at 07:57 it gives 120
								// s and is skipped.
								if (!isRemindOver
										&& nowTimeSubtractAgainTime(subtractTime)) {
									Log.d("ddd", "添加计划成功" + subtractTime);
									String settingTime[] = subtractTime
											.split(":");
									// The trigger is today at the computed HH:mm with seconds
									// cleared; a time up to a minute past makes AlarmManager fire
									// at once.
									calendar.setTimeInMillis(System
											.currentTimeMillis());
									calendar.set(Calendar.HOUR_OF_DAY,
											Integer.valueOf(settingTime[0]));
									calendar.set(Calendar.MINUTE,
											Integer.valueOf(settingTime[1]));
									calendar.set(Calendar.SECOND, 0);
									calendar.set(Calendar.MILLISECOND, 0);
									Intent intent = new Intent(
											YogaService.this,
											AlarmReceiver.class);
									intent.putExtra("studyListName",
											planList.get(i).getStudyListInfo());
									intent.putExtra("type", "plan");
									intent.putExtra("title", "");
									intent.putExtra("strategy", planList
											.get(i).getAlarmList()
											.get("strategy"));
									intent.putExtra("remindTime",
											planList.get(i)
													.getAlarmList()
													.get("remindTime"));
									intent.putExtra("studyChildId", studyChildId);
									// The child id doubles as the PendingIntent request code, so
									// rescheduling the same plan replaces its earlier alarm
									// instead of adding a second one. This requires the id to be a
									// numeric string. FLAG_UPDATE_CURRENT puts this intent's extras
									// on a PendingIntent that already exists under that id.
									int id = Integer.valueOf(studyChildId );
									PendingIntent pendingIntent = PendingIntent
											.getBroadcast(YogaService.this, id,
													intent, PendingIntent.FLAG_UPDATE_CURRENT);

									AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
									alarmManager.set(AlarmManager.RTC_WAKEUP,
											calendar.getTimeInMillis(),
											pendingIntent);

								}
							}
						}
					}
				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Relies on onStartCommand having registered the receiver and created remindTimer.
		this.unregisterReceiver(receiver);
		remindTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Every start command creates new DB managers, registers the receiver again and starts another
	 * timer in place of the one before, which is cancelled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		externalDBManage = new ExternalDBManage(this);
		dbManage = new DBManage(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_plan");
		filter.addAction("update_remind");
		filter.addAction("setting_plan_remind");
		filter.addAction("save_remind_record");
		filter.addAction("update_new_remind");
		filter.addAction("update_alarm_remind");
		super.registerReceiver(receiver, filter);
		listenerDateChange();
		return super.onStartCommand(intent, flags, startId);
	}

	// 获取当前星期
	private final int getCurrentDayOfWeek() {
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so this yields 0 for Sunday and 1 to 6 for Monday to
		// Saturday.
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * 处理提醒
	 */
	private void listenerRemind() {
		String remindTime;
		newRemind();
		Calendar calendar = Calendar.getInstance();

		if (mList != null && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				AlarmRemind mAlarmRemind = mList.get(i);
				if (mAlarmRemind != null) {

					remindTime = mAlarmRemind.getTime();
					// saveTime is both the RemindHistory key and the request code, so it must
					// parse as an int.
					String saveTime = ToolsUtils.formatLong(remindTime);

					boolean isRemind = dbManage.queryRemindHistory(saveTime, "RemindHistory");
					// Same due test as plan alarms: skipped when already in history or more than a
					// minute past.
					if (!isRemind && nowTimeSubtractAgainTime(remindTime)) {
						String settingTime[] = remindTime.split(":");
						Log.d("eee", "添加" + remindTime);
						calendar.setTimeInMillis(System.currentTimeMillis());
						calendar.set(Calendar.HOUR_OF_DAY,
								Integer.valueOf(settingTime[0]));
						calendar.set(Calendar.MINUTE,
								Integer.valueOf(settingTime[1]));
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						Intent intent = new Intent(this, AlarmReceiver.class);
						intent.putExtra("studyListName",
								mAlarmRemind.getClassifyName());
						intent.putExtra("remindTime", remindTime);
						intent.putExtra("type", "remind");
						intent.putExtra("strategy", "");
						intent.putExtra("title", mList.get(i).getClassifyName());
						intent.putExtra("studyChildId", saveTime);
						Integer id = Integer.valueOf(saveTime );
						// Both alarm paths use AlarmReceiver intents with no action, and extras do
						// not count in PendingIntent matching, so the request code alone separates
						// them. With flag 0 an existing PendingIntent keeps its old extras, and
						// set replaces its earlier alarm.
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(this, id, intent, 0);
						AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
						alarmManager.set(AlarmManager.RTC_WAKEUP,
								calendar.getTimeInMillis(), pendingIntent);
					}
				}
			}
		}
	}

	private void newRemind() {
		// 日期变更（星期一到星期日 循环） 刷新提醒数据
		curWeek = getCurrentWeek();
		// Reminders are filtered by the weekday label, so mList holds only today's entries.
		mList = dbManage.queryRemindWeek("RemindInfo", null, curWeek);

	}

	/**
	 * 往前推subtractTime分钟
	 * 
	 * @param time
	 * @return
	 */
	private String formatAlarm(String time, int subtractTime) {
		String s = null;
		try {
			// The time parses onto one fixed day; setting MINUTE below zero rolls the hour back
			// through the lenient Calendar, e.g. "00:10" minus 15 gives "23:55". A parse failure
			// returns null.
			SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
			Date date1 = dft.parse(time);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			Calendar date = Calendar.getInstance();
			date.setTime(date1);
			date.set(Calendar.MINUTE, date.get(Calendar.MINUTE) - subtractTime);
			Date endDate = dft.parse(dft.format(date.getTime()));
			s = dft.format(endDate);
		} catch (ParseException e) {
		}
		return s;
	}

	/**
	 * 判断计划是否到提醒日期情况下
	 * 
	 * @param date
	 * @return
	 */
	private boolean isRemindPlan(String date) {
		String date1 = date;
		boolean isRemind = true;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// 获取当前系统时间
			Calendar c = Calendar.getInstance();
			String date2 = sdf.format(c.getTime());
			Date d1 = sdf.parse(date1);
			Date d2 = sdf.parse(date2);
			// Both dates sit at midnight; the added 1,000,000 ms shifts the quotient. A start
			// three days ago gives 3, today gives 0, and tomorrow gives -85,400,000 / 86,400,000,
			// which truncates to 0 as well, so the branch below must tell those apart.
			long daysBetween = (d2.getTime() - d1.getTime() + 1000000) / (24 * 3600 * 1000);
			if (daysBetween <= 7) {

				// A start date of today or later depends on compare_date(today, start). That is
				// true only when today is the start day itself. A start date more than 7 days past
				// stops the reminders, and a parse failure leaves isRemind true.
				if (daysBetween <= 0) {
					isRemind = compare_date(getNowTime(new Date()), date);
				} else {
					isRemind = true;
				}
			} else {
				isRemind = false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isRemind;
	}

	/**
	 * Compares the current HH:mm with time; before it returns false, otherwise the result of
	 * nowTimeSubtractAgainTime, which is true only when time is this minute or the one before.
	 */
	private boolean isCompareTo(String time) {

		String s2 = time;
		String s1 = ToolsUtils.getCurrentTime();
		DateFormat df = new SimpleDateFormat("HH:mm");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(s1));// 设置时间为：**时**分
			c2.setTime(df.parse(s2));// **时**分
		} catch (java.text.ParseException e) {
			System.err.println("格式不正确");
		}
		int result = c1.compareTo(c2);
		if (result == 0) {
			return nowTimeSubtractAgainTime(time);
		} else if (result < 0) {
			return false;
		} else {
			return nowTimeSubtractAgainTime(time);
		}

	}

	public boolean nowTimeSubtractAgainTime(String againTime) {
		boolean b = false;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String nowtime = sdf.format(new Date());

		long subtractSecond = 0;
		try {

			java.util.Date startTime = sdf.parse(nowtime);
			java.util.Date endTime = sdf.parse(againTime);
			// Both values parse onto the same day, so the difference is a whole number of minutes
			// in seconds and there is no wrap at midnight: any later clock time counts as
			// upcoming, 23:59 included when now is 00:00. A parse failure returns false.
			subtractSecond = (startTime.getTime() - endTime.getTime()) / 1000;
			if (subtractSecond < 70) {
				b = true;
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return b;
	}

	private static String getNowTime(java.util.Date date) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		return d.format(date);
	}

	/**
	 * True when date1 is on or after date2, and also when either string fails to parse.
	 */
	public static boolean compare_date(String date1, String date2) {
		boolean b = true;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			java.util.Date d1 = df.parse(date1);
			java.util.Date d2 = df.parse(date2);

			if (d1.getTime() > d2.getTime()) {
				b = true;
			} else if (d1.getTime() < d2.getTime()) {
				b = false;
			} else {
				b = true;
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return b;
	}

	private String getCurrentWeek() {
		String curWeek = null;
		int week = getCurrentDayOfWeek();
		// Labels come from string resources, so they must match the weekday values stored in
		// RemindInfo for queryRemindWeek to find rows.
		switch (week) {
		case 0:
			curWeek = getString(R.string.week7);
			break;
		case 1:
			curWeek = getString(R.string.week1);
			break;
		case 2:
			curWeek = getString(R.string.week2);
			break;
		case 3:
			curWeek = getString(R.string.week3);
			break;
		case 4:
			curWeek = getString(R.string.week4);
			break;
		case 5:
			curWeek = getString(R.string.week5);
			break;
		case 6:
			curWeek = getString(R.string.week6);
			break;
		}
		return curWeek;
	}

	/**
	 * 监听日期变更刷新提醒记录
	 * 
	 * 
	 */
	private void listenerDateChange() {

		// Cancelling first keeps a repeated start command from leaving two timers running; the new
		// one fires at once and then every listenerPeriod milliseconds on its own thread.
		if (remindTimer != null) {
			remindTimer.cancel();
		}
		remindTimer = new Timer();
		remindTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				curWeek = getCurrentWeek();
				// curWeek is shared with newRemind, which writes it from worker threads.
				if (!curWeek.equals(againWeek)) {
					againWeek = curWeek;
					Intent intent = new Intent("update_new_remind");
					sendBroadcast(intent);
				}
			}

		}, 0, listenerPeriod);

	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// This action is only logged; it carries an "id" extra.
			if (intent.getAction().equals("save_remind_record")) {
				String id = intent.getExtras().getString("id");
				Log.e("eee", "收到广播"+ id);
			}

			if (intent.getAction().equals("update_alarm_remind")) {
				// Cancelling needs no extras: a bare AlarmReceiver intent with the same request
				// code matches the scheduled PendingIntent. Only plans from the last case 3 load
				// are cancelled, and rescheduling runs only when that list is non-empty.
				if (planList != null && planList.size() > 0) {
					for (int i = 0; i < planList.size(); i++) {
						String studyChildId = planList.get(i)
								.getAlarmList().get("studyChildId");
						Intent mIntent = new Intent(YogaService.this,
								AlarmReceiver.class);
						PendingIntent pendingIntent = PendingIntent
								.getBroadcast(YogaService.this, Integer.valueOf(studyChildId),
										mIntent, 0);

						AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

						alarmManager.cancel(pendingIntent);

					}

					handler.sendEmptyMessage(3);
				}

			} else if (intent.getAction().equals("setting_plan_remind")) {

				// Case 3 is posted after a three-second wait on a new thread, so the receiver
				// returns at once.
				new Thread(new Runnable() {

					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(3);

					}
				}).start();

			} else if (intent.getAction().equals("update_remind")) {
				new Thread(new Runnable() {
					public void run() {
						listenerRemind();
					}
				}).start();
			} else if (intent.getAction().equals("update_new_remind")) {
				new Thread(new Runnable() {
					public void run() {
						Log.e("eee", "收到更新");
						// Clearing RemindHistory first lets every reminder and plan be scheduled
						// again for the new day.
						dbManage.delAllRemindHistory("RemindHistory");
						listenerRemind();
						handler.sendEmptyMessage(3);
					}
				}).start();
			}
		}
	};

	private void showAlertDialog(String classifName, String time,
			String timeQuantum) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.yagaRemind));
		builder.setCancelable(false);
		// String concatenation prints null arguments as "null", which is what case 2 shows.
		builder.setMessage(time + "呢!" + classifName);

		builder.setPositiveButton(getString(R.string.determine),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The dialog is not cancelable, so this button is the only way to close
						// it; the player is stopped and released only if it is still playing.
						YogaService.this.dialog.dismiss();
						if (Media.alermMediaPlayer != null
								&& Media.alermMediaPlayer.isPlaying()) {
							Media.alermMediaPlayer.stop();
							Media.alermMediaPlayer.release();
							Media.alermMediaPlayer = null;
						}
					}
				});

		dialog = builder.create();
		// TYPE_SYSTEM_ALERT lets the dialog open from the service context, which has no activity
		// window.
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
