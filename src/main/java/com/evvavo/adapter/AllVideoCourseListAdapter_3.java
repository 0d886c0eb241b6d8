/*
 * Shows a list of courses with thumbnail, title and play time, each row carrying a delete icon.
 * The type string chooses what deletion does. With "download", the user confirms in a dialog, the
 * local video file is removed, and only then are the database record and the row dropped. With any
 * other type, the collect record is deleted at once, two broadcasts announce the change and the
 * row is removed. Removal changes mList in place, so the list the caller passed in shrinks as
 * well.
 */
package com.evvavo.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvavo.activity.R;
import com.evvavo.db.DBManage;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AllVideoCourseListAdapter_3 extends BaseAdapter {
	private Activity activity = null;
	private FinalBitmap fp = null;
	private boolean isVideoEmpty = true;
	private List<VideoCourseList> mList = null;
	private DBManage dbManage =  null;
	/**
	 * The default is always replaced by the constructor argument.
	 */
	private String type = "download";
	public AllVideoCourseListAdapter_3(Activity activity,FinalBitmap fp,boolean isVideoEmpty,
			List<VideoCourseList> mList,String type, DBManage dbManage) {
		this.activity = activity;
		this.dbManage = dbManage;
		this.type = type; 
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.all_video_course_item_one_leve_3, null);
		}
		ImageView introduceImageView = (ImageView) convertView
				.findViewById(R.id.all_video_course_item_one_leve_2_introduceImage);
		WRYH_TextView introduceTextView = (WRYH_TextView) convertView
				.findViewById(R.id.video_course_detail_title);
		WRYH_TextView textView = (WRYH_TextView) convertView
				.findViewById(R.id.video_course_detail_time);
		fp.display(introduceImageView, mList.get(position).getPic());
		introduceTextView.setText(mList.get(position).getTitle());
		// The play time goes through Integer.valueOf before ToolsUtils.secondOrminute formats it
		// for display.
		textView.setText(ToolsUtils.secondOrminute(Integer.valueOf(mList.get(position).getPlaytime())));
		ImageView imagedel = (ImageView) convertView.findViewById(R.id.imageDel);
		imagedel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound; after a removal,
				// notifyDataSetChanged rebinds the rows, so each listener again points at its
				// current index.
				final VideoCourseList mVideoCourseList = mList.get(position);
				if (type.equals("download")) {
					String mVideoPath = mVideoCourseList.getFilepath();
					File mFile = new File(mVideoPath);
					// Worked example: a file path ending in "abc.mp4" gives the name "abc.mp4" and
					// the stem "abc", which is appended to the SD path for "file/". A name with no
					// dot makes lastIndexOf return -1, and substring then throws.
					String mPath = mFile.getName().substring(0, mFile.getName().lastIndexOf("."));
					final String videoFilePath = SDCardUtil.getSDPath("file/")+mPath;
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setTitle("温馨提示!");
					dialog.setMessage("是否删除 "+mVideoCourseList.getTitle()+" 视频?");
					// The cancel button has no listener, so it only closes the dialog.
					dialog.setNegativeButton("取消", null);
					dialog.setNeutralButton("删除", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The database record and the row are removed only when delFile
							// reports success; otherwise a "file missing" toast appears and the
							// row stays.
							boolean isDel = SDCardUtil.delFile(videoFilePath);
							if (isDel) {
								Toast.makeText(activity, "删除成功!", Toast.LENGTH_LONG).show();
								dbManage.delVideo("YogaVideoCourseDownload", mVideoCourseList.getId(),  mVideoCourseList.getTitle());
								mList.remove(position);
								notifyDataSetChanged();
							} else {
								Toast.makeText(activity, "视频文件不存在!", Toast.LENGTH_LONG).show();
							}
						}
					});
					dialog.show();
				} else {
					// The collect branch asks for no confirmation and touches no file, only the
					// VideoCourseCollect record.
					dbManage.delVideoCourseCollect("VideoCourseCollect", mVideoCourseList.getId(), mVideoCourseList.getTitle());
					// Tells listeners the collection count changed, since this removes the entry
					// from the database directly: the course tab's count and the side menu's count,
					// which listens for update_video_collect_list.
					activity.sendBroadcast(new Intent("update_video_collect__COUNT"));
					activity.sendBroadcast(new Intent("update_video_collect_list"));
					// Removal is by index, so it relies on position still matching this entry.
					mList.remove(position);
					notifyDataSetChanged();
				}
				
			}
		});
		return convertView;
	}
}
