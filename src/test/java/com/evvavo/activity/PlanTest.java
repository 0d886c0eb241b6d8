/*
 * Exercises the plan screens end to end: the plan list reached from home, plan study with its
 * start-date picker and task list, plan setting with a remind time and strategy popup, and the
 * plan video download. Each test starts from a freshly recreated plan database with user "7"
 * logged in. The helpers chain: plans() feeds study(), which feeds task(), setting() and
 * pickStartDate(), and save() drives the time picker and then the strategy popup. Results are
 * checked in views, toasts, dialogs and started intents, in the shadow AlarmManager's alarms by
 * request code, and by reading the plan database directly through planColumn. Tests that need
 * reminders first start YogaService so it can schedule alarms.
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
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvavo.TestHost;
import com.evvavo.app.YogaApplication;
import com.evvavo.db.DBManage;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.service.YogaService;

/** Plan list, plan study, plan setting with its reminder, plan video. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	/**
	 * Absolute path of the plan database file as ExternalDBManage names it; planColumn opens it
	 * and openPlanDatabases compares descriptor targets against it.
	 */
	private static final String DB = ExternalDBManage.DB_PATH + "/" + ExternalDBManage.DB_NAME;
	private final Calendar now = Calendar.getInstance();
	/**
	 * Unpadded pattern, so a single-digit month or day has no leading zero; it must match how the
	 * screens write the start date.
	 */
	private final String today = new SimpleDateFormat("yyyy-M-d").format(now.getTime());

	@Before
	public void setUp() throws Exception {
		TestHost.setUp();
		// The plan database outlives runs on this machine: start each test from the shipped copy,
		// copied at once, since a save in the test before may still query it 3 s later.
		for (String end : new String[] { "", "-journal", "-wal", "-shm" }) {
			// Removes the database and SQLite's rollback journal, write-ahead log and
			// shared-memory files, so no half-written state from an earlier test is picked up.
			new File(DB + end).delete();
		}
		// The instance is not kept; only its construction is needed here.
		new ExternalDBManage(RuntimeEnvironment.getApplication());
		login("7");
	}

	private static void login(String userid) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes the login preferences synchronously; the token is "t" plus the id, or
		// empty for an empty id. getLoginUserInfo then reloads the user so screens opened
		// afterwards see the change.
		app.getSharedPreferences("loginData", 0).edit().putString("userid", userid)
				.putString("token", userid.isEmpty() ? "" : "t" + userid).commit();
		((YogaApplication) app).getLoginUserInfo();
	}

	/** The plan list from the home screen's plan entry (home is created, not started: no side menu). */
	private static PlanActivity plans() throws Exception {
		// Only created, not started or resumed, as the javadoc says.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
		ListView articles = home.findViewById(R.id.home_activity_listview);
		// Waits for the article list adapter, meaning home has finished loading, before tapping
		// the plan entry.
		TestHost.waitFor(() -> articles.getAdapter() != null);
		home.findViewById(R.id.home_activity_plan).performClick();
		// follow turns the intent home started into a running PlanActivity.
		return follow(home, PlanActivity.class);
	}

	private static PlanStudyActivity study(PlanActivity plans, int row) {
		// Calls the list's item click listener for that position, as a tap would.
		shadowOf((ListView) plans.findViewById(R.id.plan_main_listview)).performItemClick(row);
		return follow(plans, PlanStudyActivity.class);
	}

	private static View task(Activity study, int row) {
		ListView list = study.findViewById(R.id.study_list_listview);
		// Builds a fresh row from the adapter with no recycled view, so it reflects the current
		// data even if the list has not laid out again; clicks go to listeners set in getView.
		return list.getAdapter().getView(row, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String dialogMessage() {
		// Fails with ClassCastException if the latest dialog is not an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static void pickStartDate(Activity study, Calendar day) {
		study.findViewById(R.id.study_list_plan_startDate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is passed zero-based, as Calendar stores it, which is what updateDate expects.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private PlanSettingActivity setting(PlanStudyActivity study, int row) {
		task(study, row).performClick();
		return follow(study, PlanSettingActivity.class);
	}

	/** Picks the remind time minutesAhead from now, chooses a strategy row, saves; gives the time. */
	private static Calendar save(Activity setting, int minutesAhead, int strategyLayout) {
		// A fresh clock reading plus minutesAhead, e.g. 15 at 10:50 gives 11:05, the remind time
		// the test later expects.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutesAhead);
		setting.findViewById(R.id.personal_activity_course).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only hour and minute reach the picker, so the returned calendar's date is not part of
		// what is saved.
		time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		saveStrategy(setting, strategyLayout);
		return at;
	}

	private static void saveStrategy(Activity setting, int strategyLayout) {
		setting.findViewById(R.id.personal_activity_task).performClick();
		// Tapping the task field opens a popup window; the application shadow hands back the
		// latest one.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		popup.findViewById(strategyLayout).performClick();
		// Pressed after a strategy row is chosen; idle then lets the posted save work run before
		// the test checks it.
		popup.findViewById(R.id.srtategy_cancel).performClick();
		idle();
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.ALARM_SERVICE));
	}

	private static List<Integer> alarmCodes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			// The request code of each alarm's PendingIntent; tests expect the task's studyChildId
			// here, such as 10101.
			codes.add(shadowOf(alarm.operation).getRequestCode());
		}
		return codes;
	}

	private static void startYogaService() {
		// Creates the service and delivers one start command with flags 0 and startId 1.
		Robolectric.buildService(YogaService.class).create().startCommand(0, 1);
	}

	private static String hm(long millis) {
		// Compares only hour and minute, so seconds and milliseconds between the picked time and
		// the trigger time do not matter.
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}

	private static String planColumn(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, null);
		// Returns the first column of the first row, or null when the query finds no row.
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		// Cursor and database are both closed before returning, so the check itself leaves no
		// handle on the file.
		db.close();
		return value;
	}

	@Test
	public void planListFromHomeOpensTheChosenPlan() throws Exception {
		PlanActivity plans = plans();
		ListView list = plans.findViewById(R.id.plan_main_listview);
		// Seven plans in the shipped database, with the second titled as asserted.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("塑形瑜伽计划",
				text(list.getAdapter().getView(1, null, list), R.id.plan_adapter_item_title));

		PlanStudyActivity study = study(plans, 1);
		assertEquals("塑形瑜伽计划", text(study, R.id.plan_title_classifyName));
		assertTrue(text(study, R.id.synopsis_textView1).startsWith("一周的力量练习"));
	}

	@Test
	public void planListNeedsLoginAndOpensOnlyTheRunningPlan() throws Exception {
		// Logs out by storing an empty id and an empty token.
		login("");
		PlanActivity plans = plans();
		ListView list = plans.findViewById(R.id.plan_main_listview);
		shadowOf(list).performItemClick(0);
		// Without login a plan tap shows a toast and starts LoginActivity instead of the plan.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(plans).getNextStartedActivity().getComponent().getClassName());

		login("7");
		// Marks plan classify 1 as started today; the "update_plan_list" broadcast makes the list
		// reload, so the running plan is known.
		new ExternalDBManage(plans).insertPlanDate("PlanClassify", "1", today);
		plans.sendBroadcast(new Intent("update_plan_list"));
		idle();
		// Another plan is refused with a toast naming the running one and nothing is started;
		// tapping the running plan passes its start date as an extra.
		shadowOf(list).performItemClick(1);
		assertEquals("已有计划正在进行，请先取消该计划“入门瑜伽计划”计划",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(plans).getNextStartedActivity());
		shadowOf(list).performItemClick(0);
		assertEquals(today, shadowOf(plans).getNextStartedActivity().getStringExtra("startDate"));
	}

	@Test
	public void planStudyShowsSynopsisAndTasksAndTakesAStartDate() throws Exception {
		PlanStudyActivity study = study(plans(), 0);
		assertTrue(text(study, R.id.synopsis_textView1).startsWith("适合初学者"));
		assertEquals(3, ((ListView) study.findViewById(R.id.study_list_listview)).getCount());
		assertEquals("猫牛式", text(task(study, 1), R.id.studylist_item_title));

		// Picking today shows the date on the button and stores it in PlanClassify for classifyId
		// 1.
		pickStartDate(study, now);
		assertEquals("起始日期:" + today, text(study, R.id.study_list_plan_startDate));
		assertEquals(today, planColumn("select startDate from PlanClassify where classifyId=1"));

		// Task row 2 opens with weekStart set to the start date and its studyGroupId 10103.
		task(study, 2).performClick();
		Intent open = shadowOf(study).getNextStartedActivity();
		assertEquals(today, open.getStringExtra("weekStart"));
		assertEquals("10103", open.getStringExtra("studyGroupId"));
	}

	@Test
	public void startDateMustBeSetTodayOrLaterThisYear() throws Exception {
		PlanStudyActivity study = study(plans(), 0);
		// Without a start date, tapping a task only shows a toast.
		task(study, 0).performClick();
		assertEquals("请选择开始日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(study).getNextStartedActivity());

		// Cloned so that now stays today for the later asserts.
		Calendar day = (Calendar) now.clone();
		day.add(Calendar.DATE, -1);
		pickStartDate(study, day);
		assertEquals("不能选择已经过去的日期", ShadowToast.getTextOfLatestToast());
		// Back to today and then one year on, which is rejected as outside this year.
		day.add(Calendar.DATE, 1);
		day.add(Calendar.YEAR, 1);
		pickStartDate(study, day);
		assertEquals("开始日期须在今年之内", ShadowToast.getTextOfLatestToast());
		// Neither rejected pick is stored: startDate stays empty and the cancel button stays
		// disabled.
		assertEquals("", planColumn("select startDate from PlanClassify where classifyId=1"));
		assertFalse(study.findViewById(R.id.study_list_plan_cancel).isEnabled());
	}

	@Test
	public void planSettingSavesAReminderThatFires15MinutesBefore() throws Exception {
		startYogaService();
		PlanStudyActivity study = study(plans(), 0);
		pickStartDate(study, now);
		PlanSettingActivity setting = setting(study, 0);
		assertEquals("山式站立", text(setting, R.id.plan_title_classifyName));
		// selectedDays counts calendar day cells drawn in the selected color; all seven are
		// expected.
		assertEquals(7, selectedDays(setting.findViewById(R.id.calendar_view)));

		// strategy_layout2 gives the fifteen-minute strategy, stored in PlanAlarm as checked
		// below.
		Calendar at = save(setting, 15, R.id.strategy_layout2);
		assertEquals("计划提醒已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		// Built unpadded as hour plus ":" plus minute, e.g. 9:05 is "9:5", matching the task row
		// label.
		String remind = at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
		assertEquals(remind, text(task(study, 0), R.id.studylist_item_time));
		assertEquals("15分钟", planColumn("select strategy from PlanAlarm where studyChildId=10101"));

		// YogaService schedules the alarm in the background, with request code 10101 for the first
		// task.
		TestHost.waitFor(() -> alarmCodes().contains(10101));
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The trigger is 15 × 60000 ms before the remind time, e.g. remind 11:05 triggers at
		// 10:50.
		assertEquals(hm(at.getTimeInMillis() - 15 * 60000), hm(alarm.triggerAtTime));
		// Sending the PendingIntent delivers the reminder; idle lets the dialog appear.
		alarm.operation.send();
		idle();
		assertTrue(dialogMessage(), dialogMessage().endsWith(",你的计划还有15分钟开始了哦"));
	}

	@Test
	public void startDateMovedToTodayReschedulesTheReminderWithItsContent() throws Exception {
		startYogaService();
		PlanStudyActivity study = study(plans(), 0);
		Calendar tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DATE, 1);
		pickStartDate(study, tomorrow);
		// Start tomorrow with the one-hour strategy (strategy_layout1), so no alarm is due today
		// yet.
		save(setting(study, 0), 60, R.id.strategy_layout1);
		assertEquals("计划提醒已保存", ShadowToast.getTextOfLatestToast());
		Thread.sleep(4000); // YogaService reads the saved plan 3 s after the save
		idle();

		// Moving the start date to today makes the service schedule task 10101; firing it shows
		// the one-hour text and records 10101 in RemindHistory.
		pickStartDate(study, now);
		TestHost.waitFor(() -> alarmCodes().contains(10101));
		alarms().getNextScheduledAlarm().operation.send();
		idle();
		assertTrue(dialogMessage(), dialogMessage().endsWith(",你的计划还有1小时开始了哦"));
		assertTrue(new DBManage(study).queryRemindHistory("10101", "RemindHistory"));
	}

	@Test
	public void savingNeedsATimeAndAStartDate() throws Exception {
		PlanStudyActivity study = study(plans(), 0);
		pickStartDate(study, now);
		PlanSettingActivity setting = setting(study, 0);
		// Choosing a strategy with no remind time picked ends in the failure dialog.
		saveStrategy(setting, R.id.strategy_layout2);
		assertEquals("计划设置失败", dialogMessage());

		// Opens the setting screen with classifyId and studyGroupId but no startDate extra.
		Intent noDate = new Intent(RuntimeEnvironment.getApplication(), PlanSettingActivity.class)
				.putExtra("classifyId", "1").putExtra("studyGroupId", "10101");
		setting = Robolectric.buildActivity(PlanSettingActivity.class, noDate).setup().get();
		// On opening, the screen asks for a remind time; saving with a time then asks for a start
		// date, and PlanAlarm gets no row.
		assertEquals("请先设置提醒时间", ShadowToast.getTextOfLatestToast());
		save(setting, 30, R.id.strategy_layout1);
		assertEquals("请先选择计划开始日期", ShadowToast.getTextOfLatestToast());
		assertNull(planColumn("select remindTime from PlanAlarm"));
	}

	@Test
	public void strategiesGiveUpAndOneHour() throws Exception {
		startYogaService();
		PlanStudyActivity study = study(plans(), 0);
		pickStartDate(study, now);
		save(setting(study, 0), 15, R.id.strategy_layout2);
		TestHost.waitFor(() -> alarmCodes().contains(10101));

		// strategy_layout3 stores "giveUp" for task 10101 and removes its alarm.
		save(setting(study, 0), 15, R.id.strategy_layout3);
		assertFalse(alarmCodes().contains(10101));
		Calendar at = save(setting(study, 1), 60, R.id.strategy_layout1);
		TestHost.waitFor(() -> alarmCodes().contains(10102));
		// Only task 10102's alarm remains, due one hour (60 × 60000 ms) before its remind time.
		assertEquals("[10102]", alarmCodes().toString());
		assertEquals(hm(at.getTimeInMillis() - 60 * 60000),
				hm(alarms().peekNextScheduledAlarm().triggerAtTime));
		assertEquals("giveUp", planColumn("select strategy from PlanAlarm where studyChildId=10101"));
	}

	@Test
	public void applyToAllTasksThenCancelThePlan() throws Exception {
		startYogaService();
		PlanActivity plans = plans();
		PlanStudyActivity study = study(plans, 0);
		pickStartDate(study, now);
		PlanSettingActivity setting = setting(study, 1);
		// Applies this task's setting to every task of the plan, so the save below writes three
		// PlanAlarm rows with the same strategy and time.
		setting.findViewById(R.id.personal_activity_alltask).performClick();
		assertEquals("已应用到全部任务", ShadowToast.getTextOfLatestToast());
		save(setting, 15, R.id.strategy_layout2);
		assertEquals("3", planColumn("select count(*) from PlanAlarm where strategy='15分钟'"));
		assertEquals(text(task(study, 1), R.id.studylist_item_time),
				text(task(study, 2), R.id.studylist_item_time));
		// One alarm per task: three in all.
		TestHost.waitFor(() -> alarmCodes().size() == 3);

		// Cancelling asks for confirmation; this test confirms with the neutral button.
		study.findViewById(R.id.study_list_plan_cancel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL)
				.performClick();
		idle();
		// Cancelling clears every alarm and PlanAlarm row and empties the start date.
		assertTrue(alarmCodes().isEmpty());
		assertNull(planColumn("select remindTime from PlanAlarm"));
		assertEquals("", planColumn("select startDate from PlanClassify where classifyId=1"));
		// The start-date button resets, task rows show the setting prompt again, tapping a task
		// opens nothing, and another plan can now be opened.
		assertEquals("请选择开始日期", text(study, R.id.study_list_plan_startDate));
		assertEquals(View.VISIBLE, task(study, 1).findViewById(R.id.studylist_item_setting)
				.getVisibility());
		task(study, 1).performClick();
		assertNull(shadowOf(study).getNextStartedActivity());
		shadowOf((ListView) plans.findViewById(R.id.plan_main_listview)).performItemClick(2);
		assertEquals("3", shadowOf(plans).getNextStartedActivity().getStringExtra("classifyId"));
	}

	@Test
	public void planVideoDownloadsWithProgressThenPlays() throws Exception {
		PlanStudyActivity study = study(plans(), 0);
		pickStartDate(study, now);
		PlanSettingActivity setting = setting(study, 2);

		// With the video not on disk, the button asks whether to download; this test accepts
		// through the negative button.
		setting.findViewById(R.id.video_course_detail_download).performClick();
		assertEquals("视频还没有下载，是否下载？", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		idle();
		String target = SDCardUtil.getSDPath("file/") + "v3";
		// Waits for the completion toast; the download also logs its progress under tag "eee",
		// ending at 100.
		TestHost.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowLog.getLogsForTag("eee").toString().contains("下载进度100"));
		// The file at target has the full size, the progress ring is gone, and PlanClassifyList
		// marks 10103 as downloaded.
		assertEquals(8192, new File(target).length());
		assertEquals(View.GONE, setting.findViewById(R.id.roundProgressBar1).getVisibility());
		assertEquals("YES", planColumn(
				"select fileDownloadState from PlanClassifyList where studyGroupId=10103"));

		// With the file present, the same button starts VideoPlayActivity with the file's path.
		setting.findViewById(R.id.video_course_detail_download).performClick();
		Intent play = shadowOf(setting).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(target, play.getStringExtra("videoPath"));
	}

	@Test
	public void aRecycledTaskRowWithoutAReminderShowsTheSettingPrompt() throws Exception {
		PlanStudyActivity study = study(plans(), 0);
		pickStartDate(study, now);
		save(setting(study, 0), 30, R.id.strategy_layout2);
		ListView list = study.findViewById(R.id.study_list_listview);
		// Passes row 0's view, which shows a reminder, as the recycled view for position 1; since
		// task 1 has none, the prompt must come back and the time layout hide.
		View row = list.getAdapter().getView(1, task(study, 0), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.studylist_item_setting).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.studylist_item_layout_time).getVisibility());
	}

	@Test
	public void aDownloadedVideoWhoseFileWasDeletedIsOfferedForDownload() throws Exception {
		// Changes 10103's download state with a null value; the file is then deleted, so the
		// button must offer the download instead of playing.
		new ExternalDBManage(RuntimeEnvironment.getApplication())
				.updateFileDownloadState("PlanClassifyList", null, "10103");
		PlanStudyActivity study = study(plans(), 0);
		pickStartDate(study, now);
		PlanSettingActivity setting = setting(study, 2);
		new File(SDCardUtil.getSDPath("file/") + "v3").delete();
		setting.findViewById(R.id.video_course_detail_download).performClick();
		assertNull(shadowOf(setting).getNextStartedActivity());
		assertEquals("视频还没有下载，是否下载？", dialogMessage());
	}

	@Test
	public void planScreensAndASavedReminderLeaveThePlanDatabaseClosed() throws Exception {
		// Baseline count of descriptors open on the plan database, compared after opening the
		// study screen and after a save.
		int open = openPlanDatabases();
		PlanStudyActivity study = study(plans(), 0);
		assertEquals(open, openPlanDatabases());
		pickStartDate(study, now);
		save(setting(study, 0), 30, R.id.strategy_layout2);
		assertEquals(open, openPlanDatabases());
	}

	/** Open files of this process on the plan database (Linux). */
	private static int openPlanDatabases() {
		int count = 0;
		// On Linux every entry in /proc/self/fd is a symbolic link to what that descriptor refers
		// to.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// A descriptor closed between listing and reading throws IOException and adds
				// nothing.
				count += Files.readSymbolicLink(fd.toPath()).toString().equals(DB) ? 1 : 0;
			} catch (IOException closedMeanwhile) {
			}
		}
		return count;
	}

	private static int selectedDays(View view) {
		int count = 0;
		// Walks the view tree depth-first, summing counts from every child.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += selectedDays(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getTag() instanceof Date && view.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) view.getBackground()).getColor() == 0xFF379BFF) {
			// A leaf counts when its tag is a Date and its background is a ColorDrawable of the
			// selected color.
			count++;
		}
		return count;
	}
}
