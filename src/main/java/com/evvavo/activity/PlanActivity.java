/*
 * Lists plan categories read from the "PlanClassify" table through ExternalDBManage and remembers
 * the first one with a non-empty startDate as the active plan. Tapping a row opens
 * PlanStudyActivity with that row's fields when no plan is active or the row is the active one.
 * Otherwise a toast names the active plan. When the application's LOGIN_STATE is 1 the tap sends
 * the user to LoginActivity instead. An "update_plan_list" broadcast reloads the list and
 * recomputes the active plan.
 */
package com.evvavo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.app.YogaApplication;
import com.evvavo.base.BaseActivity;
import com.evvavo.db.ExternalDBManage;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.WRYH_TextView;

import java.util.List;
import java.util.Map;

/**
 * 类描述：计划开始学习页面
 * 
 */

public class PlanActivity extends BaseActivity {

	private ExternalDBManage dbManage = null;
	private List<Map<String, String>> list = null;
	/**
	 * -1 means no category has a start date; otherwise it is the index of the first one that does.
	 */
	private int position = -1;
	private ListView mListView = null;
	private String startDate;
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (((YogaApplication) getApplication()).LOGIN_STATE != 1) {
				try {
					// For example, with position 2, tapping row 2 opens it, and tapping row 0
					// shows the cancel-plan toast with row 2's classifyName.
					if (PlanActivity.this.position == -1) {
						Intent intent = new Intent();
						intent.setClass(PlanActivity.this,
								PlanStudyActivity.class);
						intent.putExtra("classifyId",
								list.get(position).get("classifyId"));
						intent.putExtra("synopsis", list.get(position).get("synopsis"));
						intent.putExtra("classifyName",
								list.get(position).get("classifyName"));
						intent.putExtra("startDate",
								list.get(position).get("startDate"));
						PlanActivity.this.startActivity(intent);
					} else if (PlanActivity.this.position == position) {
						Intent intent = new Intent();
						intent.setClass(PlanActivity.this,
								PlanStudyActivity.class);
						intent.putExtra("classifyId",
								list.get(position).get("classifyId"));
						intent.putExtra("synopsis", list.get(position).get("synopsis"));
						intent.putExtra("classifyName",
								list.get(position).get("classifyName"));
						intent.putExtra("startDate",
								list.get(position).get("startDate"));
						PlanActivity.this.startActivity(intent);
					} else {
						ToolsUtils.showToast(
								getString(R.string.toastCancelAgainPlan)
										+ "“"
										+ list.get(PlanActivity.this.position)
												.get("classifyName") + "”计划",
								PlanActivity.this);
					}
				} catch (Exception ex) {
				}
			} else {
				ToolsUtils.showToast(getString(R.string.loginToast),
						PlanActivity.this);
				Intent intent = new Intent();
				intent.setClass(PlanActivity.this, LoginActivity.class);
				PlanActivity.this.startActivity(intent);
			}
		}

	};

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Resets the active plan before re-querying, so a category whose start date was
			// cleared no longer counts.
			if (intent.getAction().equals("update_plan_list")) {
				startDate = null;
				position = -1;
				list = dbManage.queryPlanAllClassify("PlanClassify", null);
				if (list != null && list.size() > 0) {
					mListView.setAdapter(new PlanClassifyAdapter(list,
							PlanActivity.this));
					mListView.setOnItemClickListener(listener);
					for (int i = 0; i < list.size(); i++) {
						startDate = list.get(i).get("startDate");
						if (startDate != null && !startDate.equals("")) {
							PlanActivity.this.position = i;
							break;
						}
					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.plan_main);
		findViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean click = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			click = true;
		}
		return click;
	}

	/**
	 * Sets up the title bar and registers the receiver before loading, then fills the list and
	 * finds the active plan.
	 */
	private void findViews() {
		getTitleBar();
		backIcon.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		backTextView.setText(getString(R.string.main_home));
		setTitleBarTitle(getString(R.string.plan));
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_plan_list");
		registerReceiver(receiver, filter);
		dbManage = new ExternalDBManage(this);
		mListView = (ListView) findViewById(R.id.plan_main_listview);
		list = dbManage.queryPlanAllClassify("PlanClassify", null);
		if (list != null && list.size() > 0) {
			mListView.setAdapter(new PlanClassifyAdapter(list, this));
			mListView.setOnItemClickListener(listener);
			// Remember the first plan that has already been started
			for (int i = 0; i < list.size(); i++) {
				startDate = list.get(i).get("startDate");
				if (startDate != null && !startDate.equals("")) {
					position = i;
					break;
				}
			}
		}
	}

	class PlanClassifyAdapter extends BaseAdapter {

		private List<Map<String, String>> list = null;

		private Activity activity;

		public PlanClassifyAdapter(List<Map<String, String>> list,
				Activity activity) {
			this.list = list;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Always seven rows whatever the list size; rows with no data fall into getView's
			// catch.
			return 7;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every row, so convertView is never reused.
			View view = getLayoutInflater().inflate(R.layout.plan_adapter_item,
					null);
			try {
				WRYH_TextView mTitle = (WRYH_TextView) view
						.findViewById(R.id.plan_adapter_item_title);
				mTitle.setText(list.get(position).get("classifyName"));
			} catch (Exception ex) {
				// Rows beyond the list show the reminder layout instead
				mListView.setDividerHeight(0);
				mListView.setDivider(null);
				view = getLayoutInflater().inflate(R.layout.yoga_more_remind,
						null);
			}
			return view;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking: onResume here pairs with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in findViews.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
