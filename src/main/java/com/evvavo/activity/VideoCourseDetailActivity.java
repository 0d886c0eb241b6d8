/*
 * Shows one video course: a detail panel for the selected video, a list of its sibling videos, and
 * buttons to collect, share, set a reminder, download, play or delete it. The list is filled from
 * one of three static lists in the course fragments, chosen by the "infoPosition" extra. initData
 * rebuilds that list, and setVideoDetail fills the panel and recomputes the collect and download
 * flags from the database and the SD card. A download starts through the handler's message 2, and
 * FileManage reports back through mFileTransferListener, whose progress callback stores a
 * percentage and posts message 1 so the handler moves the round bar. The flags isTaskRun,
 * isDownload and runDownloadName are shared by these paths and decide what the back key, list
 * clicks and the play, download and delete buttons do.
 */
package com.evvavo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.umeng.analytics.MobclickAgent;
import com.evvavo.base.BaseActivity;
import com.evvavo.callback.FileTransferListener;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.entity.VideoCourseClassify;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.entity.VideoCourseSubclass;
import com.evvavo.filemanage.FileManage;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.RoundProgressBar;
import com.evvavo.view.WRYH_TextView;
import com.evvavo.viewpager.fragment.AllVideoCourseFragment;
import com.evvavo.viewpager.fragment.CollectionVideoCourseFragment;
import com.evvavo.viewpager.fragment.DownloadCourseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * <p>
 * 视频教程详情
 * </p>
 * 
 */
