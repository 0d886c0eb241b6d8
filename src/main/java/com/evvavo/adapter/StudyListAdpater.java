/*
 * Lists study-plan items, each showing its description and either its reminder time with a check
 * mark or a prompt to set one. Tapping a row opens PlanSettingActivity with that item's file,
 * thumbnail, alarm data and the adapter's classifyId. The start date must be set through
 * setPlanStartDate first; until it holds a non-empty value, a tap only shows the selectStartDate
 * toast.
 */
package com.evvavo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvavo.activity.PlanSettingActivity;
import com.evvavo.activity.R;
import com.evvavo.entity.StudyList;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.util.List;

public class StudyListAdpater extends BaseAdapter {
	private  List<StudyList> mList = null;
	private Activity activity = null;
	private String startDateString = null;
	private String classifyId = null;
	/**
	 * Read when a row is tapped, not when it is drawn, so it can be set after the list is shown
	 * without a refresh.
	 */
	public void setPlanStartDate(String startDateString){
		this.startDateString = startDateString;
	}
	/**
	 * classifyId is fixed for the adapter's lifetime and sent with every row's tap.
	 */
	public StudyListAdpater(List<StudyList> mList,Activity activity,String classifyId) {
		this.mList = mList;
		this.activity = activity;
		this.classifyId = classifyId;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.studylist_item, null);
		}
		LinearLayout closeLayout = (LinearLayout) convertView.findViewById(R.id.studylist_item_layout);
		ImageView closeImageView = (ImageView) convertView.findViewById(R.id.studylist_item_check);
		LinearLayout timeLayout = (LinearLayout) convertView.findViewById(R.id.studylist_item_layout_time);
		WRYH_TextView timeTextView = (WRYH_TextView) convertView.findViewById(R.id.studylist_item_time);
		WRYH_TextView titleTextView = (WRYH_TextView) convertView.findViewById(R.id.studylist_item_setting);
		WRYH_TextView titleTextView2 = (WRYH_TextView) convertView.findViewById(R.id.studylist_item_title);
		// The reminder is looked up under the key "remindTime"; a null or empty value counts as no
		// reminder.
		String mTime = mList.get(position).getAlarmList().get("remindTime");
		// With a reminder, the setting prompt is hidden and the time plus check icon shown; without
		// one, a recycled view is set back to the prompt and the empty box.
		if (mTime != null && !mTime.equals("")) {
			titleTextView.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
			timeTextView.setText(mTime);
			closeImageView.setImageResource(R.drawable.gougou);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			timeLayout.setVisibility(View.GONE);
			closeImageView.setImageResource(android.R.drawable.checkbox_off_background);
		}
		titleTextView2.setText(mList.get(position).getStudyListInfo());
		// Re-set on every bind, so a recycled row's click uses the current final position.
		closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Worked example: before setPlanStartDate, or after it is called with "",
					// startDateString fails this check and the tap ends at the toast.
					if (startDateString == null || startDateString.equals("")) {
						ToolsUtils.showToast(activity.getResources().getString(R.string.selectStartDate), activity);
						return ;
					}  
				Intent intent = new Intent();
				intent.setClass(activity, PlanSettingActivity.class);
				intent.putExtra("fileDownloadState", mList.get(position).getFileDownloadState());
				intent.putExtra("studyListInfo", mList.get(position).getStudyListInfo());
				intent.putExtra("videoThumbnailPath", mList.get(position).getVideoThumbnailPath());
				intent.putExtra("filePath", mList.get(position).getFilePath());
				intent.putExtra("classifyId", classifyId);
				// remindTime and strategy are read again at tap time, so the activity gets the
				// item's current alarm values even if the row was not redrawn.
				intent.putExtra("remindTime", mList.get(position).getAlarmList().get("remindTime"));
				intent.putExtra("strategy", mList.get(position).getAlarmList().get("strategy"));
				// The plan start date is passed under the name weekStart.
				intent.putExtra("weekStart", startDateString);
				intent.putExtra("studyGroupId",mList.get(position).getStudyGroupidId() );
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
	
}
