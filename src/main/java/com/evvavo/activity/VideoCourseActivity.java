/*
 * Shows video courses on three swipeable pages (all courses, downloaded and collected), with a row
 * of tabs and a sliding cursor under them. Most of the work goes through the main-thread Handler.
 * Message 1 starts a cache read (message 5) and, when online, a network request, and a parsed
 * course list from either source arrives as message 2. Messages 3 and 4 rebuild the download and
 * collect pages from the local database, and the broadcast receiver sends them again when those
 * lists change elsewhere. The page-change listener recolors the tabs and slides the cursor using
 * offsets that InitImageView computes.
 */
package com.evvavo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.activity.R;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.callback.RequestResult;
import com.evvavo.db.DBManage;
import com.evvavo.entity.VideoCourseClassify;
import com.evvavo.entity.VideoCourseList;
import com.evvavo.parse.json.ParseJson;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.view.WRYH_TextView;
import com.evvavo.viewpager.fragment.AllVideoCourseFragment;
import com.evvavo.viewpager.fragment.CollectionVideoCourseFragment;
import com.evvavo.viewpager.fragment.DownloadCourseFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class VideoCourseActivity extends BaseActivity 
{
	/**
	 * Key under which the course JSON is written to the "cache" table by requestSuccess and read
	 * back by message 5.
	 */
	private static final String VIDEO_COURSE = "video_course";
	private WRYH_TextView collectCount;
	private WRYH_TextView textView1;
	private WRYH_TextView textView2;
	private WRYH_TextView textView3;
	private WRYH_TextView backHomeTextView;  // 返回首页按钮
	private ImageView imageView;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW; // 横线图片宽度

	private ViewPager viewPager; // 对应的viewPager
	private View view1, view2, view3;

	private List<View> views;
	private AllVideoCourseFragment mAllVideoCourseFragment= null;
	private CollectionVideoCourseFragment mCollectionVideoCourseFragment = null;
	private DownloadCourseFragment mDownloadCourseFragment = null;
	private HttpRequest mHttpRequest = new HttpRequest();
	/**
	 * Course categories for the first page; only message 2 sets it, and while it is null the next
	 * parsed nonempty list is accepted.
	 */
	private List<VideoCourseClassify> mList = null;
	private FinalBitmap fp = null;
	private DBManage dbManage = null;	
	/**
	 * Page to open first, taken from the launching intent's "currentPage" extra, with 0 when it is
	 * absent; positions are 0 for all courses, 1 for downloads and 2 for collected.
	 */
	private int currentPage = 0;

	/**
	 * Listener for the network request; InitViewPager hands it to mHttpRequest before message 1
	 * sends the request.
	 */
	RequestResult mRequestResult = new RequestResult() {					
		@Override
		public void requestSuccess(String res, String tag, String requestType) 
		{
			// Parses the response only when no list is shown yet; if the cache already filled
			// mList, the fresh response is just stored for next time.
			if(mList == null || mList.size()==0)
			{
				new ParseVideoCourse(res).start();
			}
			
			/*缓存课程显示数据*/
			if(res != null && res.length() > 10)
			{
				// Writes to the database off the calling thread; responses of 10 characters or
				// fewer are not cached, so they cannot overwrite a stored list.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						dbManage.insertCache("cache", VIDEO_COURSE, res);
					}
				}).start();
			}
		}
		
		@Override
		public void requestError(String errorMsg, String tag, String requestType) {
			
		}
	};
	
	/**
	 * Created as a field on the main thread, so each message runs there after onCreate returns,
	 * which is why view1, fp and the request listener set later in onCreate already exist when
	 * these cases run.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 1:
				// The cache read is queued ahead of the network call, so a stored list can show at
				// once, even offline; the guard in case 2 keeps whichever nonempty list lands
				// first.
				handler.sendEmptyMessage(5);
				if(NetWorkTools.isNetworkConnected(VideoCourseActivity.this))
				{
					mHttpRequest.HttpGetRequest(HttpUtil.UrlAddress.GET_VIDEO_COURSE , "GET_VIDEO_COURSE");
				}		
				break;				
			case 2:				
				// The parser thread's list arrives in obj and is taken here, on the thread that
				// reads and clears it; only the first list is taken, so the fragment is built once.
				// onDestroy clears this same list.
				if(mList != null)
				{
					break;
				}
				mList = (List<VideoCourseClassify>) msg.obj;
				mAllVideoCourseFragment = 
						new AllVideoCourseFragment(VideoCourseActivity.this,view1,mList);
				break;
			case 3:
				// Reads downloaded courses on the main thread; a null result leaves the current
				// page as it is, otherwise a new fragment is built on view2 each time.
				List<VideoCourseList> DownloadVideoCourseLists = dbManage.queryVideoCourseDownload("YogaVideoCourseDownload", null);
				if(DownloadVideoCourseLists != null)
				{				
					mDownloadCourseFragment = new DownloadCourseFragment(VideoCourseActivity.this,view2,DownloadVideoCourseLists,fp,dbManage);
				}
				break;
			case 4:
				List<VideoCourseList> CollectVideoCourseLists = dbManage.queryVideoCourseDownload("VideoCourseCollect", null);
				if(CollectVideoCourseLists != null)
				{
					mCollectionVideoCourseFragment = 
							new CollectionVideoCourseFragment(VideoCourseActivity.this,view3,CollectVideoCourseLists,fp,dbManage);
					// The tab badge shows the number of collected rows, so 3 saved courses show
					// "3".
					collectCount.setText(String.valueOf(CollectVideoCourseLists.size()));
				}
				break;
			// 缓存视频课程
			case 5:
				// When nothing is stored, the parse thread finds no entries and sends no message
				// 2, leaving the network response to fill the page.
				String res = dbManage.queryCache("cache", null, VIDEO_COURSE);
				new ParseVideoCourse(res).start();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Lets other screens refresh this one: the first two actions rebuild the collect or download
	 * page through messages 4 and 3, and the third only updates the collect count badge.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_video_collect_list"))
			{
				handler.sendEmptyMessage(4);
			}
			else if(intent.getAction().equals("update_video_download_list"))
			{
				handler.sendEmptyMessage(3);
			}
			else if(intent.getAction().equals("update_video_collect__COUNT"))
			{
				List<VideoCourseList> CollectVideoCourseLists = dbManage.queryVideoCourseDownload("VideoCourseCollect", null);
				if(CollectVideoCourseLists != null)
				{
					collectCount.setText(String.valueOf(CollectVideoCourseLists.size()));
				}
			}
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// noLabel and DBManage come before super.onCreate; dbManage must exist before any handler
		// message runs.
		noLabel();
		dbManage = new DBManage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_course);
		InitImageView();
		InitTextView();
		// Only queued here; it is handled after onCreate finishes, by which time InitViewPager has
		// registered mRequestResult and inflated view1.
		handler.sendEmptyMessage(1);	
		InitViewPager();
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_video_collect_list");
		filter.addAction("update_video_download_list");
		filter.addAction("update_video_collect__COUNT");
		super.registerReceiver(receiver, filter);
		// Fills the download and collect pages from the database at start, the same work the
		// broadcasts repeat later.
		handler.sendEmptyMessage(3);
		handler.sendEmptyMessage(4);
	}

	/*
	 * 初始化滑动布局
	 */
	private void InitViewPager() 
	{
		fp = FinalBitmap.create(this);		
		fp.configLoadingImage(R.drawable.defaultpic);
		fp.configLoadfailImage(R.drawable.image_failed);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.all_video_course, null);
		view2 = inflater.inflate(R.layout.course_download, null);
		view3 = inflater.inflate(R.layout.course_collect, null);
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// The listener computes its offsets when it is constructed, so InitImageView must already
		// have set offset and bmpW.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mHttpRequest.setOnRequestListener(mRequestResult);
		viewPager.setCurrentItem(currentPage);
	}

	/*
	 * 滑动条初始化
	 */
	private void InitTextView() 
	{
		// Must run before InitViewPager, which opens the page read here.
		currentPage = getIntent().getExtras().getInt("currentPage", 0);
		collectCount = (WRYH_TextView) findViewById(R.id.video_course_connection_count);
		textView1 = (WRYH_TextView) findViewById(R.id.text1);
		textView2 = (WRYH_TextView) findViewById(R.id.text2);
		textView3 = (WRYH_TextView) findViewById(R.id.text3);
		backHomeTextView = (WRYH_TextView) findViewById(R.id.home_title_trademark);

		// Tab indices match page positions; a tap only switches the page, and onPageSelected does
		// the recoloring and cursor slide.
		textView1.setOnClickListener(new MyOnClickListener(0));
		textView2.setOnClickListener(new MyOnClickListener(1));
		textView3.setOnClickListener(new MyOnClickListener(2));

		backHomeTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				finish();
			}
		});

	}

	/*
	 * 横线初始化
	 */
	private void InitImageView() 
	{
		imageView = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor under the first of three equal tabs: with a 1080 px screen and a 120
		// px bitmap, (360 - 120) / 2 = 120 px.
		offset = (screenW / 3 - bmpW) / 2; // 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置

	}

	@Override
	public void onClick(View v) 
	{
		v.getId();
	}

	@Override
	protected void onDestroy() 
	{
		// Unregisters the receiver registered in onCreate so broadcasts stop reaching this
		// activity.
		unregisterReceiver(receiver);
		// Clears the same list object that was passed to the all-courses fragment, then lets each
		// fragment that was built release its own lists.
		if(mList != null)
		{
			mList.clear();
		}
		if(mAllVideoCourseFragment != null)
		{
			mAllVideoCourseFragment.desortyList();
		}
		if(mDownloadCourseFragment != null)
		{
			mDownloadCourseFragment.desortyList();
		}
		if(mCollectionVideoCourseFragment != null)
		{
			mCollectionVideoCourseFragment.desortyList();
		}
		mList = null;
		super.onDestroy();
	}

	/**
	 * Serves a fixed list of views; each page's view is its own key, which is why isViewFromObject
	 * tests identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter 
	{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) 
		{
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * 头标点击监听
	 */

	private class MyOnClickListener implements View.OnClickListener 
	{
		private int index = 0;

		public MyOnClickListener(int idx) {
			index = idx;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener 
	{
		/**
		 * Distance between two tab positions, offset * 2 + bmpW, which is screenW / 3 up to
		 * integer rounding; with the numbers above, 120 * 2 + 120 = 360.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) 
		{
			Log.d("eee", ""+position);
			Animation animation = null;
			switch (position) 
			{
			case 0:
				textView1.setTextColor(Color.parseColor(getString(R.color.color_3CBD82)));
				textView2.setTextColor(Color.parseColor(getString(R.color.color_1e1e1e)));
				textView3.setTextColor(Color.parseColor(getString(R.color.color_1e1e1e)));
				break;
			case 1:
				textView1.setTextColor(Color.parseColor(getString(R.color.color_1e1e1e)));
				textView2.setTextColor(Color.parseColor(getString(R.color.color_3CBD82)));
				textView3.setTextColor(Color.parseColor(getString(R.color.color_1e1e1e)));
				break;
			case 2:
				textView1.setTextColor(Color.parseColor(getString(R.color.color_1e1e1e)));
				textView2.setTextColor(Color.parseColor(getString(R.color.color_1e1e1e)));
				textView3.setTextColor(Color.parseColor(getString(R.color.color_3CBD82)));
				break;
			}
			// Slides from the old tab to the new one: going from page 0 to page 2 with one = 360
			// moves the cursor from x 0 to 720, since currIndex still holds the old page here.
			animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean value = false;
		// Back closes the activity and consumes the key; other keys return false without reaching
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			value = true;
		}
		else
		{
			value = false;
		}
		return value;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Reports the session to the Umeng analytics agent; onPause ends it, keeping the two calls
		// paired.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
	
	/**
	 * Parses JSON text from either the cache or the network off the main thread.
	 */
	class ParseVideoCourse extends Thread
	{
		String con;
		public ParseVideoCourse(String con)
		{
			this.con = con;
		}
		@Override
		public void run() {
			// Runs on a worker thread and hands the list to message 2 only when parsing yields at
			// least one entry, so an empty cache parsed late cannot replace the network's list.
			List<VideoCourseClassify> list = new ParseJson().parseJson(con);
			if(list != null && list.size() > 0)
			{
				handler.obtainMessage(2, list).sendToTarget();
			}
		}
		
	}
}
