/*
 * Covers the reminder slots of AlarmRemindListActivity, time and weekday entry in
 * CreateRemindActivity, and YogaService turning saved reminders into AlarmManager alarms that,
 * when fired, show a dialog and play a sound. Before each test the reminder tables in Yoga.db are
 * emptied and the plan database file is deleted, so only reminders created in the test reach the
 * service. create() drives a list slot through the create screen, startService() builds the
 * service from the intent the app asked to start, and alarmAt() finds a scheduled alarm by the
 * "type" and "remindTime" extras of its saved intent. Times are unpadded "H:m" strings throughout.
 */
package com.evvavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evvavo.TestHost.follow;
import static com.evvavo.TestHost.idle;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavo.TestHost;
import com.evvavo.app.YogaApplication;
import com.evvavo.db.DBManage;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.db.YogaDBHelper;
import com.evvavo.media.Media;
import com.evvavo.service.YogaService;

/** The reminder list, creating and deleting a reminder, the reminder firing. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Index 0 is Monday (week1) through 6 for Sunday (week7), the same numbering today() returns.
	 */
	private static final int[] DAY_ROWS = { R.id.create_remind_activity_layout_week1,
			R.id.create_remind_activity_layout_week2, R.id.create_remind_activity_layout_week3,
			R.id.create_remind_activity_layout_week4, R.id.create_remind_activity_layout_week5,
			R.id.create_remind_activity_layout_week6, R.id.create_remind_activity_layout_week7 };

	private Application app;
	private ShadowAlarmManager alarms;
	private DBManage db;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Used to read the reminder tables directly for the assertions.
		db = new DBManage(app);
		// Yoga.db outlives a test here (YogaDBHelper keeps the first one open): no reminders
		SQLiteDatabase yoga = YogaDBHelper.getInseance(app).getWritableDatabase();
		for (String table : new String[] { "RemindInfo", "RemindTime", "RemindHistory" }) {
			// A null where clause deletes every row of the table.
			yoga.delete(table, null, null);
		}
		// YogaService reads the plan database too: a fresh copy, with no plan reminders
		new File(ExternalDBManage.DB_PATH, ExternalDBManage.DB_NAME).delete();
	}

	private void login() {
		// Written synchronously with commit, then reloaded into the application so the list screen
		// sees a logged-in user.
		app.getSharedPreferences("loginData", 0).edit().putString("userid", "7")
				.putString("token", "t7").commit();
		((YogaApplication) app).getLoginUserInfo();
	}

	/** Lets Android create and start the service the app asked for when it started. */
	private void startService() {
		// getNextStartedService takes the oldest queued start request; it must be YogaService, and
		// passing that intent to buildService keeps its extras.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(YogaService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(YogaService.class, started).create().startCommand(0, 1);
	}

	/** The screen the home screen's reminder entry opens (home_activity_yagaRemind). */
	private static AlarmRemindListActivity openList() {
		return Robolectric.buildActivity(AlarmRemindListActivity.class).setup().get();
	}

	/** Taps a slot, then on the create screen adds the time (if any), ticks the days, saves. */
	private static CreateRemindActivity create(AlarmRemindListActivity list, int slot,
			String time, int... days) {
		// Tapping a slot starts the create screen, which follow turns into a running activity.
		list.findViewById(slot).performClick();
		CreateRemindActivity create = follow(list, CreateRemindActivity.class);
		// A null time skips the picker so the save can be checked with no time entered.
		if (time != null) {
			create.findViewById(R.id.create_remind_add_time).performClick();
			idle();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			String[] hm = time.split(":");
			// Hour and minute come from the "H:m" string, e.g. "7:30" gives 7 and 30.
			picker.updateTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		for (int day : days) {
			// Each index taps one weekday row; an empty list ticks no day.
			create.findViewById(DAY_ROWS[day]).performClick();
		}
		create.findViewById(R.id.create_remind_activity_addRemind).performClick();
		idle();
		return create;
	}

	/** Today as an index of week1 (Monday) .. week7 (Sunday). */
	private static int today() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding 5 mod 7 maps Monday (2) to
		// 0, Saturday (7) to 5 and Sunday (1) to 6.
		return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/**
	 * A time of today some minutes from now, as the picker stores it ("H:m"); just before
	 * midnight two minutes earlier, which the service still takes (up to 69 s late).
	 */
	private static String minutesFromNow(int minutes) {
		Calendar at = Calendar.getInstance();
		// From 23:58 on, adding the minutes would roll into tomorrow; taking off two keeps it
		// today, e.g. 23:59 plus 1 minus 2 gives 23:58.
		if (at.get(Calendar.HOUR_OF_DAY) == 23 && at.get(Calendar.MINUTE) >= 58) {
			minutes -= 2;
		}
		at.add(Calendar.MINUTE, minutes);
		// Unpadded, e.g. 7:05 becomes "7:5", the same form the picker stores.
		return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
	}

	/** The scheduled reminder alarm of this time, or null. */
	private ScheduledAlarm alarmAt(String time) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The intent the PendingIntent wraps, with the extras the service put in it.
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("remind".equals(intent.getStringExtra("type"))
					&& time.equals(intent.getStringExtra("remindTime"))) {
				return alarm;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedReminderIsShownInTheList() {
		login();
		AlarmRemindListActivity list = openList();
		CreateRemindActivity create = create(list, R.id.alarm_remind_list_activity_layout_alerm1,
				"7:30", 0, 2);

		assertEquals(app.getString(R.string.createRemindSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		// The slot's labels show the time with an am marker and the ticked days, separated by
		// tabs.
		assertEquals("7:30\tam\t\t", text(list, R.id.alerm_remind_list_activity_time1));
		assertEquals("周一\t\t周三\t\t", text(list, R.id.alerm_remind_list_activity_week1));
		assertTrue(((CheckBox) list.findViewById(R.id.alerm_remind_list_activity_checkbox1)).isChecked());
		// One RemindTime row per ticked weekday: Monday and Wednesday give two.
		assertEquals(2, db.queryRemindTime(null, app.getString(R.string.alerm1)).size());
	}

	@Test
	public void switchingASlotOffCancelsItsAlarmAndOnSchedulesItAgain() throws Exception {
		login();
		String time = minutesFromNow(1);
		// A different minute for tomorrow's reminder, so alarmAt can tell the two apart.
		String tomorrows = minutesFromNow(2);
		AlarmRemindListActivity list = openList();
		// Adding 1 mod 7 wraps Sunday (6) to Monday (0).
		create(list, R.id.alarm_remind_list_activity_layout_alerm4, tomorrows, (today() + 1) % 7);
		create(list, R.id.alarm_remind_list_activity_layout_alerm1, time, today());
		startService();
		TestHost.waitFor(() -> alarmAt(time) != null);
		// Only today's reminders get scheduled, so tomorrow's time has no alarm.
		assertNull("another weekday is not scheduled", alarmAt(tomorrows));

		CheckBox box = (CheckBox) list.findViewById(R.id.alerm_remind_list_activity_checkbox1);
		// Unchecking the slot cancels its alarm and removes today's RemindInfo rows; the weekday
		// name comes from R.string.week1 offset by today's index.
		box.performClick();
		assertNull(alarmAt(time));
		assertEquals(0, db.queryRemindWeek("RemindInfo", null, app.getString(R.string.week1 + today())).size());

		// Checking it again makes the service schedule the same time anew.
		box.performClick();
		TestHost.waitFor(() -> alarmAt(time) != null);
	}

	@Test
	public void reminderAMinuteAheadFiresOnceWithItsSlotMessage() throws Exception {
		login();
		String time = minutesFromNow(1);
		String later = minutesFromNow(2);
		AlarmRemindListActivity list = openList();
		create(list, R.id.alarm_remind_list_activity_layout_alerm2, time, today());
		startService();
		TestHost.waitFor(() -> alarmAt(time) != null);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarmAt(time).triggerAtTime);
		// The trigger time lands on exactly the saved hour and minute.
		assertEquals(time, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));

		// fireAlarm delivers the alarm's intent; idle lets the dialog appear.
		alarms.fireAlarm(alarmAt(time));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("日常锻炼提醒", shadowOf(dialog).getTitle());
		assertEquals(time + "\t坚持锻炼是一种美德!", shadowOf(dialog).getMessage());
		// The sound plays through Media.alermMediaPlayer, and history is keyed by the time with
		// the colon removed, e.g. "7:5" becomes "75".
		assertTrue(Media.alermMediaPlayer.isPlaying());
		assertTrue(db.queryRemindHistory(time.replace(":", ""), "RemindHistory"));
		// The positive button stops the sound, after which the player field is null.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(Media.alermMediaPlayer);

		// the next run of the same day (a new reminder saved) leaves the fired one out
		create(list, R.id.alarm_remind_list_activity_layout_alerm3, later, today());
		// Saving a new reminder makes the service run again; the fired time is already in
		// RemindHistory, so only the later time is scheduled.
		TestHost.waitFor(() -> alarmAt(later) != null);
		assertNull(alarmAt(time));
	}

	@Test
	public void loggedOutTapAsksForLogin() {
		AlarmRemindListActivity list = openList();
		// With no one logged in, tapping a slot shows the login toast and starts LoginActivity.
		list.findViewById(R.id.alarm_remind_list_activity_layout_alerm3).performClick();
		assertEquals(app.getString(R.string.loginToast), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savingNeedsATimeAndAWeekday() {
		login();
		AlarmRemindListActivity list = openList();
		CreateRemindActivity noTime = create(list, R.id.alarm_remind_list_activity_layout_alerm1,
				null, 0);
		// Saving with a day but no time gives remindTimeToast.
		assertEquals(app.getString(R.string.remindTimeToast), ShadowToast.getTextOfLatestToast());
		CreateRemindActivity noDay = create(list, R.id.alarm_remind_list_activity_layout_alerm1,
				"8:15");
		// Saving with a time but no weekday gives the settingWeek toast.
		assertEquals(app.getString(R.string.settingWeek), ShadowToast.getTextOfLatestToast());
		assertFalse(noTime.isFinishing() || noDay.isFinishing());
		// Neither screen finishes and no RemindTime row is written.
		assertTrue(db.queryRemindTime(null, null).isEmpty());
	}

	@Test
	public void deletingASavedTimeRemovesItAndCancelsItsAlarm() throws Exception {
		login();
		String time = minutesFromNow(1);
		AlarmRemindListActivity list = openList();
		create(list, R.id.alarm_remind_list_activity_layout_alerm2, time, today());
		startService();
		TestHost.waitFor(() -> alarmAt(time) != null);

		// Tapping a slot that already has a reminder opens the create screen listing its saved
		// times.
		list.findViewById(R.id.alarm_remind_list_activity_layout_alerm2).performClick();
		CreateRemindActivity edit = follow(list, CreateRemindActivity.class);
		idle();
		ListView times = (ListView) edit.findViewById(R.id.create_remind_activity_listview);
		assertTrue(text(edit, R.id.create_remind_item_startTime).startsWith(time + "\t"));
		// The row's delete button removes the time and cancels its alarm.
		times.getChildAt(0).findViewById(R.id.create_remind_item_DelRemind).performClick();
		idle();
		assertNull(alarmAt(time));
		assertTrue(db.queryRemindTime(null, null).isEmpty());
		// The list slot's time label clears and the edit screen's time list is empty.
		assertEquals("", text(list, R.id.alerm_remind_list_activity_time2));
		assertEquals(0, times.getAdapter().getCount());
	}

	@Test
	public void aPickedTimeDeletedBeforeSavingCountsAsNoTime() {
		login();
		AlarmRemindListActivity list = openList();
		list.findViewById(R.id.alarm_remind_list_activity_layout_alerm1).performClick();
		CreateRemindActivity create = follow(list, CreateRemindActivity.class);
		create.findViewById(R.id.create_remind_add_time).performClick();
		idle();
		((TimePickerDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The picker is accepted with whatever time it opened with, adding one row to the time
		// list.
		idle();
		ListView times = (ListView) create.findViewById(R.id.create_remind_activity_listview);
		// Deleting that time before saving leaves no time, so saving with Monday ticked still
		// gives remindTimeToast and the screen stays open.
		times.getChildAt(0).findViewById(R.id.create_remind_item_DelRemind).performClick();
		idle();
		create.findViewById(DAY_ROWS[0]).performClick();
		create.findViewById(R.id.create_remind_activity_addRemind).performClick();
		assertEquals(app.getString(R.string.remindTimeToast), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
	}

	@Test
	public void serviceStartedTwiceThenDestroyedLeavesNoTimerRunning() throws Exception {
		// Baseline count of threads named "Timer-", so timers left from earlier tests do not
		// affect the result.
		int before = timerThreads();
		ServiceController<YogaService> service = Robolectric.buildService(YogaService.class).create();
		service.startCommand(0, 1);
		// A second start command (startId 2) on the same service instance before it is destroyed.
		service.startCommand(0, 2);
		service.destroy();
		// After destroy the number of timer threads must drop back to the baseline or below.
		TestHost.waitFor(() -> timerThreads() <= before);
	}

	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its thread "Timer-" followed by a number unless it is given a
			// name.
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}
}
