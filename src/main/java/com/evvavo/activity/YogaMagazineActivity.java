/*
 * Lists magazine articles page by page for a chosen category, fetched over HTTP. Work flows
 * through handler messages on the main thread: 6 fetches the categories, 1 fetches the current
 * page, 3 ends footer loading, 4 refreshes the adapter and 7 marks no more data. Responses arrive
 * in requestSuccess and are parsed on a ParseMagazine thread, which tells categories from articles
 * by the request tag. A category picked in the popup resets the page and the list and fetches
 * again.
 */
package com.evvavo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.adapter.YogaMagazineAdpater;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.callback.RequestResult;
import com.evvavo.entity.YogaMagazine;
import com.evvavo.parse.json.ParseJson;
import com.evvavo.util.HttpUtil.UrlAddress;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.AutoListView;
import com.evvavo.view.WRYH_TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YogaMagazineActivity extends BaseActivity implements
		RequestResult, OnItemClickListener, AutoListView.OnRefreshListener,
		AutoListView.OnLoadListener {
	private AutoListView mListView;
	private List<YogaMagazine> mList = null;
	private HttpRequest mHttpRequest = null;
	/**
	 * Category id sent with each article request; 0 at start, then the id of the chosen category.
	 */
	private String classid = "0";
	private int page = 1;
	private YogaMagazineAdpater adpater = null;
	private final String REQUEST_TYPE = "list";
	private final String REQUEST_ACTION = "article";
	private List<Map<String, String>> classifyList = null;
	private LinearLayout rl_layout;
	private PopupWindow popupWindow = null;
	private boolean isLoading = true;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (NetWorkTools.isNetworkConnected(YogaMagazineActivity.this)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("op", REQUEST_TYPE);
					map.put("classid", classid);
					map.put("action", REQUEST_ACTION);
					// page is the next page to fetch; it is only advanced after a non-empty
					// result.
					map.put("page", String.valueOf(page));
					// The tag names the category, so a page of a category left meanwhile is dropped.
					mHttpRequest.HttpGetRequest(UrlAddress.GET_ARTICLE, map,
							"GET_ARTICLE" + classid);
				} else {
					// 网络没连接
					ToolsUtils.showToast(
							YogaMagazineActivity.this
									.getString(R.string.networkError),
							YogaMagazineActivity.this);
				}
				break;
			case 2:
				// Load-more path: message 1 sends the request for the current page.
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(5);
				break;
			case 3:
				mListView.onLoadComplete();
				break;
			case 4:
				adpater.notifyDataSetChanged();
				break;
			case 6:
				// 文章分类
				mHttpRequest.HttpGetRequest(UrlAddress.GET_ARTICLE_CLASSIFY,
						"GET_ARTICLE_CLASSIFY");
				break;
			case 7:
				mListView.noMoreData();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		mHttpRequest = new HttpRequest();
		// The message is queued, so it runs after onCreate returns, by which time findViews has
		// set the request listener.
		handler.sendEmptyMessage(6);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yoga_magazine);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			finish();
			break;
		case R.id.among_them_video_course_title_more:
			View view = getLayoutInflater().inflate(R.layout.course_classify,
					null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so that outside touches and back can dismiss the popup.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setAnimationStyle(R.style.MoreAnimation);
			popupWindow.setOutsideTouchable(true);
			LinearLayout cancelLayout = (LinearLayout) view
					.findViewById(R.id.course_classify_layout);
			final ListView courseListView = (ListView) view
					.findViewById(R.id.course_classify_listview);
			courseListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Switching category starts over: the footer is shown again, page goes back to
					// 1, and the list is emptied and redrawn before the new request.
					mListView.visisleMore();
					page = 1;
					mList.clear();
					handler.sendEmptyMessage(4);
					// classid changes before the request, so both the tag and the ParseMagazine
					// check use the new category.
					classid = classifyList.get(position).get("id");
					handler.sendEmptyMessage(1);
					popupWindow.dismiss();
				}
			});
			cancelLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			try {
				// The popup is not shown before the categories have loaded, or if none came back.
				if (classifyList != null && classifyList.size() > 0) {
					CourseAdapter adapter = new CourseAdapter(this,
							R.layout.course_item, classifyList);
					courseListView.setAdapter(adapter);
					int[] moreLocation = new int[2];
					moreLayout.getLocationOnScreen(moreLocation);
					if (moreLocation.length > 0) {
						popupWindow.setFocusable(true);
						// The popup drops below rl_layout, shifted right to the screen x position
						// of moreLayout.
						popupWindow.showAsDropDown(rl_layout,
								moreLocation[0], 0);
					}
				}
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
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

	private void findViews() {
		getTitleBar();
		backIcon.setVisibility(View.GONE);
		mList = new ArrayList<YogaMagazine>();
		backTextView.setText(getString(R.string.main_home));
		setTitleBarTitle(getString(R.string.yogaMagazine));
		moreLayout.setVisibility(View.VISIBLE);
		rl_layout = (LinearLayout) findViewById(R.id.rl_layout);
		mListView = (AutoListView) findViewById(R.id.listView1);
		adpater = new YogaMagazineAdpater(mList, this,false);
		mListView.setDivider(new ColorDrawable(0xFFC5C5CB));
		mListView.setDividerHeight(1);
		mListView.setAdapter(adpater);
		mListView.setOnItemClickListener(this);
		
		handler.sendEmptyMessage(1);
		mHttpRequest.setOnRequestListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadListener(this);
	}

	@Override
	public void requestSuccess(String res, String tag, String requestType) {
		ParseMagazine parseMagazine = new ParseMagazine(res, tag);
		parseMagazine.start();
	}

	@Override
	public void requestError(String errorMsg, String tag, String requestType) {
		// Ends the footer's loading state so the user can load again, then shows an error toast.
		handler.sendEmptyMessage(3);
		ToolsUtils
				.showToast(YogaMagazineActivity.this.getString(R.string.requesrErroe),
						YogaMagazineActivity.this);
	}

	/**
	 * Parses one response off the main thread; type holds the request tag.
	 */
	private class ParseMagazine extends Thread {
		private String con;
		private String type = "";

		public ParseMagazine(String con, String type) {
			this.con = con;
			this.type = type;
		}

		@Override
		public void run() {
			// classifyList is replaced whole; the popup reads it the next time it opens.
			if (type.equals("GET_ARTICLE_CLASSIFY")) {
				classifyList = new ParseJson().parseMagazineClassify(con);
			} else if (type.equals("GET_ARTICLE" + classid)) {
				// Footer loading ends before parsing, whether or not articles come back.
				handler.sendEmptyMessage(3);
				final List<YogaMagazine> list = new ParseJson()
						.parseYogaMagazine(con);
				if (list != null && list.size() > 0) {
					// Page and list are changed on the UI thread, where the list view reads them and
					// a category tap clears them; message 4 then makes the adapter refresh.
					handler.post(new Runnable() {
						public void run() {
							page++;
							for (int i = 0; i < list.size(); i++) {
								mList.add(list.get(i));
							}
						}
					});
					// Sent after the post to the same handler, so it runs after the new articles
					// are added.
					handler.sendEmptyMessage(4);
				}else{
					// An empty or unparsed page tells the list view there is nothing more.
					handler.sendEmptyMessage(7);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		try {
			int newPosition = position;
			// Positions above 0 are shifted down by one, so positions 0 and 1 both open item 0,
			// and position 3 opens item 2. A position past the list lands in the catch and nothing
			// opens.
			if (position != 0) {
				newPosition = position - 1;
			}
			Intent intent = new Intent();
			intent.putExtra("id", mList.get(newPosition).getId());
			intent.setClass(this, YogaMagazineDetailActivity.class);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Rows for the category popup, each showing the map's "name" entry; the "id" entry is read on
	 * tap.
	 */
	class CourseAdapter extends ArrayAdapter<Map<String, String>> {

		private int resourceId;

		public CourseAdapter(Context context, int textViewResourceId,
				List<Map<String, String>> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> user = getItem(position);
			LinearLayout userListItem;
			// A fresh row is built on each call, with course_item inflated into a new
			// LinearLayout.
			userListItem = new LinearLayout(getContext());

			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(inflater);
			vi.inflate(resourceId, userListItem, true);

			WRYH_TextView titleName = (WRYH_TextView) userListItem
					.findViewById(R.id.course_item_title);
			titleName.setText(user.get("name"));
			return userListItem;
		}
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

	@Override
	public void onLoad() {
		if (NetWorkTools.isNetworkConnected(YogaMagazineActivity.this)) {
			// Loading more only happens while the network is connected; otherwise the request is
			// not sent and the footer's loading ends.
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onRefresh() {

	}
}
