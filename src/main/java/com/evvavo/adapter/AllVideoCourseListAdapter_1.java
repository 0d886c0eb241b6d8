/*
 * Builds a two-level course listing in which each outer row is one classify, shown with its name,
 * a coloured marker, a "more" link and a nested GridView filled by AllVideoCourseListAdapter_2.
 * The grid takes the classify's own video list, or else the course list of its first subclass. One
 * FinalBitmap, set up in the constructor, is handed to every inner adapter, so all thumbnails
 * share the same loading and failure images. A tap on the "more" link opens
 * AllAmongThemVideoCourseActivity, and a tap on a grid cell opens VideoCourseDetailActivity; both
 * are keyed by the outer row's position.
 */
package com.evvavo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.evvavo.activity.AllAmongThemVideoCourseActivity;
import com.evvavo.activity.R;
import com.evvavo.activity.VideoCourseDetailActivity;
import com.evvavo.entity.VideoCourseClassify;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AllVideoCourseListAdapter_1 extends BaseAdapter {
	private Activity activity = null;
	private FinalBitmap fp = null;
	private List<VideoCourseClassify> mList = null;
	/**
	 * This field, videoList and mListView are reassigned on every getView call, so between calls
	 * they hold whatever the last drawn row set.
	 */
	private AllVideoCourseListAdapter_2 adapter_2 = null;
	private List<VideoCourseList> videoList = null;
	/**
	 * Sent as the infoPosition extra with every grid-cell click.
	 */
	private static final String INFO_POSITION = "all_course";
	private GridView mListView = null;
	/**
	 * Colour index for the row marker, 0 to 3, taken from the row's position, so a row keeps its
	 * colour however often it is drawn.
	 */
	private int itemF = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			}
			super.handleMessage(msg);
		}
	};
	public AllVideoCourseListAdapter_1(Activity activity,
			List<VideoCourseClassify> mList) {
		this.activity = activity;
		this.mList = mList;
		// Configuring the images here means every fp.display call, in this adapter's inner grids
		// too, shows defaultpic while loading and image_failed on failure.
		fp = FinalBitmap.create(activity);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);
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
		// Recycled rows are reused as they are, so every view below is rebound on each call.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.all_video_course_item_one_leve_1, null);
		}
		mListView = (GridView) convertView.findViewById(R.id.all_video_course_item_oneLeve);
		final WRYH_TextView textView = (WRYH_TextView) convertView.findViewById(R.id.all_video_course_item_one_leve_1_more);
		WRYH_TextView nameTextView = (WRYH_TextView) convertView.findViewById(R.id.all_video_course_item_one_leve_1_courseName);
		WRYH_TextView fTextView = (WRYH_TextView) convertView.findViewById(R.id.all_video_course_item_f);
		// All binding sits in this try; an exception ends binding early and the row is still
		// returned, possibly only half filled.
		try {
			videoList = mList.get(position).getVideoList();
			if (videoList != null && videoList.size() > 0) {
				// A fresh inner adapter is built on every bind, so the grid always shows the
				// current row's courses.
				adapter_2 = new AllVideoCourseListAdapter_2(activity, fp, true, videoList);
				mListView.setAdapter(adapter_2);
			} else {
				System.out.println("");
				// A recycled row may still hold another classify's grid; it is emptied first.
				mListView.setAdapter(null);
				VideoCourseClassify mClassify = mList.get(position);
				if (mClassify != null) {
					try {
						// Takes the first subclass's course list; an empty list throws and is
						// only logged, leaving the grid empty.
						videoList = mClassify.getmList().get(0).getmCourseLists();
						if (videoList != null && videoList.size() > 0) {
							adapter_2 = new AllVideoCourseListAdapter_2(activity, fp, true, videoList);
							mListView.setAdapter(adapter_2);
						}
					} catch (Exception e) {
						Log.d("eee", "出错");
					}
				}
			}
			// Cycle 0 to 3 by position: green, red, green, then blue.
			itemF = position % 4;
			// Worked example: position 6 gives 6 % 4 = 2, so the marker is green. The increments
			// inside the cases do not affect the next row, because itemF is recomputed from
			// position on every call.
			switch (itemF) {
			case 0:
				itemF ++;
				fTextView.setBackgroundColor(Color.parseColor(activity.getString(R.color.color_3cbe82)));
				break;
			case 1:
				itemF ++;
				fTextView.setBackgroundColor(Color.parseColor(activity.getString(R.color.color_f35051)));
				break;
			case 2:
				itemF ++;
				fTextView.setBackgroundColor(Color.parseColor(activity.getString(R.color.color_3cbe82)));
				break;
			case 3:
				itemF ++;
				itemF = 0;
				fTextView.setBackgroundColor(Color.parseColor(activity.getString(R.color.color_3ca7be)));
				break;

			default:
				break;
			}
			nameTextView.setText(mList.get(position).getName());
			// Re-set on every bind, so a recycled row's link refers to the current final position
			// and not to the row it was first built for.
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				// If mList no longer holds this position, get throws and the noMoreCourse toast is
				// shown instead of opening the activity.
				try{
					Intent intent = new Intent();
					intent.setClass(activity, AllAmongThemVideoCourseActivity.class);
					intent.putExtra("courseName", mList.get(position).getName());
					intent.putExtra("coursePosition", position);
					intent.putExtra("courseID", mList.get(position).getId());
					activity.startActivity(intent);
				}catch(Exception e){
					ToolsUtils.showToast(activity.getString(R.string.noMoreCourse), activity);
				}
				}
			});
			// selectPosition is the cell index inside this row's grid, while position is the outer
			// row; classifySelect is always -1 from this screen.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int selectPosition, long id) {
					try{
						Intent intent = new Intent();
						intent.setClass(activity, VideoCourseDetailActivity.class);
						intent.putExtra("courseName", mList.get(position).getName());
						intent.putExtra("classifySelect", -1);
						intent.putExtra("coursePosition", position);
						intent.putExtra("infoPosition", INFO_POSITION);
						intent.putExtra("selectPosition", selectPosition);
						activity.startActivity(intent);
					}catch(Exception e){
						ToolsUtils.showToast(activity.getString(R.string.noMoreCourse), activity);
					}
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}
	
}
