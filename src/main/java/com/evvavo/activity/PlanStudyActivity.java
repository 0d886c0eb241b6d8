/*
 * Shows one study plan as two pager pages, a synopsis and a task list. The tab labels follow the
 * pager and also drive it. Plan details come from the launching intent's extras, and the task list
 * comes from ExternalDBManage by classifyId. A receiver, registered in onCreate and removed in
 * onDestroy, handles four broadcasts: reload the list, cancel each task's alarm, rebuild the list
 * without a start date, or apply one reminder setting to every task.
 */
package com.evvavo.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.adapter.ViewsPagerAdapter;
import com.evvavo.base.BaseActivity;
import com.evvavo.broadcast.AlarmReceiver;
import com.evvavo.db.DBManage;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.entity.StudyList;
import com.evvavo.view.WRYH_TextView;
import com.evvavo.viewpager.fragment.StudyListFragment;
import com.evvavo.viewpager.fragment.SynopsisFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划学习页面：简介和学习列表两页；起始日期和取消计划由StudyListFragment处理
 */
public class PlanStudyActivity extends BaseActivity {
	/**
	 * Filled from the intent extras in findViews; classifyId keys every plan query made here, and
	 * startDate may be null.
	 */
	private String classifyId, synopsis, classifyName, startDate;
	/**
	 * Holds the plan's tasks and its PlanAlarm rows.
	 */
	private ExternalDBManage dbManage = null;
	/**
	 * Used here only for the RemindHistory table.
	 */
	private DBManage mDbManage = null;
	/**
	 * Replaced when cancel_all_task arrives; later list updates go to the newest instance.
	 */
	private StudyListFragment mStudyListFragment = null;
	private ViewPager viewPager;
	private WRYH_TextView synopsisTab, studyListTab;
	/**
	 * Kept so the list fragment can be rebuilt on the same page view the pager already shows.
	 */
	private View studyListView;
	private List<View> views = new ArrayList<View>();

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_plan_remind_list")) {
				// updateAllTask below also sends this action, after writing its rows, so the
				// reload sees them.
				mStudyListFragment.updateList(dbManage
						.queryPlanStudyLists(classifyId));
			} else if (intent.getAction().equals("cancel_plan")) {
				// The plan's alarm rows are already deleted; its scheduled alarms go too.
				for (StudyList study : dbManage.queryPlanStudyLists(classifyId)) {
					cancelAlarm(study.getStudyGroupidId());
				}
			} else if (intent.getAction().equals("cancel_all_task")) {
				// updateList reads the date back from the label, which now holds no date, so the
				// list is built anew with no start date and the tasks without their reminders.
				mStudyListFragment = new StudyListFragment(
						dbManage.queryPlanStudyLists(classifyId),
						PlanStudyActivity.this, studyListView, null, dbManage,
						classifyId);
			} else if (intent.getAction().equals("update_all_task")) {
				updateAllTask(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_study_main);
		findViews();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_plan_remind_list");
		filter.addAction("update_all_task");
		filter.addAction("cancel_plan");
		filter.addAction("cancel_all_task");
		// The receiver stays registered from here until onDestroy, so it also reacts while the
		// screen is stopped.
		registerReceiver(receiver, filter);
	}

	private void findViews() {
		// The launching intent must carry extras; getExtras() returns null otherwise and the next
		// line throws.
		Bundle extras = getIntent().getExtras();
		classifyId = extras.getString("classifyId");
		synopsis = extras.getString("synopsis");
		classifyName = extras.getString("classifyName");
		startDate = extras.getString("startDate");
		dbManage = new ExternalDBManage(this);
		mDbManage = new DBManage(this);

		((WRYH_TextView) findViewById(R.id.plan_title_classifyName))
				.setText(classifyName);
		findViewById(R.id.yoga_magazine_detail_title_back).setOnClickListener(
				this);
		findViewById(R.id.yoga_magazine_detail_collection).setVisibility(
				View.GONE);
		findViewById(R.id.yoga_magazine_detail_shared).setVisibility(View.GONE);

		View synopsisView = getLayoutInflater().inflate(R.layout.synopsis, null);
		studyListView = getLayoutInflater().inflate(R.layout.study_list,
				null);
		// Only the view given to the fragment is kept and added to the pager; the fragment object
		// itself is not stored.
		new SynopsisFragment(this, synopsis, synopsisView);
		mStudyListFragment = new StudyListFragment(
				dbManage.queryPlanStudyLists(classifyId), this, studyListView,
				startDate, dbManage, classifyId);
		views.add(synopsisView);
		views.add(studyListView);

		synopsisTab = (WRYH_TextView) findViewById(R.id.text1);
		studyListTab = (WRYH_TextView) findViewById(R.id.text2);
		synopsisTab.setOnClickListener(this);
		studyListTab.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewsPagerAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Colours the tabs for page 0 at start, since ViewPager does not call onPageSelected for
		// the initial page.
		selectTab(0);
	}

	/** 当前页的标签为绿色 */
	private void selectTab(int position) {
		int selected = Color.parseColor(getString(R.color.color_3CBD82));
		int normal = Color.parseColor(getString(R.color.color_1e1e1e));
		synopsisTab.setTextColor(position == 0 ? selected : normal);
		studyListTab.setTextColor(position == 1 ? selected : normal);
	}

	/**
	 * Saves the reminder PlanSettingActivity sent for every task of the plan, as it does for one.
	 */
	private void updateAllTask(Intent intent) {
		// Every extra is expected; a missing strategy throws at the equals call below.
		String weekStart = intent.getStringExtra("weekStart");
		String remindTime = intent.getStringExtra("remindTime");
		String strategy = intent.getStringExtra("strategy");
		String planClassifyId = intent.getStringExtra("classifyId");
		// The tasks come from the classifyId named in the broadcast, which may differ from this
		// screen's classifyId.
		for (StudyList study : dbManage.queryPlanStudyLists(planClassifyId)) {
			String studyChildId = study.getStudyGroupidId();
			// Only the "giveUp" strategy cancels each task's alarm; every strategy still rewrites
			// that task's rows.
			if (strategy.equals("giveUp")) {
				cancelAlarm(studyChildId);
			}
			// Clearing the task's RemindHistory row means its reminder no longer counts as fired.
			mDbManage.delRemindHistory("RemindHistory", studyChildId);
			dbManage.insertPlanRemind("PlanAlarm", studyChildId, weekStart,
					remindTime, strategy, planClassifyId);
		}
		// The second broadcast comes back to this activity's receiver, which reloads the list from
		// the rows just written.
		sendBroadcast(new Intent("setting_plan_remind"));
		sendBroadcast(new Intent("update_plan_remind_list"));
	}

	/** Cancels a task's alarm; its request code is the numeric studyChildId. */
	private void cancelAlarm(String studyChildId) {
		// Cancel finds the alarm only if this PendingIntent matches the one it was set with: the
		// same request code and an intent to AlarmReceiver. For example, id "12" gives request
		// code 12, while a non-numeric id makes Integer.valueOf throw NumberFormatException.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
				Integer.valueOf(studyChildId), new Intent(this,
						AlarmReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yoga_magazine_detail_title_back:
			finish();
			break;
		case R.id.text1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.text2:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean click = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			click = true;
		}
		return click;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
