/*
 * Shows the videos of one course category in a grid, reading all data from the static
 * AllVideoCourseFragment.mList at the index passed in the "coursePosition" extra. onCreate calls
 * findViews, which reads the extras, wires the back and "more" buttons and fills the grid through
 * initGridView. The "more" button opens a popup listing the category's subclasses; picking one
 * swaps the grid's adapter to that subclass's courses and records its index in classifySelect.
 * Tapping a grid item starts VideoCourseDetailActivity with the category index, the chosen
 * subclass and the item position.
 */
package com.evvavo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvavo.adapter.AllVideoCourseListAdapter_2;
import com.evvavo.base.BaseActivity;
import com.evvavo.entity.VideoCourseClassify;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.entity.VideoCourseSubclass;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;
import com.evvavo.viewpager.fragment.AllVideoCourseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AllAmongThemVideoCourseActivity extends BaseActivity implements OnItemClickListener {
	private GridView mGridView = null;
	private int coursePosition = 0;
	private AllVideoCourseListAdapter_2 adapter_2 = null;
	private FinalBitmap fp = null;
	private List<VideoCourseList> videoList = null;
	private LinearLayout backLayout, rl_layout;
	private RelativeLayout moreLayout;
	
	private WRYH_TextView courseTitleTextView;
	private String courseName;
	private String courseID;
	private PopupWindow popupWindow = null;
	/**
	 * Index of the subclass picked in the popup; -1 means the grid still shows the list built by
	 * initGridView.
	 */
	private int classifySelect = -1;
	/**
	 * Sent as the "infoPosition" extra so the detail screen knows this grid was the source.
	 */
	private static final String INFO_POSITION = "all_course";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.among_them_video_course_activity);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			finish();
			break;
		case R.id.among_them_video_course_title_more:
			// Each tap builds a new popup and replaces the popupWindow field, so the listeners
			// below always dismiss the popup that is currently shown.
			View view = getLayoutInflater().inflate(R.layout.course_classify,
					null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			// A background drawable lets the popup be closed by touches outside it, together with
			// setOutsideTouchable.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setAnimationStyle(R.style.MoreAnimation);
			popupWindow.setOutsideTouchable(true);
			LinearLayout cancelLayout = (LinearLayout) view
					.findViewById(R.id.course_classify_layout);
			ListView courseListView = (ListView) view
					.findViewById(R.id.course_classify_listview);
			courseListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same subclass list that CourseAdapter is built from
					// below, so the tapped row maps to the subclass it shows.
					VideoCourseSubclass mClassify = AllVideoCourseFragment.mList
							.get(coursePosition).getmList().get(position);
					videoList = mClassify.getmCourseLists();
					// A subclass without courses gets an empty list and a toast, which clears the
					// grid.
					if (videoList == null) {
						videoList = new ArrayList<VideoCourseList>();
						ToolsUtils.showToast(
								getString(R.string.courseEmpty),
								getApplicationContext());
					}
					if (videoList != null) {
						adapter_2 = new AllVideoCourseListAdapter_2(
								AllAmongThemVideoCourseActivity.this, fp, true,
								videoList);
						mGridView.setAdapter(adapter_2);
						// Recorded so later grid taps tell the detail screen which subclass list
						// their positions refer to.
						classifySelect = position;
					}
					popupWindow.dismiss();
				}
			});
			cancelLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();

				}
			});
			// Any exception from the lookups is swallowed, and the popup is then simply not shown.
			try {
				List<VideoCourseSubclass> mList = AllVideoCourseFragment.mList
						.get(coursePosition).getmList();
				// The popup is only shown when the category has subclasses.
				if (mList != null && mList.size() > 0) {
					CourseAdapter adapter = new CourseAdapter(
							getApplicationContext(), R.layout.course_item,
							mList);
					courseListView.setAdapter(adapter);
					// The popup drops below rl_layout, shifted right by the "more" button's screen
					// x; with the button at x=600 it starts 600 px from rl_layout's left edge.
					int[] moreLocation = new int[2];
					moreLayout.getLocationOnScreen(moreLocation);
					if (moreLocation.length > 0) {
						popupWindow.setFocusable(true);
						popupWindow.showAsDropDown(rl_layout, moreLocation[0], 0);
					}
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	private void findViews() {
		fp = FinalBitmap.create(this);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);
		// The intent must carry extras, or getExtras() returns null and these calls throw.
		courseName = getIntent().getExtras().getString("courseName");
		courseID = getIntent().getExtras().getString("courseID");
		// Defaults to 0, and must be a valid index into AllVideoCourseFragment.mList, which has to
		// be filled before this screen opens.
		coursePosition = getIntent().getExtras().getInt("coursePosition", 0);
		mGridView = (GridView) findViewById(R.id.gridView1);
		rl_layout = (LinearLayout) findViewById(R.id.rl_layout);
		backLayout = (LinearLayout) findViewById(R.id.among_them_video_course_back);
		courseTitleTextView = (WRYH_TextView) findViewById(R.id.among_them_video_course_title_name);
		moreLayout = (RelativeLayout) findViewById(R.id.among_them_video_course_title_more);
		backLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		courseTitleTextView.setText(courseName);
		initGridView(coursePosition);
		mGridView.setOnItemClickListener(this);
		List<VideoCourseSubclass> mList = AllVideoCourseFragment.mList.get(
				coursePosition).getmList();
		// The "more" button is only made visible when there are subclasses to pick from.
		if (mList != null && mList.size() > 0) {
			moreLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back finishes the screen; every other key returns false without reaching super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Uses the category's own video list when it has entries; otherwise flattens every subclass's
	 * course list in order. With subclasses A (2 courses), B (null list) and C (3 courses), the
	 * grid gets 5 items, A's then C's.
	 */
	private void initGridView(int position) {
		videoList = AllVideoCourseFragment.mList.get(position)
				.getVideoList();
		if (videoList != null && videoList.size() > 0) {
			adapter_2 = new AllVideoCourseListAdapter_2(this, fp, true,
					videoList);
			mGridView.setAdapter(adapter_2);
		} else {
			// A list of its own, so the subclass videos are not added into the catalogue's list.
			videoList = new ArrayList<VideoCourseList>();
			VideoCourseClassify mClassify = AllVideoCourseFragment.mList
					.get(position);
			if (mClassify != null) {
				List<VideoCourseSubclass> mList = mClassify.getmList();
				if (mList != null) {
					// The loop indexes by coursePosition rather than position; both are equal
					// because initGridView is only called with coursePosition.
					for (int i = 0; i < AllVideoCourseFragment.mList.get(
							coursePosition).getmList().size(); i++) {
						VideoCourseSubclass cly = AllVideoCourseFragment.mList
								.get(coursePosition).getmList().get(i);
						if (cly != null) {
							List<VideoCourseList> mList2 = cly.getmCourseLists();
							if (mList2 != null) {
								for (int j = 0; j < cly.getmCourseLists()
										.size(); j++) {
									videoList.add(cly.getmCourseLists().get(j));
								}
							}
						}
					}
					try {
						// If no subclass has courses, no adapter is set and the grid stays empty.
						if (videoList != null && videoList.size() > 0) {
							adapter_2 = new AllVideoCourseListAdapter_2(this,
									fp, true, videoList);
							mGridView.setAdapter(adapter_2);
						}
					} catch (Exception e) {
						Log.d("eee", "出错");
					}
				}
			}
		}
	}

	/**
	 * position is the index in whichever adapter the grid shows now, read together with
	 * classifySelect on the detail screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), VideoCourseDetailActivity.class);
		intent.putExtra("courseName", courseName);
		intent.putExtra("classifySelect", classifySelect);
		intent.putExtra("coursePosition", coursePosition);
		intent.putExtra("infoPosition", INFO_POSITION);
		intent.putExtra("selectPosition", position);
		startActivity(intent);
	}

	/**
	 * Renders each subclass's name into the given row layout for the popup list.
	 */
	class CourseAdapter extends ArrayAdapter<VideoCourseSubclass> {
		private int resourceId;

		public CourseAdapter(Context context, int textViewResourceId,
				List<VideoCourseSubclass> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoCourseSubclass subclass = getItem(position);
			// Each call inflates a fresh row into a new LinearLayout wrapper instead of reusing
			// convertView.
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(inflater);
			vi.inflate(resourceId, userListItem, true);
			TextView titleName = (TextView) userListItem
					.findViewById(R.id.course_item_title);
			titleName.setText(subclass.getName());
			return userListItem;
		}
	}
}
