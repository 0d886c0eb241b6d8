/*
 * Shows four fixed reminder slots, each with a time line, a weekday line and an on/off checkbox,
 * filled from the reminder rows that DBManage returns. Loading runs through the handler: message 1
 * reads all rows and message 2 rebuilds the slot views. findViews starts the first load, and an
 * "update_remind_task_list" broadcast clears the views and starts it again. Toggling a checkbox
 * writes that slot's state through DBManage, then either broadcasts "update_remind" or cancels the
 * slot's alarms. Tapping a slot opens CreateRemindActivity with the slot's name and time text, or
 * opens LoginActivity when LOGIN_STATE is 1.
 */
package com.evvavo.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.app.YogaApplication;
import com.evvavo.broadcast.AlarmReceiver;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.entity.AlarmRemind;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 显示当前设置闹钟时间的类
 */
public class AlarmRemindListActivity extends FinalActivity{
	@ViewInject(id=R.id.among_them_video_course_back)
	LinearLayout backLayout;
	@ViewInject(id=R.id.among_them_video_course_title_name)
	WRYH_TextView courseTitleTextView;
	@ViewInject(id=R.id.among_them_back_content)
	WRYH_TextView backContentTextView;
	@ViewInject(id=R.id.alarm_remind_list_activity_layout_alerm1,click="btnClick")
	LinearLayout alarmLayout1;
	@ViewInject(id=R.id.alarm_remind_list_activity_layout_alerm2,click="btnClick")
	LinearLayout alarmLayout2;
	@ViewInject(id=R.id.alarm_remind_list_activity_layout_alerm3,click="btnClick")
	LinearLayout alarmLayout3;
	@ViewInject(id=R.id.alarm_remind_list_activity_layout_alerm4,click="btnClick")
	LinearLayout alarmLayout4;
	@ViewInject(id=R.id.alerm_remind_list_activity_checkbox1)
	CheckBox checkBox1;
	@ViewInject(id=R.id.alerm_remind_list_activity_checkbox2)
	CheckBox checkBox2;
	@ViewInject(id=R.id.alerm_remind_list_activity_checkbox3)
	CheckBox checkBox3;
	@ViewInject(id=R.id.alerm_remind_list_activity_checkbox4)
	CheckBox checkBox4;
	@ViewInject(id=R.id.alerm_remind_list_activity_time1)
	WRYH_TextView time1;
	@ViewInject(id=R.id.alerm_remind_list_activity_time2)
	WRYH_TextView time2;
	@ViewInject(id=R.id.alerm_remind_list_activity_time3)
	WRYH_TextView time3;
	@ViewInject(id=R.id.alerm_remind_list_activity_time4)
	WRYH_TextView time4;
	@ViewInject(id=R.id.alerm_remind_list_activity_week1)
	WRYH_TextView week1;
	@ViewInject(id=R.id.alerm_remind_list_activity_week2)
	WRYH_TextView week2;
	@ViewInject(id=R.id.alerm_remind_list_activity_week3)
	WRYH_TextView week3;
	@ViewInject(id=R.id.alerm_remind_list_activity_week4)
	WRYH_TextView week4;
	
	/**
	 * dbManage is created in findViews before the first load. list is replaced on every message 1
	 * and read only by setAlarmRemindInfo.
	 */
	private DBManage dbManage = null;
	private List<AlarmRemind> list = null;
	
