/*
 * Builds the home screen inside a SlidingMenu, with the home layout as content and a
 * HomeRightFragment in the menu behind it. If the network is up, onCreate fires two GET requests
 * on one HttpRequest. mRequestResult sends each reply to the handler as message 1 (banner list) or
 * 2 (articles), and any failure as 3. The handler then fills the banner pager and its dot row,
 * fills the article list, or shows an error toast. Entry buttons start the feature activities, and
 * the SlidingActivityBase methods forward to mSlidingMenu.
 */
package com.evvavo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvavo.adapter.ViewsPagerAdapter;
import com.example.fragmenttest.SlidingActivityBase;
import com.example.fragmenttest.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.evvavo.adapter.YogaMagazineAdpater;
import com.evvavo.base.HttpRequest;
import com.evvavo.callback.RequestResult;
import com.evvavo.entity.YogaMagazine;
import com.evvavo.parse.json.ParseJson;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页：推荐图片、功能入口、首页文章列表，右侧为HomeRightFragment菜单
 */
public class HomeActivity extends FragmentActivity implements
		SlidingActivityBase, View.OnClickListener {
	private SlidingMenu mSlidingMenu;
	private ViewPager advPager;
	private LinearLayout dotGroup;
	private ListView mListView;
	/**
	 * One dot per banner page, at the same index as its page; initRecommend rebuilds it.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * Banner entries, each map read for its "pic" image address and "linkurl" target; null until
	 * the first banner reply.
	 */
	private List<Map<String, String>> recommendList = null;
	/**
	 * The item click listener indexes this list by position, so it must be the same list given to
	 * the adapter.
	 */
	private List<YogaMagazine> magazineList = null;
	/**
	 * One requester serves both home requests; replies are told apart by their tag.
	 */
	private HttpRequest mHttpRequest = new HttpRequest();
	private FinalBitmap fp = null;

	RequestResult mRequestResult = new RequestResult() {
		@Override
		public void requestSuccess(String result, String tag, String requestType) {
			// Parsed here and handed to the UI thread: 1 banner, 2 articles.
			if (tag.equals("GET_HOME_RECOMMEND")) {
				handler.obtainMessage(1,
						new ParseJson().parseHomeRecommend(result)).sendToTarget();
			} else if (tag.equals("GET_HOME_MAGAZINE")) {
				handler.obtainMessage(2,
						new ParseJson().parseYogaHomeMagazine(result)).sendToTarget();
			}
		}

		@Override
		public void requestError(String message, String tag, String requestType) {
			// Every failure, whichever request it came from, gives the same toast.
			handler.sendEmptyMessage(3);
		}
	};

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A null result is skipped, leaving the banner that is already shown unchanged.
				if (msg.obj != null) {
					recommendList = (List<Map<String, String>>) msg.obj;
					initRecommend();
				}
				break;
			case 2:
				if (msg.obj != null) {
					magazineList = (List<YogaMagazine>) msg.obj;
					mListView.setAdapter(new YogaMagazineAdpater(magazineList,
							HomeActivity.this, false));
				}
				break;
			case 3:
				ToolsUtils.showToast(getString(R.string.requesrErroe),
						HomeActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set; Android throws if it
		// comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
		mSlidingMenu.setContent(getLayoutInflater().inflate(
				R.layout.home_activity, null));
		// This class's setBehindContentView(int) inflates the layout and passes it to
		// mSlidingMenu.setMenu, so the menu layout is in place before the fragment is put into it.
		setBehindContentView(R.layout.main_right_layout);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_right_fragment, new HomeRightFragment())
				.commit();
		// findViews must run before the requests, because it sets mRequestResult as the listener
		// that receives the replies.
		findViews();
		// Without a network neither request is made, so the banner and the list stay empty.
		if (NetWorkTools.isNetworkConnected(this)) {
			mHttpRequest.HttpGetRequest(HttpUtil.UrlAddress.GET_HOME_RECOMMEND,
					"GET_HOME_RECOMMEND");
			mHttpRequest.HttpGetRequest(HttpUtil.UrlAddress.GET_HOME_MAGAZINE,
					"GET_HOME_MAGAZINE");
		} else {
			ToolsUtils.showToast(getString(R.string.networkError), this);
		}
	}

	private void findViews() {
		fp = FinalBitmap.create(this);
		// The banner drawable shows while an image loads and replaces any image that fails.
		fp.configLoadingImage(R.drawable.banner);
		fp.configLoadfailImage(R.drawable.banner);
		advPager = (ViewPager) findViewById(R.id.adv_pager);
		dotGroup = (LinearLayout) findViewById(R.id.viewGroup);
		mListView = (ListView) findViewById(R.id.home_activity_listview);
		findViewById(R.id.home_title_sliding).setOnClickListener(this);
		findViewById(R.id.home_activity_practice).setOnClickListener(this);
		findViewById(R.id.home_activity_yagaMagazine).setOnClickListener(this);
		findViewById(R.id.home_activity_yagaMusic).setOnClickListener(this);
		findViewById(R.id.home_activity_yagaRemind).setOnClickListener(this);
		findViewById(R.id.home_activity_plan).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The article at this position in magazineList supplies the "id" extra for the
				// detail screen.
				intent.putExtra("id", magazineList.get(position).getId());
				intent.setClass(HomeActivity.this,
						YogaMagazineDetailActivity.class);
				startActivity(intent);
			}
		});
		mHttpRequest.setOnRequestListener(mRequestResult);
	}

	/** 推荐图片：每张一页，下方圆点标出当前页，点击打开其链接 */
	private void initRecommend() {
		List<View> views = new ArrayList<View>();
		// Cleared first, so a later reply replaces the dots instead of adding to them.
		dots.clear();
		dotGroup.removeAllViews();
		for (int i = 0; i < recommendList.size(); i++) {
			// Final so each page's click listener keeps its own entry's link.
			final String linkUrl = recommendList.get(i).get("linkurl");
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			fp.display(image, recommendList.get(i).get("pic"));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An entry with a null or empty link does nothing when tapped.
					if (linkUrl != null && !linkUrl.equals("")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(linkUrl)));
					}
				}
			});
			views.add(image);
			ImageView dot = new ImageView(this);
			dot.setPadding(5, 0, 5, 0);
			// The first dot starts as selected, to match page 0.
			dot.setImageResource(i == 0 ? R.drawable.gundong1
					: R.drawable.gundong2);
			dots.add(dot);
			dotGroup.addView(dot);
		}
		advPager.setAdapter(new ViewsPagerAdapter(views));
		advPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// For example, with three banners and page 2 selected, dots 0 and 1 get gundong2
				// and dot 2 gets gundong1.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(
							i == position ? R.drawable.gundong1
									: R.drawable.gundong2);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the cases that break reach startActivity; the sliding button toggles the menu and
		// returns, and unknown ids return without starting anything.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.home_title_sliding:
			toggle();
			return;
		case R.id.home_activity_practice:
			intent.setClass(this, VideoCourseActivity.class);
			// Page 0 of VideoCourseActivity is the course catalogue.
			intent.putExtra("currentPage", 0);
			break;
		case R.id.home_activity_yagaMagazine:
			intent.setClass(this, YogaMagazineActivity.class);
			break;
		case R.id.home_activity_yagaMusic:
			intent.setClass(this, YogaMusicActivity.class);
			break;
		case R.id.home_activity_yagaRemind:
			intent.setClass(this, AlarmRemindListActivity.class);
			break;
		case R.id.home_activity_plan:
			intent.setClass(this, PlanActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	@Override
	public void setBehindContentView(int viewId) {
		// Inflated without a parent; the one-argument overload then gives it MATCH_PARENT in both
		// directions.
		setBehindContentView(getLayoutInflater().inflate(viewId, null));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams param) {
		// The params are set on the view before it becomes the menu.
		view.setLayoutParams(param);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * The window has no title bar (FEATURE_NO_TITLE), so there is none to slide.
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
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
}
