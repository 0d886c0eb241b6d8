/*
 * Builds one study reminder for the topic named by the classifyName extra: the user picks a time
 * of day and one or more weekdays, and saving writes a RemindCreate to the database and broadcasts
 * refreshes. Times from the task extra are parsed into the same list of maps as newly picked
 * times, tagged by a type key, and shown by TileListAdapter. Each change to that list goes through
 * dateandtimeHandler: message 3 copies the list into mRemindCreate, then posts message 4 to
 * rebuild the adapter and clear nMap. The weekday rows keep checkBoxList in step with the seven
 * check boxes.
 */
package com.evvavo.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.evvavo.base.BaseActivity;
import com.evvavo.broadcast.AlarmReceiver;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.entity.RemindCreate;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.MyListView;
import com.evvavo.view.WRYH_TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建学习提醒界面
 * */
public class CreateRemindActivity extends BaseActivity {
	private LinearLayout weekLayout1, weekLayout2, weekLayout3, weekLayout4, // 选择星期
			weekLayout5, weekLayout6, weekLayout7, addTimeLinear, addLinear; // 添加时间
	private CheckBox weekBox1, weekBox2, weekBox3, weekBox4, weekBox5,
			weekBox6, weekBox7;
	private MyListView mListView;
	private WRYH_TextView  courseTitleTextView,backContentTextView;
	private int mHour;
	private int mMinute;
	/**
	 * Row being built by a time pick or by parsing; onTimeSet ignores picks while it is non-null,
	 * and handler message 4 clears it after the list is redrawn.
	 */
	private Map<String, String> nMap = null;
	private RemindCreate mRemindCreate = null;// 添加时间对象
	private DBManage dbManage = null;
	/**
	 * Set only by a time pick on this screen, cleared when that picked row is deleted. Entries
	 * loaded from the task extra leave it false, so saving needs a fresh pick.
	 */
	private boolean isSelectTime = false; // 是否选择了时间或者别的状态默认是没有选择时间的
	/**
	 * Rows shown in the list; each map has time and timeQuantum, plus a type of newAdd for a pick
	 * or histoty for a parsed entry, and the type decides how a delete is handled.
	 */
	private List<Map<String, String>> timeQuantumList = null;
	/**
	 * Labels of the selected weekdays, taken from R.string.week1 to week7 in the order clicked,
	 * saved as the reminder's week list.
	 */
	private List<String> checkBoxList = null;

	private String classifyName = "";// 主活动的主题名称

	private TileListAdapter adapter = null;
	 
	/**
	 * Raw task extra, parsed by formatAgainTaskInfo and also passed on when cancelling alarms.
	 */
	private String againTask = "";

