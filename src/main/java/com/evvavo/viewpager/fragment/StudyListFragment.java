/*
 * Runs the study plan page for one video course: a list of StudyList items, a start-date label and
 * a cancel button. Picking a date checks that it is today or later and in the current year. It
 * then shows the date, gives it to StudyListAdpater, saves it through ExternalDBManage and
 * broadcasts update intents. Confirming a cancel deletes the plan date and alarm rows and
 * broadcasts cancel intents. The label text is the state the parts share, because updateList reads
 * the date back from it.
 */
package com.evvavo.viewpager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.evvavo.activity.R;
import com.evvavo.adapter.StudyListAdpater;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.entity.StudyList;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StudyListFragment {

	/** 日期对话框 */
	private final int DATE_DIALOG = 1;
	/** 数据集合 */
	private List<StudyList> mList = null;
	/** 父类 */
	private Activity activity = null;
	/** 请求页面View */
	private View view;
	/** 开始日期 */
	private WRYH_TextView startDaTextView = null;
	/** 列表 */
	private ListView listView;
	/** 适配器 */
	private StudyListAdpater adpater = null;
	/** 取消按钮 */
	private Button cancelTextView;
	/** 数据库 */
	private ExternalDBManage dbManage = null;
	/** 视频课程id */
	private String classifyId;
	/** 开始日期字符串 */
	private String startDateString;

	/**
	 * 构造函数
	 * 
	 * @param mList
	 * @param activity
	 * @param view
	 * @param startDateString
	 * @param dbManage
	 * @param classifyId
	 */
	public StudyListFragment(List<StudyList> mList, Activity activity,
			View view, String startDateString, ExternalDBManage dbManage,
			String classifyId) {
		this.mList = mList;
		this.dbManage = dbManage;
		this.classifyId = classifyId;
		this.startDateString = startDateString;
		this.activity = activity;
		this.view = view;
		// findViews uses view, activity, mList, classifyId and startDateString, so it runs only
		// after all of them are set.
		findViews();
	}

	/**
	 * 更新列表
	 * 
	 * @param mList
	 */
	public void updateList(List<StudyList> mList) {
		
		this.mList = mList;
		// The label is read first, because the new adapter below has no start date until it is set
		// from this text.
		String startDateText = startDaTextView.getText().toString();

		adpater = new StudyListAdpater(mList, activity, classifyId);
		listView.setAdapter(adpater);

		if(!startDateText.equals("")){
			// A shown date reads "起始日期:" followed by the date, so element 1 after splitting on the
			// colon is the bare date string.
			adpater.setPlanStartDate(startDateText.split(":")[1]);
		}
		
	}

	/** 中间层处理展示页面 */
	private void findViews() {

		startDaTextView = (WRYH_TextView) view
				.findViewById(R.id.study_list_plan_startDate);
		listView = (ListView) view.findViewById(R.id.study_list_listview);
		cancelTextView = (Button) view.findViewById(R.id.study_list_plan_cancel);

		adpater = new StudyListAdpater(mList, activity, classifyId);
		listView.setAdapter(adpater);

		// The adapter gets the start date even when it is null or empty. Only the label and the
		// button depend on the check below.
		adpater.setPlanStartDate(startDateString);

		if (startDateString != null && !startDateString.equals("")) {
			startDaTextView.setText("起始日期:" + startDateString);
		} else {
			// With no plan, cancelling makes no sense, so the button starts disabled until
			// onDateSet enables it.
			cancelTextView.setEnabled(false);
		}

		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
				dialog.setTitle(activity.getString(R.string.Remind));
				dialog.setIcon(R.drawable.alarm_icon);
				dialog.setMessage("是否取消当前计划?");
				// "否" only closes the dialog. The neutral "是" button does the cancelling.
				dialog.setNegativeButton("否", null);
				dialog.setNeutralButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消当前计划
								startDateString = null;
								// The adapter is cleared first, then the PlanClassify and
								// PlanAlarm rows for this classifyId are deleted. Only after that
								// do the broadcasts ask for the plan list to refresh and the alarm
								// to be cancelled.
								adpater.setPlanStartDate(startDateString);

								// 更新开始日期
								dbManage.delPlanDate("PlanClassify", classifyId);
								// 取消当前提醒
								dbManage.delPlanAlarm("PlanAlarm", classifyId);
								// 更新计划列表
								activity.sendBroadcast(new Intent(
										"update_plan_list"));
								// 取消闹钟提醒
								activity.sendBroadcast(new Intent(
										"cancel_plan"));
								cancelTextView.setEnabled(false);
								// The label loses its "起始日期:" prefix and shows the selectStartDate
								// prompt.
								startDaTextView.setText(activity.getString(R.string.selectStartDate));
								
								//取消当前课程所有任务
								activity.sendBroadcast(new Intent("cancel_all_task"));

							}

						});

				dialog.show();

			}

		});

		startDaTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 建立数据显示
				Dialog dialog = onCreateDialog(DATE_DIALOG);
				// A new dialog is built on every tap, and it opens on today's date.
				dialog.show();

			}

		});

	}
	
	/** 回掉函数 */
	public void setComState(){
		
	}

	/** 选择对话框 */
	protected Dialog onCreateDialog(int id) {

		final Calendar calendar = Calendar.getInstance();

		Dialog dialog = null;
		switch (id) {
		
		// DATE_DIALOG is the only id handled here, so any other id returns null.
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {

					// The picker month is zero-based, so 1 is added. The numbers are not
					// zero-padded: month 0 with day 5 gives "<year>-1-5", which the yyyy-MM-dd
					// parser still reads.
					String time = new StringBuilder().append(year).append("-")
							.append((month + 1)).append("-").append(dayOfMonth)
							.toString();

					boolean isTodayOrLater = isCompareTo(time);

					if (isTodayOrLater) {

						String curYear = getCurrentYear();

						// Only dates in the current calendar year pass, judged by the year prefix
						// of the string. A later year gets the maxDate toast.
						if (time.startsWith(curYear)) {
							
							cancelTextView.setEnabled(true);
							startDaTextView.setText("起始日期:" + time);
							adpater.setPlanStartDate(time);
							// The database writes come before the broadcasts that announce the new
							// plan date and alarm.
							dbManage.insertPlanDate("PlanClassify", classifyId, time);
							dbManage.updatePlanAlarm("PlanAlarm", classifyId,time);
							activity.sendBroadcast(new Intent("update_plan_list"));
							activity.sendBroadcast(new Intent("update_alarm_remind"));
							
						} else {
							
							ToolsUtils.showToast(activity.getString(R.string.maxDate), activity);
							
						}

					} else {
						// A date earlier than today ends here with the dateFormatDateError toast.
						ToolsUtils.showToast(activity.getString(R.string.dateFormatDateError),
								activity);

					}

				}
			};
			
			// Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
			dialog = new DatePickerDialog(activity, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			
			break;
			
		}
		
		return dialog;
	}

	/**
	 * 比较时间是否正确
	 * 
	 * @param time
	 * @return
	 */
	private static boolean isCompareTo(String time) {
		boolean flag = true;

		String inputDate = time;

		// Today is formatted and parsed with the same yyyy-MM-dd pattern as the input, so both
		// dates are compared at midnight and the time of day plays no part.
		String nowDate = getNowTime(new Date());

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar inputCalendar = Calendar.getInstance();
		Calendar nowCalendar = Calendar.getInstance();
		try {
			inputCalendar.setTime(dateFormat.parse(inputDate));
			nowCalendar.setTime(dateFormat.parse(nowDate));

		} catch (ParseException e) {
			System.err.println("格式不正确");
		}

		int result = inputCalendar.compareTo(nowCalendar);

		// compareTo is negative for an earlier input date, giving false. Zero (today) and positive
		// (later) both give true.
		flag = result != 0 ? result < 0 ? false : true : true;

		return flag;
	}

	/**
	 * 获取当前日期
	 * 
	 * @param date
	 * @return
	 */
	private static String getNowTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		return format.format(date);
	}

	/**
	 * 返回当前年份
	 * 
	 * @return
	 */
	private static String getCurrentYear() {
		// This is the year text that onDateSet matches against the start of the picked date
		// string.
		SimpleDateFormat format = new SimpleDateFormat("yyyy");

		return format.format(new Date());
	}

}
