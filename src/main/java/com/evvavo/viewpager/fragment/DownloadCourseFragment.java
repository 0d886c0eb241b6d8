/*
 * Shows the downloaded video courses in the course_downloadCourse_gridView1 list of a
 * caller-inflated view, through AllVideoCourseListAdapter_3 in the "download" mode. Tapping a row
 * opens VideoCourseDetailActivity with the classify name and position of that row. The name is
 * read from a static list that every instance shares, and desortyList clears and releases that
 * list.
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

public class DownloadCourseFragment {

	/** 下载模式 */
	public static final String DWONLOAD = "download";
	/** 请求代码_提示信息 */
	public static final String INFO_POSITION = "download";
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
	public DownloadCourseFragment(Activity activity, View view,
			List<VideoCourseList> mList, FinalBitmap fp,
			DBManage dbManage) {
		this.activity = activity;
		this.dbManage = dbManage;
		// The field is static, so building another instance changes the list that existing click
		// handlers use.
		DownloadCourseFragment.mList = mList;
		this.view = view;
		this.fp = fp;
		updateList();

	}

	/** 更新列表 */
	private void updateList() {
		ListView mGridView = (ListView) view
				.findViewById(R.id.course_downloadCourse_gridView1);
		// DWONLOAD goes to the adapter as the mode. INFO_POSITION holds the same text but is sent
		// only as the infoPosition extra.
		adapter_3 = new AllVideoCourseListAdapter_3(
				activity, fp, true, mList,
				DownloadCourseFragment.DWONLOAD, dbManage);
		mGridView.setAdapter(adapter_3);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(activity, VideoCourseDetailActivity.class);
					intent.putExtra("courseName",
							DownloadCourseFragment.mList.get(position).getClassifyName());
					// classifySelect and coursePosition are always 0 from this page. The tapped
					// row travels only as selectPosition.
					intent.putExtra("classifySelect", 0);
					intent.putExtra("infoPosition", DownloadCourseFragment.INFO_POSITION);
					intent.putExtra("coursePosition", 0);
					intent.putExtra("selectPosition", position);
					activity.startActivity(intent);
				} catch (Exception e){
					// An out-of-range position, or a list already released by desortyList, lands
					// here and shows the noMoreCourse toast.
					ToolsUtils.showToast(activity.getString(R.string.noMoreCourse),activity);
				}
			}

		});
	}

	/** 销毁数据集合 */
	public void desortyList(){
		// The caller's list object is emptied too, since the static field holds the same
		// reference.
		mList.clear();
		mList = null;
	}
	
}