	/**
	 * Shared by all four boxes and detached while setAlarmRemindInfo sets them, so loading from
	 * the database writes nothing back and cancels no alarms.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.alerm_remind_list_activity_checkbox1:
				// The weekday text is filled only from stored rows, so an empty one means the slot
				// has no reminder and its box is forced back to unchecked.
				if (week1.length() > 0) {
					if (isChecked) {
						// Turning a slot on only stores the open state and broadcasts
						// "update_remind"; scheduling is left to whoever receives that broadcast.
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_OPEN, getString(R.string.alerm1));
						sendBroadcast(new Intent("update_remind"));
					}else {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_NO, getString(R.string.alerm1));
						// The time text passed here is the tab-joined list that setAlarmRemindInfo
						// built, so cancelAlarm can split it back into single times.
						cancelAlarm(time1.getText().toString());
					}
				}else {
					buttonView.setChecked(false);
				}
				break;
			case R.id.alerm_remind_list_activity_checkbox2:
				if (week2.getText().toString().length() > 0) {
					if (isChecked) {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_OPEN, getString(R.string.alerm2));
						sendBroadcast(new Intent("update_remind"));
					}else {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_NO, getString(R.string.alerm2));
						cancelAlarm(time2.getText().toString());
					}
				}else {
					buttonView.setChecked(false);
				}
				break;
			case R.id.alerm_remind_list_activity_checkbox3:
				if (week3.length() > 0) {
					if (isChecked) {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_OPEN, getString(R.string.alerm3));
						sendBroadcast(new Intent("update_remind"));
					}else {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_NO, getString(R.string.alerm3));
						cancelAlarm(time3.getText().toString());
					}
				}else {
					buttonView.setChecked(false);
				}
				break;
			case R.id.alerm_remind_list_activity_checkbox4:
				if (week4.length() > 0) {
					if (isChecked) {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_OPEN, getString(R.string.alerm4));
						sendBroadcast(new Intent("update_remind"));
					}else {
						dbManage.updateRemindState("RemindInfo", null, Const.REMIND_STATE_NO, getString(R.string.alerm4));
						cancelAlarm(time4.getText().toString());
					}
				}else {
					buttonView.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.alarm_remind_list_activity);
		findViews();

	}

	
	public void btnClick(View v)  {
		
		// A LOGIN_STATE of 1 sends the user to log in instead of editing a reminder.
		if (((YogaApplication) getApplication()).LOGIN_STATE == 1) {
			ToolsUtils.showToast(getString(R.string.loginToast), this);
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class) ;
			startActivity(intent);
			
		}else {
			Intent intent = new Intent();
			intent.setClass(this, CreateRemindActivity.class);
			// Each slot passes its fixed name as "classifyName" and its whole displayed time text
			// as "task". Any other view still starts CreateRemindActivity, but with no extras.
			switch (v.getId()) {
			case R.id.alarm_remind_list_activity_layout_alerm1:
				intent.putExtra("classifyName", getString(R.string.alerm1));
				intent.putExtra("task", time1.getText().toString());
				
				break;
			case R.id.alarm_remind_list_activity_layout_alerm2:
				intent.putExtra("classifyName", getString(R.string.alerm2));
				intent.putExtra("task", time2.getText().toString());
				break;
			case R.id.alarm_remind_list_activity_layout_alerm3:
				intent.putExtra("classifyName", getString(R.string.alerm3));
				intent.putExtra("task", time3.getText().toString());
				
				break;
			case R.id.alarm_remind_list_activity_layout_alerm4:
				intent.putExtra("classifyName", getString(R.string.alerm4));
				intent.putExtra("task", time4.getText().toString());
				
				break;
			default:
				break;
			}
			startActivity(intent);
			
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				handled = true;
				break;
			default:
				break;
		}
	
		return handled;
	}
	/**
	 * Message 1 reads the rows and then posts message 2, so the views are rebuilt on a later pass
	 * of the same looper.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = dbManage.queryRemindTime(null, null);
				handler.sendEmptyMessage(2);
				break;
			case 2:
				setAlarmRemindInfo();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * The eight text views must be emptied before reloading, because setAlarmRemindInfo only
	 * appends and skips text that is already shown. Without this step, deleted times would stay on
	 * screen.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_remind_task_list")) {
				week1.setText("");
				week1.setVisibility(View.GONE);
				week2.setText("");
				week2.setVisibility(View.GONE);
				week3.setText("");
				week3.setVisibility(View.GONE);
				week4.setText("");
				week4.setVisibility(View.GONE);
				
				time1.setText("");
				time1.setVisibility(View.GONE);
				time2.setText("");
				time2.setVisibility(View.GONE);
				time3.setText("");
				time3.setVisibility(View.GONE);
				time4.setText("");
				time4.setVisibility(View.GONE);
				
				handler.sendEmptyMessage(1);
				
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in findViews, which runs once from onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * 初始化控件的方法
	 */
	private void findViews() {
		// The receiver is registered before the first load is posted, so a refresh broadcast sent
		// during that load is still handled.
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_remind_task_list");
		super.registerReceiver(receiver, filter);
		
		dbManage = new DBManage(this);
		handler.sendEmptyMessage(1);
		courseTitleTextView.setText(getString(R.string.yagaRemind));
		backContentTextView.setText(getString(R.string.main_home));
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		

	}
	
