/*
 * Shows the collected video courses in the course_collect_gridView1 list of a caller-inflated
 * view, through AllVideoCourseListAdapter_3 with the image loader and database passed in. Tapping
 * a row opens VideoCourseDetailActivity with that row's classify name and position. The click
 * handler reads the static list when the tap happens, not when it is built, and desortyList clears
 * and releases that list.
 */
package com.evvavo.viewpager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvavo.activity.R;
import com.evvavo.activity.VideoCourseDetailActivity;
import com.evvavo.adapter.AllVideoCourseListAdapter_3;
import com.evvavo.db.DBManage;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.util.ToolsUtils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CollectionVideoCourseFragment {

	/** 收藏模式 */
	public static final String CONNECTION = "collection";
	/** 请求代码_提示信息 */
	public static final String INFO_POSITION = "collect";
	/** 上下文 */
	private Activity activity = null;
	/** 具体课程 */
	public static List<VideoCourseList> mList = null;
	/** 适配器 */
	private AllVideoCourseListAdapter_3 adapter_3 = null;
	/** 加载图片 */
	private FinalBitmap fp = null;
	/** 视图View */
	private View view;
	/** 数据库 */
	private DBManage dbManage;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param view
	 * @param mList
	 * @param fp
	 * @param dbManage
	 */
	public CollectionVideoCourseFragment(Activity activity, View view,
			List<VideoCourseList> mList, FinalBitmap fp,
			DBManage dbManage) {
		this.activity = activity;
		// The field is static, so each new instance replaces the list that existing click handlers
		// read.
		CollectionVideoCourseFragment.mList = mList;
		this.dbManage = dbManage;
		this.view = view;
		this.fp = fp;
		updateList();

	}

	/** 更新列表 */
	private void updateList() {
		ListView mGridView = (ListView) view
				.findViewById(R.id.course_collect_gridView1);
		// CONNECTION is the mode value that sets this list apart from the download list, which
		// passes DWONLOAD to the same adapter.
		adapter_3 = new AllVideoCourseListAdapter_3(
				activity, fp, true, mList,CollectionVideoCourseFragment.CONNECTION,dbManage);
		mGridView.setAdapter(adapter_3);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					Intent intent = new Intent();
					intent.setClass(activity, VideoCourseDetailActivity.class);
					intent.putExtra("courseName",
							CollectionVideoCourseFragment.mList.get(position).getClassifyName());
					// classifySelect and coursePosition are fixed at 0. Only selectPosition
					// carries the tapped row, and infoPosition is "collect".
					intent.putExtra("classifySelect", 0);
					intent.putExtra("infoPosition", CollectionVideoCourseFragment.INFO_POSITION);
					intent.putExtra("coursePosition", 0);
					intent.putExtra("selectPosition", position);
					activity.startActivity(intent);
				} catch (Exception e){
					// Any failure here, such as a position past the end of the static list, shows
					// the noMoreCourse toast instead of opening the detail page.
					ToolsUtils.showToast(activity.getString(R.string.noMoreCourse),activity);
				}
				
			}

		});

	}

	/** 销毁数据集合 */
	public void desortyList(){
		// This clears the caller's own list object and then drops the shared reference. A row tap
		// after this throws inside the try block, so it ends in the toast.
		mList.clear();
		mList = null;
	}
}
