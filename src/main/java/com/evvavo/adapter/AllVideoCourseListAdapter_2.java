/*
 * Fills the inner grid of the course listing: each cell shows one course's thumbnail, loaded
 * through the caller's FinalBitmap, and its title. The course list is used as passed in, and the
 * cell count follows its size.
 */
package com.evvavo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvavo.activity.R;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.view.WRYH_TextView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AllVideoCourseListAdapter_2 extends BaseAdapter {
	private Activity activity = null;
	private FinalBitmap fp = null;
	private boolean isVideoEmpty = true;
	private List<VideoCourseList> mList = null;
	/**
	 * fp comes from the outer adapter, so cells use the loading and failure images configured
	 * there.
	 */
	public AllVideoCourseListAdapter_2(Activity activity,FinalBitmap fp,boolean isVideoEmpty,
			List<VideoCourseList> mList ) {
		this.activity = activity;
		this.fp = fp;
		this.isVideoEmpty = isVideoEmpty ;
		this.mList = mList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.all_video_course_item_one_leve_2, null);
		}
		ImageView introduceImageView = (ImageView) convertView
				.findViewById(R.id.all_video_course_item_one_leve_2_introduceImage);
		WRYH_TextView introduceTextView = (WRYH_TextView) convertView
				.findViewById(R.id.all_video_course_item_one_leve_2_introduceText);
		// Picture and title are set on every call, so a recycled cell never keeps the previous
		// course's content.
		fp.display(introduceImageView, mList.get(position).getPic());
		introduceTextView.setText(mList.get(position).getTitle());
		return convertView;
	}
}