public class VideoCourseDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private LinearLayout backLayout;
	
	private LinearLayout rl_layout;

	/**
	 * The video shown in the detail panel. setVideoDetail sets it, the collect and delete actions
	 * use it, and it becomes the download target when a download starts.
	 */
	private VideoCourseList mCourseList;

	private ImageView downloadImage;

	private ListView mListView;

	private WRYH_TextView timeTextView;

	private WRYH_TextView videoTitle;

	private WRYH_TextView videoFileToasTextView;

	private WRYH_TextView contentTextView;

	private WRYH_TextView courseTitleTextView;
	
	private WRYH_TextView backContentTextView;

	private FrontiaSocialShare mSocialShare;

	// 分享
	private Button shared;

	// 提醒
	private Button remind;

	// 收藏
	private Button collection;

	private FinalBitmap fp;

	/**
	 * Videos of the current course. In collect and download modes it is a private list refilled in
	 * place; otherwise it is reassigned to the catalogue's own list or to a newly built one.
	 */
	private List<VideoCourseList> videoList;

	private ImageView picImage;

	private RoundProgressBar mBar;

	private File file;

	private FileManage fileManage;

	/**
	 * Download percentage from 0 to 100, written by the progress callback and read by the
	 * handler's message 1.
	 */
	private int progress = 0;

	private String videoUrl;

	private String videoFilePath;

	/**
	 * True from the start of a download until success or error; it blocks a second download and
	 * makes leaving ask for confirmation.
	 */
	private boolean isTaskRun = false;

	private DBManage dbManage;

	// 记住所选择视频的位置
	private int selectPosition = 0;

	// 下载视频
	private LinearLayout downloadLayout;

	// 播放视频
	private LinearLayout playLayout;

	// 删除视频
	private LinearLayout delVideoLayout;

	// 判断视频是否收藏过
	private boolean isCollect = false;

	// 判断视频是否下载过
	private boolean isDownload = false;

	// 下载的对象
	private VideoCourseList downloadCourseList;

	private String courseID;

	private String courseName;

	/**
	 * Selects the list source: "collect", "download", or anything else for the course catalogue.
	 * It is read from the launching intent, which must carry it because initData calls equals on
	 * it.
	 */
	private String infoPosition = "";

	/**
	 * Index of the subclass whose videos are listed when the course has no direct videos; -1 lists
	 * the videos of every subclass.
	 */
	private int classifySelect = 0;
	
	//记住所点击课程的所属位置
	private int coursePosition = 0;

	/**
	 * Share payload, filled once in initBaiduShared.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	// 记住当前下载的哪条视频
	private String runDownloadName = "";
	
	/**
	 * A new popup is built on each tap of the more button; it is kept in a field so the item and
	 * cancel listeners can dismiss it.
	 */
	private PopupWindow popupWindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_course_detail);
		infoPosition = getIntent().getExtras().getString("infoPosition");
		// Frontia must be initialised before initBaiduShared asks it for the social share object.
		Frontia.init(this, "YOUR_FRONTIA_API_KEY");
		findViews();
		// Runs after findViews because the share text reads videoTitle, which setVideoDetail has
		// already filled when the list was not empty.
		initBaiduShared();
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks from the views that findViews registered with this activity.
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			doBack();
			break;

		case R.id.among_them_video_course_title_more:
			// The course catalogue popup is inflated again on every tap.
			View view = getLayoutInflater().inflate(R.layout.course_classify,
					null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			//设置对话框背景为全透
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			//设置弹出窗体显示时的动画
			popupWindow.setAnimationStyle(R.style.MoreAnimation);
			// With the transparent background set above, a touch outside the popup dismisses it.
			popupWindow.setOutsideTouchable(true);
			LinearLayout cancelLayout = (LinearLayout) view.findViewById(R.id.course_classify_layout);
			ListView courseListView = (ListView) view.findViewById(R.id.course_classify_listview);
			courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a course restarts at its first video. With classifySelect at -1, a
					// course without direct videos lists the videos of all its subclasses.
					selectPosition = 0;
					courseName = AllVideoCourseFragment.mList.get(position).getName();
					coursePosition = position;
					classifySelect = -1;
					courseTitleTextView.setText(courseName);
					initData();
					popupWindow.dismiss();
				}
			});
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			try{
			// The popup is shown only when the catalogue has entries; an exception while building
			// or showing it is caught and the popup stays hidden.
			if (AllVideoCourseFragment.mList != null
					&& AllVideoCourseFragment.mList.size() > 0) {
				CourseClassifyAdapter adapter = new CourseClassifyAdapter(this,
						R.layout.course_item, AllVideoCourseFragment.mList);
				courseListView.setAdapter(adapter);
				int[] moreLocation = new int[2];
				moreLayout.getLocationOnScreen(moreLocation);
				if (moreLocation.length > 0) {
					popupWindow.setFocusable(true);
					// Drops below rl_layout, shifted right to the more button's x position on
					// screen.
					popupWindow.showAsDropDown(rl_layout, moreLocation[0],
							0);
				}
			}
			}catch(Exception e){
				
			}
			break;

		case R.id.video_course_detail_shared:
			mSocialShare.show(getWindow().getDecorView(), mImageContent,
					FrontiaSocialShare.FrontiaTheme.LIGHT, new ShareListener());
			break;

		case R.id.video_course_detail_collection:
			// Toggles the favourite: the record goes into or out of the VideoCourseCollect table,
			// the icon swaps, and the broadcast below lets other screens reload their favourites.
			if (!isCollect) {
				dbManage.insertVideoCourseDownloadRecord("VideoCourseCollect",
						mCourseList, courseName);
				collection.setBackgroundResource(R.drawable.favico2);
				isCollect = true;
				NetWorkTools.isNetworkConnected(this);
			} else {
				dbManage.delVideoCourseCollect("VideoCourseCollect",
						mCourseList.getId(), mCourseList.getTitle());
				collection.setBackgroundResource(R.drawable.favico);
				isCollect = false;
				NetWorkTools.isNetworkConnected(this);
			}
			sendBroadcast(new Intent("update_video_collect_list"));
			break;

		case R.id.video_course_detail_remind:
			Intent intent = new Intent();
			intent.setClass(this, AlarmRemindListActivity.class);
			startActivity(intent);
			break;

		case R.id.video_course_detail_layout_play:
			// When the video is not downloaded yet, the dialog offers a download, which goes
			// through the same handler message 2 as the download button.
			if (!isDownload) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.Remind));
				dialog.setMessage(getString(R.string.videoNoExtis));
				dialog.setNegativeButton(getString(R.string.download),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								handler.sendEmptyMessage(2);
							}
						});
				dialog.setNeutralButton(getString(R.string.cencal), null);
				dialog.show();
			} else {
				Intent playIntent = new Intent();
				playIntent.setClass(this, VideoPlayActivity.class);
				// The duration text is cut at the first "分钟", so "12分钟" passes "12"; a text
				// without that suffix passes whole.
				playIntent.putExtra("playTime", timeTextView.getText()
						.toString().split("分钟")[0]);
				playIntent.putExtra("videoTitle", videoTitle.getText()
						.toString());
				playIntent.putExtra("videoPath", videoFilePath);
				startActivity(playIntent);
			}
			break;

		case R.id.video_course_detail_layout_download:
			// Starts a download only when a network is connected. Once the video is downloaded,
			// this button plays it with the same extras as the play button.
			if (!isDownload) {
				if (NetWorkTools.isNetworkConnected(getApplicationContext())) {
					handler.sendEmptyMessage(2);
				} else {
					ToolsUtils.showToast(getString(R.string.networkError), this);
				}
			} else {
				Intent playIntent = new Intent();
				playIntent.setClass(this, VideoPlayActivity.class);
				playIntent.putExtra("playTime", timeTextView.getText()
						.toString().split("分钟")[0]);
				playIntent.putExtra("videoTitle", videoTitle.getText()
						.toString());
				playIntent.putExtra("videoPath", videoFilePath);
				startActivity(playIntent);
			}
			break;

		case R.id.video_course_detail_layout_delete:
			// Deletion is offered only for a downloaded video. The download record and flag are
			// cleared only when the file was removed; otherwise the record stays and a not-found
			// toast shows.
			if (isDownload) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("温馨提示!");
				dialog.setMessage("是否删除 " + mCourseList.getTitle() + " 视频?");
				dialog.setNegativeButton("取消", null);
				dialog.setNeutralButton("删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								boolean isDel = SDCardUtil
										.delFile(videoFilePath);
								if (isDel) {
									Toast.makeText(VideoCourseDetailActivity.this, "删除成功!",
											Toast.LENGTH_LONG).show();
									isDownload = false;
									dbManage.delVideo(
											"YogaVideoCourseDownload",
											mCourseList.getId(), mCourseList
													.getTitle());
									downloadImage.setVisibility(View.VISIBLE);
									videoFileToasTextView.setText(getString(R.string.downloadVideo));
									downloadImage
											.setImageResource(R.drawable.xiazaishipin);
									// Lets the download list screen reload.
									sendBroadcast(new Intent(
											"update_video_download_list"));
								} else {
									Toast.makeText(VideoCourseDetailActivity.this, "视频文件不存在!",
											Toast.LENGTH_LONG).show();
								}
							}
						});
				dialog.show();
			}
			break;
		}
	}

	/**
	 * Reads the starting course, video and subclass positions from the intent, binds the views,
	 * fills the list and registers the download listener.
	 */
	private void findViews() {
		if (fileManage == null) {
			fileManage = new FileManage();
		}
		videoList = new ArrayList<VideoCourseList>();
		dbManage = new DBManage(this);
		fp = FinalBitmap.create(this);
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);
		courseName = getIntent().getExtras().getString("courseName");
		selectPosition = getIntent().getExtras().getInt("selectPosition", 0);
		classifySelect = getIntent().getExtras().getInt("classifySelect", 0);
		coursePosition = getIntent().getExtras().getInt("coursePosition", 0);
		rl_layout = (LinearLayout) findViewById(R.id.video_course_detail_include);
		mListView = (ListView) findViewById(R.id.video_course_detail_listview);
		downloadImage = (ImageView) findViewById(R.id.video_course_detail_download);
		delVideoLayout = (LinearLayout) findViewById(R.id.video_course_detail_layout_delete);
		mBar = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		downloadLayout = (LinearLayout) findViewById(R.id.video_course_detail_layout_download);
		playLayout = (LinearLayout) findViewById(R.id.video_course_detail_layout_play);
		contentTextView = (WRYH_TextView) findViewById(R.id.video_course_detail_content);
		videoFileToasTextView = (WRYH_TextView) findViewById(R.id.video_course_detail_download_file);
		remind = (Button) findViewById(R.id.video_course_detail_remind);
		collection = (Button) findViewById(R.id.video_course_detail_collection);
		shared = (Button) findViewById(R.id.video_course_detail_shared);
		timeTextView = (WRYH_TextView) findViewById(R.id.video_course_detail_time);
		videoTitle = (WRYH_TextView) findViewById(R.id.video_course_detail_title);
		picImage = (ImageView) findViewById(R.id.imageView1);
		contentTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		moreLayout = (RelativeLayout) findViewById(R.id.among_them_video_course_title_more);
		backLayout = (LinearLayout) findViewById(R.id.among_them_video_course_back);
		courseTitleTextView = (WRYH_TextView) findViewById(R.id.among_them_video_course_title_name);
		backContentTextView = (WRYH_TextView) findViewById(R.id.among_them_back_content);
		backContentTextView.setText(getString(R.string.videoCourse));
		playLayout.setOnClickListener(this);
		collection.setOnClickListener(this);
		shared.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		remind.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		delVideoLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		moreLayout.setVisibility(View.VISIBLE);
		courseTitleTextView.setText(courseName);
		courseTitleTextView.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// initData runs only after every view is bound, because setVideoDetail writes to them.
		initData();
		mListView.setOnItemClickListener(this);
		// Registered once per activity; FileManage callbacks for this screen land in
		// mFileTransferListener.
		fileManage.addFileTransferListener(mFileTransferListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Rebuilds videoList for the current source and course, then shows the video at
	 * selectPosition, which must be a valid index into the new list.
	 */
	private void initData() {
		// Collect and download modes copy the fragment's static list, so later changes to that
		// list appear only at the next rebuild.
		if (infoPosition.equals("collect")) {
			videoList.clear();
			for (int i = 0; i < CollectionVideoCourseFragment.mList.size(); i++) {
				videoList.add(CollectionVideoCourseFragment.mList.get(i));
			}
		} else if (infoPosition.equals("download")) {
			videoList.clear();
			for (int i = 0; i < DownloadCourseFragment.mList.size(); i++) {
				videoList.add(DownloadCourseFragment.mList.get(i));
			}
		} else {
			// Catalogue mode first takes the course's direct videos, sharing the catalogue's list
			// object.
			videoList = AllVideoCourseFragment.mList.get(coursePosition).getVideoList();
			if(videoList == null || (videoList != null && videoList.size() <= 0)){
				// A list of its own, so the subclass videos are not added into the catalogue's list.
				videoList = new ArrayList<VideoCourseList>();
			    VideoCourseClassify mClassify = AllVideoCourseFragment.mList.get(coursePosition);
			    if(mClassify != null && mClassify.getmList() != null){
				    try{
				       // -1 flattens the videos of every subclass in order; subclasses with 3 and
				       // 2 videos give a list of 5. Otherwise only the chosen subclass's list is
				       // used, and it may be null.
				       if(classifySelect == -1){
						for(int i=0;i<AllVideoCourseFragment.mList.get(coursePosition).getmList().size();i++){
							 VideoCourseSubclass cly = AllVideoCourseFragment.mList.get(coursePosition).getmList().get(i);
							 if(cly != null && cly.getmCourseLists() != null){
								 for(int j=0;j<cly.getmCourseLists().size();j++){
									 videoList.add(cly.getmCourseLists().get(j));
								 }
							 }
						}
				       }else{
                          videoList = mClassify.getmList().get(classifySelect).getmCourseLists();
				       }
				    }catch(Exception e){
				    	// After an exception, videoList keeps whatever was built so far, which may
				    	// be empty.
				    	Log.d("eee","出错");
				    }
			    }
			}
		}
		// setVideoDetail runs before the adapter is set, so the panel and flags already reflect
		// selectPosition.
		if (videoList != null && videoList.size() > 0) {
			setVideoDetail(selectPosition);
			CourseAdapter adapter = new CourseAdapter(getApplicationContext(),
					R.layout.course_select_item, videoList);
			mListView.setAdapter(adapter);
		} else {
			// The rows of the previous list go, so no row indexes the empty list; the video shown
			// stays, and collect, download and delete work on it (mCourseList).
			mListView.setAdapter(null);
			ToolsUtils.showToast(getString(R.string.courseEmpty), this);
		}
	}

	/**
	 * <p>
	 * 设置视频信息详细
	 * </p>
	 * 
	 * @param position
	 */
	private void setVideoDetail(int position) {
		// Fills the panel for one entry and recomputes each per-video state: collect flag,
		// download flag, file paths, and whether the image or the progress bar shows.
		mCourseList = videoList.get(position);
		contentTextView.setText(videoList.get(position).getContent());
		fp.display(picImage, videoList.get(position).getPic());
		videoTitle.setText(videoList.get(position).getTitle());
		// Playtime must be a numeric string, since Integer.valueOf throws on anything else.
		timeTextView.setText(ToolsUtils.secondOrminute(Integer.valueOf(
				videoList.get(position).getPlaytime())));
		videoUrl = videoList.get(position).getFilepath();
		file = new File(videoUrl);
		// The local path is the remote file name without its extension under the SD card's file/
		// folder; a URL ending in lesson1.mp4 maps to file/lesson1. The name must contain a dot,
		// or substring throws.
		String newFileName = file.getName().substring(0,
				file.getName().lastIndexOf("."));
		videoFilePath = SDCardUtil.getSDPath("file/") + newFileName;
		isCollect = dbManage.queryVideoCourseCollect("VideoCourseCollect",
				videoList.get(position).getId(), videoList.get(position)
						.getTitle());
		if (isCollect) {
			collection.setBackgroundResource(R.drawable.favico2);
		} else {
			collection.setBackgroundResource(R.drawable.favico);
		}
		// The same query method is reused against the download table.
		isDownload = dbManage.queryVideoCourseCollect(
				"YogaVideoCourseDownload", videoList.get(position).getId(),
				videoList.get(position).getTitle());
		mBar.setVisibility(View.GONE);
		// Parsed as isDownload || (exists && !isTaskRun): a file on the card counts as downloaded
		// only while no download runs, so a partly written file is not offered for play.
		if (isDownload || SDCardUtil.isFileExist(videoFilePath) && !isTaskRun) {
			isDownload = true;
			downloadImage.setVisibility(View.VISIBLE);
			videoFileToasTextView.setText(getString(R.string.successFile));
			downloadImage.setImageResource(R.drawable.lijibofang);
		} else {
			downloadImage.setVisibility(View.VISIBLE);
			videoFileToasTextView.setText(getString(R.string.downloadVideo));
			downloadImage.setImageResource(R.drawable.xiazaishipin);
		}
	}

	/**
	 * 这里定义了返回按钮的事件。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through doBack; other keys return false without reaching the
		// superclass.
		boolean result = false;
		// 判断按下的键码
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
			result = true;
		}
		return result;
	}

	private void doBack() {
		// While a download runs, leaving needs confirmation. Confirming stops the transfer and
		// deletes the partial file before finishing.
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
							finish();
						}
					});
			dialog.setNeutralButton(getString(R.string.cencal), null);
			dialog.show();
		} else {
			finish();
		}
	}

	/**
	 * 视频列表选择监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPosition = position;
		setVideoDetail(position);
		// setVideoDetail hides the bar, so when the chosen video is the one downloading, the bar
		// is shown again; the next progress message refreshes its value.
		if (runDownloadName.equals(videoTitle.getText().toString())) {
			downloadImage.setVisibility(View.GONE);
			mBar.setVisibility(View.VISIBLE);
			mBar.setMax(100);
		}
	}

	/**
	 * Rows of the video list. Each getView call builds a new row from resourceId and fills its
	 * image, duration and title.
	 */
	class CourseAdapter extends ArrayAdapter<VideoCourseList> {
		private int resourceId;

		public CourseAdapter(Context context, int textViewResourceId,
				List<VideoCourseList> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoCourseList mCourseList = getItem(position);
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(inflater);
			vi.inflate(resourceId, userListItem, true);
			ImageView picImage = (ImageView) userListItem
					.findViewById(R.id.imageView1);
			TextView timeTextView = (TextView) userListItem
					.findViewById(R.id.video_course_detail_time);
			TextView videoTitle = (TextView) userListItem
					.findViewById(R.id.video_course_detail_title);
			fp.display(picImage, mCourseList.getPic());
			timeTextView.setText(ToolsUtils.secondOrminute(Integer.valueOf(
					mCourseList.getPlaytime())));
			videoTitle.setText(mCourseList.getTitle());
			return userListItem;
		}
	}

	/**
	 * Rows of the course popup, showing only each entry's name.
	 */
	class CourseClassifyAdapter extends ArrayAdapter<VideoCourseClassify> {

		private int resourceId;

		public CourseClassifyAdapter(Context context, int textViewResourceId,
				List<VideoCourseClassify> classList) {
			super(context, textViewResourceId, classList);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoCourseClassify mClassify = getItem(position);
			LinearLayout userListItem = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(inflater);
			vi.inflate(resourceId, userListItem, true);
			WRYH_TextView titleName = (WRYH_TextView) userListItem
					.findViewById(R.id.course_item_title);
			titleName.setText(mClassify.getName());
			return userListItem;
		}
	}

	/**
	 * Download callbacks. Success and error clear runDownloadName and isTaskRun so a new download
	 * can start.
	 */
	FileTransferListener mFileTransferListener = new FileTransferListener() {

		@Override
		public void fileDownloadSuccess(File file) {
			runDownloadName = "";
			videoFileToasTextView.setText(getString(R.string.successFile));
			mBar.setVisibility(View.GONE);
			downloadImage.setVisibility(View.VISIBLE);
			downloadImage.setImageResource(R.drawable.lijibofang);
			isDownload = true;
			// Records downloadCourseList, the video captured when the download started, so the
			// right entry is saved even if another video was selected meanwhile.
			dbManage.insertVideoCourseDownloadRecord("YogaVideoCourseDownload",
					downloadCourseList, courseName);
			sendBroadcast(new Intent("update_video_download_list"));
			isTaskRun = false;
			ToolsUtils.showToast(getString(R.string.fileDownloadSuccess),
					getApplicationContext());
		}

		@Override
		public void fileDownloadProgress(long filesize, long finishedSize) {
			// Computes hundredths of a percent in long arithmetic, then divides by 100: 500 of
			// 2000 bytes gives 2500, then 25. filesize must be non-zero, because the long division
			// comes first.
			progress = (int) ((10000 * finishedSize / filesize) / 100f);
			Log.d("eee", "下载进度" + progress);
			// The bar is updated through the handler, so setProgress runs on the looper the
			// handler was created with.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void fileDownloadError(String error, String code) {
			runDownloadName = "";
			ToolsUtils.showToast(getString(R.string.fileDownloadError) + error,
					getApplicationContext());
			downloadImage.setVisibility(View.VISIBLE);
			mBar.setVisibility(View.GONE);
			// Removes the partial file at the current videoFilePath.
			SDCardUtil.delFile(videoFilePath);
			isTaskRun = false;
		}
	};

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 * Message 1 refreshes the progress bar; message 2 starts a download of the shown video.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mBar.setProgress(progress);
				break;

			case 2:
				// Ignored while another download runs. The title and list entry are captured so
				// list clicks and the success callback can refer to the video being fetched.
				if (!isTaskRun) {
					runDownloadName = videoTitle.getText().toString();
					downloadCourseList = mCourseList;
					isTaskRun = true;
					downloadImage.setVisibility(View.GONE);
					mBar.setVisibility(View.VISIBLE);
					mBar.setMax(100);
					// videoUrl and videoFilePath are the ones set by the last setVideoDetail call.
					fileManage.startFileDownload(videoUrl, videoFilePath, true,
							false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Registers client ids and names for each share target and builds the share content once. The
	 * text names the video shown when the activity was created, so later selections do not change
	 * it.
	 */
	private void initBaiduShared() {
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(this);
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				"YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(),
				"YOUR_QQ_APP_ID");
		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(), "我爱瑜伽");
		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QQFRIEND.toString(), "我爱瑜伽");
		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QZONE.toString(), "我爱瑜伽");
		mSocialShare.setClientId(
				FrontiaAuthorization.MediaType.WEIXIN.toString(),
				Const.WEIXING_APPKAY);
		mImageContent.setLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.evvavo.activity");
		mImageContent.setTitle("我爱瑜伽");
		mImageContent.setContent("瑜伽教学视频:" + videoTitle.getText().toString()
				+ "分享,瑜伽爱好者必备软件：我爱瑜伽，请点击这里下载");
		mImageContent.setImageData((BitmapFactory.decodeResource(
				getResources(), R.drawable.shared_icon)));
	}

	/**
	 * Reports the outcome of a share with a toast; a cancel is only logged.
	 */
	class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			ToolsUtils.showToast("分享成功", VideoCourseDetailActivity.this);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			ToolsUtils.showToast("分享出错" + errCode,
					VideoCourseDetailActivity.this);
		}

		@Override
		public void onCancel() {
			Log.d("Test", "cancel ");
		}

	}
}
