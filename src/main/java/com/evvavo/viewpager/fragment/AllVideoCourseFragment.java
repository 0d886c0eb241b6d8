/*
 * Shows a list of VideoCourseClassify entries in the all_video_course_listview of a view that the
 * caller has already inflated, through AllVideoCourseListAdapter_1. The list sits in a static
 * field, so every instance shares it, and desortyList empties it and drops it.
 */
package com.evvavo.viewpager.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvavo.activity.R;
import com.evvavo.adapter.AllVideoCourseListAdapter_1;
import com.evvavo.entity.VideoCourseClassify;

import java.util.List;

public class AllVideoCourseFragment implements AdapterView.OnItemClickListener {

	/** 上下文 */
	private Activity activity = null;
	/** 视图View */
	private View view;
	/** 数据集合 */
	public static List<VideoCourseClassify> mList = null;
	/** 列表 */
	private ListView mListView = null;
	/** 适配器 */
	private AllVideoCourseListAdapter_1 adapter_1 = null;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param view
	 * @param mList
	 */
	public AllVideoCourseFragment(Activity activity, View view,
			List<VideoCourseClassify> mList) {
		this.activity = activity;
		this.view = view;
		// The field is static, so a later constructor call replaces the list that earlier
		// instances see.
		AllVideoCourseFragment.mList = mList;
		// initViews reads view, activity and mList, so it runs only after all three are set.
		initViews();
	}

	/** 初始化页面 */
	private void initViews() {
		
		mListView = (ListView)view.findViewById(R.id.all_video_course_listview);
		adapter_1 = new AllVideoCourseListAdapter_1(activity, mList);
		mListView.setAdapter(adapter_1);

	}

	/** 销毁列表 */
	public void desortyList(){
		if(mList != null){
			// This empties the caller's own list object, because the field holds the same
			// reference.
			mList.clear();
		}
		mList = null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
}
