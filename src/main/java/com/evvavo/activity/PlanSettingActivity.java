/*
 * Lets the user set up a study-plan reminder for one course item and download or play its video.
 * It reads the item's data from the launching Intent, marks the planned week on a calendar, and
 * routes every click through onClick. Picking a time fills curH, curM and remindTime; the strategy
 * popup checks those fields and weekStart, then saves the reminder or broadcasts it for all tasks.
 * Downloads go through FileManage: the listener reports progress, and the Handler both redraws the
 * bar and starts the download. The isTaskRun flag ties these together, guarding against a second
 * download and deciding whether leaving needs confirmation.
 */
package com.evvavo.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;
import com.squareup.timessquare.CalendarPickerView.SelectionMode;
import com.evvavo.activity.R;
import com.evvavo.base.BaseActivity;
import com.evvavo.broadcast.AlarmReceiver;
import com.evvavo.callback.FileTransferListener;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.filemanage.FileManage;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.RoundProgressBar;
import com.evvavo.view.WRYH_TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class PlanSettingActivity extends BaseActivity {
	private WRYH_TextView collectionTextView, sharedTextView, titleTextView;
	private ImageView videoImageView, startImageView;
	private LinearLayout mLayout;
	private RoundProgressBar mBar;
	private RelativeLayout videoLayout;
	private CalendarPickerView calendar;
	/**
	 * Filled from the launching Intent's extras in findViews, except nowtime, which getNowTime and
	 * formatNowTime overwrite on each call.
	 */
	private String studyListInfo, videoThumbnailPath, fileDownloadState,
			remindTime, nowtime, weekStart, classifyId;
	protected String videoFilePath;
	/**
	 * Default reminder strategy; the popup's determine handler resets it to this value after each
	 * successful save.
	 */
	private String strategy = "15分钟";
	private String filePath, studyChildId;
	private Button settingTime, settingRemind, allTesk;
	/**
	 * Hour and minute from the time picker. Both stay 0 until a time is picked, which the save
	 * check relies on.
	 */
	private int curH = 0, curM = 0;
	private Calendar mCalendar = null;
	private PopupWindow popup = null;
	private FinalBitmap fp = null;
	private File file = null;
	private DBManage mDbManage = null;
	private ExternalDBManage dbManage = null;
	private FileManage fileManage = null;
	private int progress = 0;
	/**
	 * isAllTask is set only by the all-task button and never cleared, so it holds for the rest of
	 * this activity's life.
	 */
	private boolean isAllTask = false, isEmptyRemind = false;
	/**
	 * True from the moment handleMessage starts a download until the listener reports success or
	 * error. It blocks a second download and makes doBack ask before leaving.
	 */
	private boolean isTaskRun = false;
	/**
	 * Receives FileManage callbacks for the video download started in handleMessage case 2.
	 */
	FileTransferListener mFileTransferListener = new FileTransferListener() {
		@Override
		public void fileDownloadSuccess(File savePath) {
			isTaskRun = false;
			ToolsUtils.showToast(
					getString(R.string.fileDownloadSuccess),
					PlanSettingActivity.this);
			// Records the finished download for this item's id, and the broadcast below lets list
			// screens refresh.
			dbManage.updateFileDownloadState("PlanClassifyList", null,
					studyChildId);
			mBar.setVisibility(View.GONE);
			startImageView.setVisibility(View.VISIBLE);
			fileDownloadState = Const.VIDEO_DOWNLOAD_OVER;
			sendBroadcast(new Intent("update_plan_remind_list"));
		}

		@Override
		public void fileDownloadProgress(long fileSize, long downloadCount) {
			// Percentage in whole units: 10000 * downloaded / size is long division, then divided
			// by 100 as a float and truncated. For 2500 of 10000 bytes: 2500 / 100.0 = 25.
			// fileSize must be positive, because a long division by zero throws.
			progress = (int) (10000L * downloadCount / fileSize / 100.0F);
			Log.d("eee", "下载进度" + progress);
			// Only stores the value here; handleMessage case 1 pushes it into the progress bar.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void fileDownloadError(String message, String url) {
			// Clearing the flag lets the user start the download again from the play button.
			isTaskRun = false;
			ToolsUtils.showToast(
					getString(R.string.fileDownloadError) + message,
					PlanSettingActivity.this.getApplicationContext());
			mBar.setVisibility(View.GONE);
			startImageView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.plan_setting);
		findViews();
	}

	/**
	 * Common exit path for the title back view and the hardware back key. While a download runs,
	 * confirming stops it and deletes the partial file at videoFilePath before leaving; cancelling
	 * stays on the screen.
	 */
	private void doBack() {
		if (isTaskRun) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getString(R.string.Remind));
			dialog.setMessage(getString(R.string.downloadRun));
			dialog.setNegativeButton(getString(R.string.determin),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							fileManage.downloadStop();
							SDCardUtil.delFile(videoFilePath);
							settingAlarm();
							finish();
						}
					});
			dialog.setNeutralButton(getString(R.string.cencal), null);
			dialog.show();
		} else {
			settingAlarm();
			finish();
		}
	}

	/**
	 * Dispatches clicks from every view findViews registered, switching on the view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yoga_magazine_detail_title_back:
			doBack();
			break;
		case R.id.personal_activity_course:
			mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							curH = hourOfDay;
							curM = minute;
							// Stored without zero padding, so 9:05 becomes "9:5". Picking 0:00
							// leaves curH and curM at 0, but remindTime is then "0:0" and still
							// passes the save check.
							remindTime = hourOfDay + ":" + minute;
						}
					}, mCalendar.get(Calendar.HOUR_OF_DAY),
					mCalendar.get(Calendar.MINUTE), true).show();
			break;
		case R.id.video_course_detail_download:
			file = new File(filePath);
			// Strips the extension from the last path segment, e.g. "lesson.mp4" becomes "lesson".
			// The name must contain a dot, because lastIndexOf returns -1 otherwise and
			// substring(0, -1) throws.
			String newFileName = file.getName().substring(0,
					file.getName().lastIndexOf("."));
			videoFilePath = SDCardUtil.getSDPath("file/") + newFileName;
			boolean isExist = SDCardUtil.isFileExist(videoFilePath);
			// A download is offered whenever no local file exists, even when the passed-in state is
			// VIDEO_DOWNLOAD_OVER and the file was deleted since.
			if (!isExist) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.Remind));
				dialog.setMessage(getString(R.string.videoNoExtis));
				dialog.setNegativeButton(getString(R.string.download),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Created lazily on the first download request, so doBack can
								// reach fileManage only after a download has been requested.
								if (fileManage == null) {
									fileManage = new FileManage();
								}
								fileManage
										.addFileTransferListener(mFileTransferListener);
								// Defers the start to handleMessage, which checks the network and
								// isTaskRun first.
								handler.sendEmptyMessage(2);
							}
						});
				dialog.setNeutralButton(getString(R.string.cencal), null);
				dialog.show();
			} else if (isExist) {
				Intent intent = new Intent();
				intent.setClass(this, VideoPlayActivity.class);
				intent.putExtra("videoTitle", studyListInfo);
				intent.putExtra("playTime", "");
				intent.putExtra("videoPath", videoFilePath);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, VideoPlayActivity.class);
				intent.putExtra("videoTitle", studyListInfo);
				intent.putExtra("videoPath", videoFilePath);
				intent.putExtra("playTime", "");
				startActivity(intent);
			}
			break;
		case R.id.personal_activity_task:
			// Builds a fresh bottom popup on each click. Each of the three option rows sets
			// strategy and highlights only its own text and check image.
			View view = getLayoutInflater().inflate(
					R.layout.strategy_select, null);
			popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(R.style.AnimationPreview);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setOutsideTouchable(true);
			popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			final LinearLayout strategy1 = (LinearLayout) view
					.findViewById(R.id.strategy_layout1);
			final LinearLayout strategy2 = (LinearLayout) view
					.findViewById(R.id.strategy_layout2);
			final LinearLayout strategy3 = (LinearLayout) view
					.findViewById(R.id.strategy_layout3);
			final Button cancelButton = (Button) view
					.findViewById(R.id.srtategy_detarmine);
			Button determineButton = (Button) view
					.findViewById(R.id.srtategy_cancel);
			final WRYH_TextView noRtrategy = (WRYH_TextView) view
					.findViewById(R.id.srtategy_noRtrategy_content);
			final WRYH_TextView contentMinute = (WRYH_TextView) view
					.findViewById(R.id.srtategy_contentMinute);
			final WRYH_TextView contentHour = (WRYH_TextView) view
					.findViewById(R.id.srtategy_contentHour);
			final ImageView noRtrategy_image = (ImageView) view
					.findViewById(R.id.srtategy_noRtrategy_image);
			final ImageView srtategy_imageMinute = (ImageView) view
					.findViewById(R.id.srtategy_imageMinute);
			final ImageView srtategy_imageHour = (ImageView) view
					.findViewById(R.id.srtategy_imageHour);
			strategy1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					strategy = "1小时";
					noRtrategy.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					contentMinute.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					contentHour.setTextColor(Color
							.parseColor(getString(R.color.color_3CBD82)));
					srtategy_imageHour.setVisibility(View.VISIBLE);
					srtategy_imageMinute.setVisibility(View.GONE);
					noRtrategy_image.setVisibility(View.GONE);
				}
			});
			strategy2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					strategy = "15分钟";
					noRtrategy.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					contentMinute.setTextColor(Color
							.parseColor(getString(R.color.color_3CBD82)));
					contentHour.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					srtategy_imageHour.setVisibility(View.GONE);
					srtategy_imageMinute.setVisibility(View.VISIBLE);
					noRtrategy_image.setVisibility(View.GONE);
				}
			});
			strategy3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					strategy = "giveUp";
					noRtrategy.setTextColor(Color
							.parseColor(getString(R.color.color_3CBD82)));
					contentMinute.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					contentHour.setTextColor(Color
							.parseColor(getString(R.color.color_FFFFFF)));
					srtategy_imageHour.setVisibility(View.GONE);
					srtategy_imageMinute.setVisibility(View.GONE);
					noRtrategy_image.setVisibility(View.VISIBLE);
				}
			});
			determineButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A reminder time must come either from the picker or from the launching
					// Intent; otherwise an error dialog is shown and dismissing it also closes the
					// popup.
					if (curH == 0 && curM == 0
							&& (remindTime == null || remindTime.equals(""))) {
						new AlertDialog.Builder(PlanSettingActivity.this)
								.setMessage(
										getString(R.string.planSettinError))
								.setNegativeButton(
										getString(R.string.determine),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												popup.dismiss();
											}
										}).show();
					} else {
						// Matches the alarm by its request code, studyChildId parsed as an
						// integer, so studyChildId must be numeric. AlarmManager.cancel only
						// removes an alarm whose PendingIntent matches this one's intent and
						// request code.
						if (strategy.equals("giveUp")) {
							Intent intent = new Intent(PlanSettingActivity.this,
									AlarmReceiver.class);
							PendingIntent pendingIntent = PendingIntent
									.getBroadcast(PlanSettingActivity.this,
											Integer.valueOf(studyChildId),
											intent, 0);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							alarmManager.cancel(pendingIntent);
						}
						// Without a planned week nothing is saved; the user only gets a toast.
						if (weekStart == null || weekStart.equals("")) {
							popup.dismiss();
							ToolsUtils.showToast(
									getString(R.string.noSettingPlanToask),
									PlanSettingActivity.this);
						} else {
							// All-task mode hands every field to whichever receiver listens for
							// update_all_task instead of writing the database here.
							if (isAllTask) {
								Intent intent = new Intent("update_all_task");
								intent.putExtra("studyChildId", studyChildId);
								intent.putExtra("weekStart", weekStart);
								intent.putExtra("remindTime", remindTime);
								intent.putExtra("strategy", strategy);
								intent.putExtra("classifyId", classifyId);
								sendBroadcast(intent);
							} else {
								// Deletes this item's reminder history first, then inserts the new
								// plan alarm row. The two broadcasts that follow let other
								// components reschedule and refresh.
								mDbManage.delRemindHistory("RemindHistory",
										studyChildId);
								dbManage.insertPlanRemind("PlanAlarm",
										studyChildId, weekStart, remindTime,
										strategy, classifyId);
								sendBroadcast(new Intent("setting_plan_remind"));
								sendBroadcast(new Intent(
										"update_plan_remind_list"));
							}
							ToolsUtils.showToast(
									getString(R.string.addPlanSuccess),
									PlanSettingActivity.this);
							popup.dismiss();
							strategy = "15分钟";
							isEmptyRemind = false;
							// While a download is still running, the activity stays open so the
							// download and its listener keep their screen.
							if (!isTaskRun) {
								finish();
							}
						}
					}
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
				}
			});
			break;
		case R.id.personal_activity_alltask:
			isAllTask = true;
			ToolsUtils.showToast(getString(R.string.allTask),
					PlanSettingActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Message 1 redraws the progress bar from the progress field. Message 2 starts the download
	 * only if the network is connected and no download is running, and also sets isTaskRun before
	 * starting so a repeat message is refused.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mBar.setProgress(progress);
				break;
			case 2:
				if (NetWorkTools.isNetworkConnected(PlanSettingActivity.this)
						&& !isTaskRun) {
					startImageView.setVisibility(View.GONE);
					mBar.setVisibility(View.VISIBLE);
					mBar.setMax(100);
					isTaskRun = true;
					fileManage
							.startFileDownload(filePath, videoFilePath, true, false);
				} else {
					ToolsUtils.showToast(getString(R.string.networkError),
							PlanSettingActivity.this);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back is consumed and sent through doBack. Other keys return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			return true;
		}
		return false;
	}

	/**
	 * Besides binding views, this reads every Intent extra, so getExtras() must not be null. The
	 * item id comes from the "studyGroupId" extra.
	 */
	private void findViews() {
		Intent intent = getIntent();
		dbManage = new ExternalDBManage(this);
		mDbManage = new DBManage(this);
		allTesk = (Button) findViewById(R.id.personal_activity_alltask);
		videoImageView = (ImageView) findViewById(R.id.plan_setting_videoImage);
		startImageView = (ImageView) findViewById(R.id.video_course_detail_download);
		mBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		videoLayout = (RelativeLayout) findViewById(R.id.plan_setting_layout_video);
		settingTime = (Button) findViewById(R.id.personal_activity_course);
		settingRemind = (Button) findViewById(R.id.personal_activity_task);
		fileDownloadState = intent.getExtras().getString("fileDownloadState");
		studyListInfo = intent.getExtras().getString("studyListInfo");
		videoThumbnailPath = intent.getExtras().getString("videoThumbnailPath");
		remindTime = intent.getExtras().getString("remindTime");
		filePath = intent.getExtras().getString("filePath");
		classifyId = getIntent().getExtras().getString("classifyId");
		weekStart = intent.getExtras().getString("weekStart");
		studyChildId = intent.getExtras().getString("studyGroupId");
		titleTextView = (WRYH_TextView) findViewById(R.id.plan_title_classifyName);
		collectionTextView = (WRYH_TextView) findViewById(R.id.yoga_magazine_detail_collection);
		sharedTextView = (WRYH_TextView) findViewById(R.id.yoga_magazine_detail_shared);
		mLayout = (LinearLayout) findViewById(R.id.yoga_magazine_detail_title_back);
		fp = FinalBitmap.create(this);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		// Must run after weekStart is read above, because initCalendar chooses its mode from it.
		initCalendar();
		settingRemind.setOnClickListener(this);
		startImageView.setOnClickListener(this);
		allTesk.setOnClickListener(this);
		settingTime.setOnClickListener(this);
		titleTextView.setText(studyListInfo);
		mLayout.setOnClickListener(this);
		collectionTextView.setOnClickListener(this);
		sharedTextView.setOnClickListener(this);
		sharedTextView.setVisibility(View.GONE);
		collectionTextView.setVisibility(View.GONE);
		fp.display(videoImageView, videoThumbnailPath);
		// Flags that the item arrived without a saved reminder time.
		if (remindTime == null || remindTime.equals("")) {
			isEmptyRemind = true;
		}

	}

	/**
	 * With a planned week, this selects seven consecutive days from weekStart in
	 * multiple-selection mode. Otherwise it shows a toast and opens a single-selection calendar
	 * from today. Either way the range ends one year from now.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initCalendar() {
		try {
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			String strDate = weekStart;
			if (strDate != null && !strDate.equals("")) {
				ArrayList<Date> dates = new ArrayList<Date>();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// weekStart must use the yyyy-MM-dd pattern; a parse failure jumps to the catch
				// and skips the rest of the setup, including the listener.
				Date date = formatter.parse(strDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				String monthLastDay = getCurMonthLastDay();
				dates.add(cal.getTime());
				// Adds the six days after weekStart. If one of them equals the current month's
				// last day, the picker switches to show mode 2. For example, a week starting on
				// the 26th of a 30-day current month reaches the 30th at i = 3.
				for (int i = 0; i < 6; i++) {
					cal.add(Calendar.DATE, 1);
					dates.add(cal.getTime());
					String superTime = getNowTime(cal.getTime());
					if (superTime.equals(monthLastDay)) {
						calendar.setShowMode(2);
					}
				}
				// The selectable range starts at weekStart itself, so earlier days cannot be
				// shown.
				calendar.init(date, nextYear.getTime())
						.inMode(SelectionMode.MULTIPLE).withSelectedDates(dates);
			} else {
				ToolsUtils.showToast(getString(R.string.noSettingPlan),
						PlanSettingActivity.this);
				getNowTime(new Date());
				Calendar nowCalendar = Calendar.getInstance();
				nowCalendar.add(Calendar.YEAR, -1);
				calendar.init(new Date(), nextYear.getTime()).inMode(
						SelectionMode.SINGLE);
			}
			calendar.setOnDateSelectedListener(new OnDateSelectedListener() {
				@Override
				public void onDateUnselected(Date date) {
					Log.d("eee", "111");
				}

				@Override
				public void onDateSelected(Date date) {
				}
			});
		} catch (Exception e) {
		}

	}

	private void settingAlarm() {

	}

	/**
	 * Formats the date as yyyy-MM-dd, also stores the result in nowtime, and returns it.
	 * initCalendar compares its result with getCurMonthLastDay's, which uses the same pattern.
	 */
	private String getNowTime(Date date) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
		nowtime = d.format(date);
		return nowtime;
	}

	/**
	 * Works like getNowTime but with the pattern shown, and it also overwrites nowtime.
	 */
	private String formatNowTime(Date date) {
		SimpleDateFormat d = new SimpleDateFormat("yyyy年MM月dd日");
		nowtime = d.format(date);
		return nowtime;
	}

	// 返回当前月最后一天的日期
	private String getCurMonthLastDay() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = Calendar.getInstance(); // 得到当前日期
		// getActualMaximum accounts for the current month's length, giving 28 or 29 in February
		// and 30 or 31 otherwise, before the date is formatted like getNowTime's.
		ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format.format(ca.getTime());
	}

}