	/**
	 * 设置闹钟的状态的方法
	 */
	private void setAlarmRemindInfo() {
		// Listeners come off before the boxes are reset, so neither the reset nor the checks below
		// reach the database or cancel alarms.
		checkBox1.setOnCheckedChangeListener(null);
		checkBox2.setOnCheckedChangeListener(null);
		checkBox3.setOnCheckedChangeListener(null);
		checkBox4.setOnCheckedChangeListener(null);
		checkBox1.setChecked(false);
		checkBox2.setChecked(false);
		checkBox3.setChecked(false);
		checkBox4.setChecked(false);

		// Rows are grouped by matching classifyName against the four slot strings, and a row that
		// matches none is ignored. For example, two slot-1 rows with times 07:00 and 19:00, both
		// on Mon, give time1 "07:00\tq1\t\t19:00\tq2\t\t" and week1 "Mon\t\t", where q1 and q2 are
		// the rows' time quanta.
		for (int i = 0; i < list.size(); i++) {
			String classifyName = list.get(i).getClassifyName();
			String time = list.get(i).getTime();
			String week = list.get(i).getRemindWeek();
			String remindState = list.get(i).getRemindState();
			String timeQuantum = list.get(i).getTimeQuantum();
			if (classifyName.equals(getString(R.string.alerm1))) {//如果这是第一个闹钟
				time1.setVisibility(View.VISIBLE);
				week1.setVisibility(View.VISIBLE);
				if(!time1.getText().toString().contains(time)){
				time1.append(time+"\t"+timeQuantum+"\t\t");
				}
				if (!week1.getText().toString().contains(week)) {
					week1.append(week+"\t\t");
				}
				// Every box was cleared above, so only a slot whose rows are open shows checked.
				if (remindState.equals(Const.REMIND_STATE_OPEN)) {
					checkBox1.setChecked(true);
				}
			}else if (classifyName.equals(getString(R.string.alerm2))) {//如果这是第二个闹钟
				time2.setVisibility(View.VISIBLE);
				week2.setVisibility(View.VISIBLE);
				if(!time2.getText().toString().contains(time)){
				time2.append(time+"\t"+timeQuantum+"\t\t");
				}
				if (!week2.getText().toString().contains(week)) {
					week2.append(week+"\t\t");
				}
				if (remindState.equals(Const.REMIND_STATE_OPEN)) {
					checkBox2.setChecked(true);
				}
			}else if (classifyName.equals(getString(R.string.alerm3))) {//如果这是第三个闹钟
				time3.setVisibility(View.VISIBLE);
				week3.setVisibility(View.VISIBLE);
				if(!time3.getText().toString().contains(time)){
				time3.append(time+"\t"+timeQuantum+"\t\t");
				}
				if (!week3.getText().toString().contains(week)) {
					week3.append(week+"\t\t");
				}
				if (remindState.equals(Const.REMIND_STATE_OPEN)) {
					checkBox3.setChecked(true);
				}
			}else if (classifyName.equals(getString(R.string.alerm4))) {//如果这是第四个闹钟
				time4.setVisibility(View.VISIBLE);
				week4.setVisibility(View.VISIBLE);
				if(!time4.getText().toString().contains(time)){
				time4.append(time+"\t"+timeQuantum+"\t\t");
				}
				if (!week4.getText().toString().contains(week)) {
					week4.append(week+"\t\t");
				}
				if (remindState.equals(Const.REMIND_STATE_OPEN)) {
					checkBox4.setChecked(true);
				}
			}
		}
		
		// The listeners go back on only after every box reflects the stored state.
		checkBox1.setOnCheckedChangeListener(listener);
		checkBox2.setOnCheckedChangeListener(listener);
		checkBox3.setOnCheckedChangeListener(listener);
		checkBox4.setOnCheckedChangeListener(listener);
	}

	
	/**
	 * 取消闹钟方法
	 * @param againTask
	 */
	@SuppressWarnings("deprecation") private void cancelAlarm(String againTask ) {
		// Texts of five characters or fewer are skipped. Otherwise the text is split on "\t\t"
		// into entries, and the part of each entry before its first "\t" is the time. For example,
		// "07:00\tq\t\t19:00\tq\t\t" yields "07:00" and "19:00", because split drops the trailing
		// empty piece.
		int length = againTask.length();
		try {
		if (length > 5) {
			String[] con = againTask.split("\t\t");
			for (int i = 0; i < con.length; i++) {
				String timeSplit = con[i].split("\t")[0];
				
				String saveTime = ToolsUtils.formatLong(timeSplit);
				Intent intent = new Intent(this, AlarmReceiver.class);
				// The request code is the integer parsed from formatLong's result. cancel removes
				// a pending broadcast to AlarmReceiver only if it was made with the same request
				// code.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						Integer.valueOf(saveTime), intent, 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
		}
		} catch (Exception e) {
		}
	}

	/**
	 * umeng统计activity的时长
	 */
	@Override
	public void onResume() {
		// onResume and onPause pair with MobclickAgent so that it can measure how long this screen
		// stays in front.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