	static final private int SHOW_DATAPICK = 0;
	/**
	 * Both dialog ids build the same 24-hour time picker in onCreateDialog.
	 */
	static final private int DATE_DIALOG_ID = 1;
	static final private int SHOW_TIMEPICK = 2;
	static final private int TIME_DIALOG_ID = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.create_remind_activity);
        
	 
	 
		dbManage = new DBManage(this);
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		setTimeOfDay();
		findViews();
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回键 */
		case R.id.among_them_video_course_back:
			finish();
			break;
		/** 添加时间 */
		case R.id.create_remind_add_time:
			// Any row in the list, picked or loaded, blocks the picker until it is deleted, so
			// only one time can be pending.
			if (timeQuantumList != null && timeQuantumList.size() > 0) {
				ToolsUtils.showToast("请删除之前提醒时间,在次设置提醒!", this);
				return;
			}
			Message msg = new Message();
			msg.what = SHOW_TIMEPICK;
			dateandtimeHandler.sendMessage(msg);
			break;

		/** 初始化的时候从数据库读取数据或者添加数据的时候 */
		case R.id.create_remind_activity_addRemind:
			// Saving needs both a fresh pick and at least one weekday; each failure shows its own
			// toast and keeps the screen open.
			if (isSelectTime == true) {
				if (checkBoxList.size() > 0) {
					mRemindCreate.setClassifyName(classifyName);
					// The current time in milliseconds, as a decimal string, is stored as the save
					// time.
					mRemindCreate
							.setSaveTime(String.valueOf(System.currentTimeMillis()));
					mRemindCreate.setWeekList(checkBoxList);
					dbManage.insertRemindInfoOrinsertRemindWeek("RemindInfo",
							null, mRemindCreate);
					ToolsUtils
							.showToast(getString(R.string.createRemindSuccess),
									this);
					// 只要是同一个模块下面有新的提醒过来 这是把设置为开启状态
					dbManage.updateRemindState("RemindInfo", null,
							Const.REMIND_STATE_OPEN, classifyName);
					// 创建完的照了提醒之后其它该主任的状态要改变变成开启状态
					Intent intent = new Intent("update_remind");// 刷新主界面点击之后该提醒是开启状态
					sendBroadcast(intent);
					Intent intent2 = new Intent("update_remind_task_list");// 刷新主界面点击之后该提醒是开启状态
					sendBroadcast(intent2);
					finish();
				} else {
					ToolsUtils.showToast(getString(R.string.settingWeek), this);
				}
			} else {
				ToolsUtils.showToast(getString(R.string.remindTimeToast), this);
			}

			break;
		case R.id.create_remind_activity_layout_week1:

			// Each weekday row toggles its check box and the list together, so a label is added
			// only when its box was unchecked and removed only when it was checked, which keeps
			// the list free of duplicates while the boxes change only here.
			if (weekBox1.isChecked()) {
				checkBoxList.remove(getString(R.string.week1));
				weekBox1.setChecked(false);
			} else {
				checkBoxList.add(getString(R.string.week1));
				weekBox1.setChecked(true);
			}
			break;
		case R.id.create_remind_activity_layout_week2:

			if (weekBox2.isChecked()) {
				weekBox2.setChecked(false);
				checkBoxList.remove(getString(R.string.week2));
			} else {
				checkBoxList.add(getString(R.string.week2));
				weekBox2.setChecked(true);
			}
			break;
		case R.id.create_remind_activity_layout_week3:
			if (weekBox3.isChecked()) {
				checkBoxList.remove(getString(R.string.week3));
				weekBox3.setChecked(false);
			} else {
				checkBoxList.add(getString(R.string.week3));
				weekBox3.setChecked(true);
			}
			break;
		case R.id.create_remind_activity_layout_week4:

			if (weekBox4.isChecked()) {
				checkBoxList.remove(getString(R.string.week4));
				weekBox4.setChecked(false);
			} else {
				checkBoxList.add(getString(R.string.week4));
				weekBox4.setChecked(true);
			}
			break;
		case R.id.create_remind_activity_layout_week5:

			if (weekBox5.isChecked()) {
				checkBoxList.remove(getString(R.string.week5));
				weekBox5.setChecked(false);
			} else {
				checkBoxList.add(getString(R.string.week5));
				weekBox5.setChecked(true);
			}
			break;
		case R.id.create_remind_activity_layout_week6:

			if (weekBox6.isChecked()) {
				checkBoxList.remove(getString(R.string.week6));
				weekBox6.setChecked(false);
			} else {
				checkBoxList.add(getString(R.string.week6));
				weekBox6.setChecked(true);
			}
			break;
		case R.id.create_remind_activity_layout_week7:

			if (weekBox7.isChecked()) {
				checkBoxList.remove(getString(R.string.week7));
				weekBox7.setChecked(false);
			} else {
				checkBoxList.add(getString(R.string.week7));
				weekBox7.setChecked(true);
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case DATE_DIALOG_ID:
		case TIME_DIALOG_ID:
			// Starts at mHour:mMinute; onPrepareDialog resets the picker to those values whenever
			// the dialog is shown again, because showDialog reuses the dialog it created first.
			d = new TimePickerDialog(this, mTimeSetListener, mHour, mMinute,
					true);
			break;
		}

		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DATE_DIALOG_ID:

			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}

	}

	/* 处理时间选择事件 */

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			mHour = hourOfDay;
			mMinute = minute;
			// A non-null nMap means a row is still pending, so a second pick is dropped until
			// message 4 clears it.
			if (nMap == null) {
				nMap = new HashMap<String, String>();
				// Minutes are not zero-padded: picking 14:05 stores time 14:5, hour 14, minute 5
				// and timeQuantum pm.
				nMap.put("time", String.valueOf(mHour) + ":" + mMinute);
				nMap.put("hour", String.valueOf(mHour));
				nMap.put("type", "newAdd");
				nMap.put("minute", String.valueOf(minute));
			} else {
				return;
			}
			// Hours 12 to 23 are pm and 0 to 11 am, while the stored hour stays in 24-hour form.
			if (hourOfDay >= 12) {
				nMap.put("timeQuantum", "pm");
			} else {
				nMap.put("timeQuantum", "am");
			}
			timeQuantumList.add(nMap);
			// Marks that a fresh time exists, which the save button requires.
			isSelectTime = true;
			dateandtimeHandler.sendEmptyMessage(3);
		}

	};
	Handler dateandtimeHandler = new Handler() {// 更新日期与显示时间

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;

			case 3:
				// Message 3 hands the list to mRemindCreate and chains to 4, which rebuilds the
				// adapter from mRemindCreate's list and ends the pending pick by clearing nMap.
				mRemindCreate.setRemindTimeList(timeQuantumList);
				dateandtimeHandler.sendEmptyMessage(4);
				break;
			case 4:
				adapter = new TileListAdapter(
						mRemindCreate.getRemindTimeList());
				mListView.setAdapter(adapter);
				nMap = null;
				break;
			}
		}

	};

	/**
	 * 初始化提醒的时间是用当前的时间
	 * */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	/**
	 * 关闭提醒 关闭闹钟响铃
	 * 
	 * */
	private void cancelAlarm(String againTask) {
		// The parameter hides the field of the same name. The string from ToolsUtils.formatLong is
		// parsed as an int and used as the request code, so cancel only matches an alarm set with
		// that code and an intent for AlarmReceiver; any exception, such as a non-numeric string,
		// is swallowed and nothing is cancelled.
		try {
			String saveTime = ToolsUtils.formatLong(againTask);
			Intent intent = new Intent(this, AlarmReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
					Integer.valueOf(saveTime), intent, 0);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Exception e) {
			
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the screen and consumes the key; other keys return false without reaching
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return flag;
	}

	private void findViews() {
		// Both extras are read through getExtras() with no null check, so the launching intent
		// must carry a bundle.
		againTask = this.getIntent().getExtras().getString("task");
		classifyName = this.getIntent().getExtras().getString("classifyName");
		mRemindCreate = new RemindCreate();
		timeQuantumList = new ArrayList<Map<String, String>>();
		checkBoxList = new ArrayList<String>();
		addLinear = (LinearLayout) findViewById(R.id.create_remind_activity_addRemind);
		mListView = (MyListView) findViewById(R.id.create_remind_activity_listview);// 时间列表
		weekLayout1 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week1);// 选择日期
		weekLayout2 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week2);
		weekLayout3 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week3);
		weekLayout4 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week4);
		weekLayout5 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week5);
		weekLayout6 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week6);
		weekLayout7 = (LinearLayout) findViewById(R.id.create_remind_activity_layout_week7);
		weekBox1 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week1);// 日期
		weekBox2 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week2);
		weekBox3 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week3);
		weekBox4 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week4);
		weekBox5 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week5);
		weekBox6 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week6);
		weekBox7 = (CheckBox) findViewById(R.id.create_remind_activity_checkBox_week7);
        addTimeLinear = (LinearLayout) findViewById(R.id.create_remind_add_time);// 添加时间

        backLayout = (LinearLayout) findViewById(R.id.among_them_video_course_back);
        courseTitleTextView = (WRYH_TextView) findViewById(R.id.among_them_video_course_title_name);
        backContentTextView =(WRYH_TextView) findViewById(R.id.among_them_back_content);
        backContentTextView.setText(getString(R.string.back));
        courseTitleTextView.setText(classifyName);
        
		backLayout.setOnClickListener(this);
		weekLayout1.setOnClickListener(this);// 周一
		weekLayout2.setOnClickListener(this);// 周二
		weekLayout3.setOnClickListener(this);// 周三
		weekLayout4.setOnClickListener(this);// 周四
		addTimeLinear.setOnClickListener(this);// 添加时间列表
		weekLayout5.setOnClickListener(this);// 周五
		weekLayout6.setOnClickListener(this);// 周六
		weekLayout7.setOnClickListener(this);// 周日
		addLinear.setOnClickListener(this);
		// Runs last, after the lists and mListView exist, because parsing adds rows and posts
		// message 3.
		formatAgainTaskInfo();
	}

	/**
	 * Shows each row as its time, a tab and am or pm, with a delete control whose behavior depends
	 * on the row's type.
	 */
	class TileListAdapter extends BaseAdapter {// 提醒时间列表适配器
		private List<Map<String, String>> list;

		public TileListAdapter(List<Map<String, String>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.create_remind_item, null);
			}
			WRYH_TextView textView = (WRYH_TextView) convertView
					.findViewById(R.id.create_remind_item_startTime);

			textView.setText(list.get(position).get("time") + "\t"
					+ list.get(position).get("timeQuantum"));
			// 删除按钮
			WRYH_TextView delTextView = (WRYH_TextView) convertView
					.findViewById(R.id.create_remind_item_DelRemind);
			delTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows picked on this screen live only in memory, so deleting one just drops
					// it, clears isSelectTime and rebuilds the adapter; loaded rows are also
					// removed from the RemindTime and RemindInfo tables by topic and time, have
					// their alarm cancelled, and trigger a task-list refresh broadcast.
					if (mRemindCreate.getRemindTimeList().get(position)
							.get("type").equals("newAdd")) {
						// 自己手动添加的 数据库没有必要删除
						mRemindCreate.getRemindTimeList().remove(position);
						isSelectTime = false;
						dateandtimeHandler.sendEmptyMessage(4);
					} else {
						// 初始化的时候从数据库读取数据的时候
						dbManage.delRemindTask("RemindTime", classifyName, list
								.get(position).get("time"));// 删除后台数据
						dbManage.delRemindTask("RemindInfo", classifyName, list
								.get(position).get("time"));// 删除后台数据
						cancelAlarm(list.get(position).get("time"));// 移除后台相应的闹钟
						mRemindCreate.getRemindTimeList().remove(position);
						adapter.notifyDataSetChanged();
						Intent intent = new Intent("update_remind_task_list");// 移除以后刷新闹钟界面
						sendBroadcast(intent);
					}
				}
			});

			return convertView;
		}

	}

	private void formatAgainTaskInfo() {
		// Entries are separated by two tabs and each holds a time and am or pm separated by one
		// tab: "8:30\tam\t\t20:0\tpm" gives two rows. A string of five characters or fewer counts
		// as no task.
		int length = againTask.length();
		try {
			if (length > 5) {
				String[] con = againTask.split("\t\t");
				for (int i = 0; i < con.length; i++) {
					String[] timeSplit = con[i].split("\t");
					nMap = new HashMap<String, String>();
					nMap.put("time", timeSplit[0]);
					// Any type other than newAdd makes a delete go to the database.
					nMap.put("type", "histoty");
					nMap.put("timeQuantum", timeSplit[1]);
					timeQuantumList.add(nMap);
				}
				dateandtimeHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			// An entry with no tab throws out of the loop; rows already added stay in the list,
			// but message 3 is never sent, so they are not shown.
			return;
		}

	}

}
