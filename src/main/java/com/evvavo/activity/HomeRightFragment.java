/*
 * Side-menu panel for the home screen: it builds a list of rows whose clicks open other activities
 * or open and close the menu through HomeActivity.toggle(). It shows a favourites count from
 * DBManage and, when logged in, the nickname and a portrait image from the application object. A
 * broadcast receiver keeps both up to date. The share row opens the social-share SDK panel set up
 * in initBaiduShared. The exit row confirms, then clears saved login data and closes the app.
 * onCreateView must prepare the image loader before initView, because initView already draws the
 * portrait with it.
 */
package com.evvavo.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvavo.app.YogaApplication;
import com.evvavo.bitmap.tools.BitmapTools;
import com.evvavo.consts.Const;
import com.evvavo.db.DBManage;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.ToolsUtils;
import com.evvavo.view.RoundImageView;
import com.evvavo.view.WRYH_TextView;

import java.io.File;

public class HomeRightFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout homeLayout, collectionLayout, remindLayout,
			planLayout, aboutLayout, sharedLayout, exitLayout;
	private LinearLayout loginLayout;
	private RoundImageView headImageView;
	private WRYH_TextView nameTextView;
	private TextView collectTextView;

	private DBManage dbManage;

	private FrontiaSocialShare mSocialShare;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The share SDK is initialized with the activity before initBaiduShared asks it for the
		// share object.
		Frontia.init(getActivity(), "YOUR_FRONTIA_API_KEY");

		IntentFilter filter = new IntentFilter();
		filter.addAction("update_video_collect_list");
		filter.addAction("login_success");
		// Registered on each view creation and unregistered in onDestroyView, so the receiver only
		// updates views that still exist; the two calls must stay paired, since unregistering a
		// receiver that is not registered throws.
		getActivity().registerReceiver(receiver, filter);
		dbManage = new DBManage(getActivity());
		View view = inflater.inflate(R.layout.home_right, container, false);

		// The loader and options are created before initView, which uses both to show the
		// portrait.
		mImageLoader = BitmapTools.initImageLoader(getActivity(), mImageLoader,
				"test");
		// Shows defaultpic while loading and image_failed for an empty URI or a failed load;
		// results are cached in memory and on disc so reopening the menu does not reload the file.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.image_failed)
				.showImageOnFail(R.drawable.image_failed).cacheInMemory(true)
				.cacheOnDisc(true).build();
		initView(view);
		// Runs after initView so the share content is built once per created view.
		initBaiduShared();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView(View view) {
		headImageView = (RoundImageView) view
				.findViewById(R.id.home_right_head);
		loginLayout = (LinearLayout) view
				.findViewById(R.id.home_right_login_layout);
		nameTextView = (WRYH_TextView) view.findViewById(R.id.home_right_name);
		collectTextView = (TextView) view
				.findViewById(R.id.home_right_count_video_collect);

		homeLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_home);
		collectionLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_collection);
		remindLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_remind);
		planLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_plan);
		aboutLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_about);
		sharedLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_shared);
		exitLayout = (RelativeLayout) view
				.findViewById(R.id.home_right_layout_exit);
		homeLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		remindLayout.setOnClickListener(this);
		planLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		sharedLayout.setOnClickListener(this);

		loginLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);

		// The favourites count is read once here and refreshed later only by the
		// "update_video_collect_list" broadcast.
		collectTextView.setText(dbManage.countAllVideoCllect(null, "VideoCourseCollect"));
		// Only when LOGIN_STATE equals 2 are the nickname and the portrait shown; the portrait is
		// the file "admin" under SDCardUtil's "file/" path, so an empty or missing file falls back
		// to image_failed.
		if (((YogaApplication) getActivity().getApplication()).LOGIN_STATE == 2) {
			nameTextView.setText(((YogaApplication) getActivity().getApplication()).nickname);
			mImageLoader
					.displayImage(
							Uri.fromFile(
									new File(SDCardUtil.getSDPath("file/") + "admin"))
									.toString(), headImageView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all rows; only the rows that launch an activity give it a target
		// class.
		Intent intent = new Intent();
		switch (v.getId()) {
		// When LOGIN_STATE is 2 and loginType is "yoga", the row opens the portrait editor; other
		// login types only get a toast; when not logged in, it opens the login screen.
		case R.id.home_right_login_layout:
			if (((YogaApplication) getActivity().getApplication()).LOGIN_STATE == 2) {

				if (((YogaApplication) getActivity().getApplication()).loginType
						.equals("yoga")) {
					intent.setClass(getActivity(), AddPortraitActivity.class);
					startActivity(intent);
					closeMenu();
				} else {
					ToolsUtils.showToast(getString(R.string.otherLogin),
							getActivity());
				}
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				closeMenu();
			}

			break;
		// The home row opens no activity; it only toggles the menu.
		case R.id.home_right_layout_home:
			((HomeActivity) getActivity()).toggle();
			break;
		case R.id.home_right_layout_collection:
			intent.setClass(getActivity(), VideoCourseActivity.class);
			// currentPage 2 asks VideoCourseActivity to open on its page at index 2.
			intent.putExtra("currentPage", 2);
			startActivity(intent);
			closeMenu();
			break;
		case R.id.home_right_layout_remind:
			intent.setClass(getActivity(), AlarmRemindListActivity.class);
			startActivity(intent);
			closeMenu();
			break;
		case R.id.home_right_layout_plan:
			intent.setClass(getActivity(), PlanActivity.class);
			startActivity(intent);
			closeMenu();
			break;
		case R.id.home_right_layout_about:
			intent.setClass(getActivity(), AboutYogaActivity.class);
			startActivity(intent);
			closeMenu();
			break;
		// The menu is toggled first, then the share panel opens over the window's decor view, and
		// ShareListener reports the result.
		case R.id.home_right_layout_shared:
            ((HomeActivity)getActivity()).toggle();
			mSocialShare.show(getActivity().getWindow().getDecorView(),
					mImageContent, FrontiaSocialShare.FrontiaTheme.LIGHT,
					new ShareListener());
			break;
		// The menu is toggled right after show() without waiting for an answer. Cancel has a null
		// listener and only dismisses. Only the neutral button exits.
		case R.id.home_right_layout_exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("温馨提示!");
			builder.setMessage("是否退出我爱瑜伽?");
			builder.setNegativeButton("取消", null);
			builder.setNeutralButton(getString(R.string.determin),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences sp = getActivity()
									.getSharedPreferences("loginData", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							// clear() removes every key in "loginData", and commit() writes the
							// change before exitApp and finish run.
							editor.clear();
							editor.commit();
							((YogaApplication) getActivity().getApplication())
									.exitApp();
							getActivity().finish();
						}
					});
			builder.show();
            ((HomeActivity)getActivity()).toggle();
			break;
		default:
			break;
		}
	}

	// Closes the side menu after a short delay.
	private void closeMenu() {
		// Each call starts a new thread, so the one-second wait never blocks the UI thread; the
		// toggle happens later through handler.
		new Thread(runnable).start();
	}

	/**
	 * Sleeps 1000 ms and then sends message 1; an interrupt is only logged, so the message is
	 * still sent and the menu still closes.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(1);

		}
	};

	/**
	 * A Handler built without a Looper posts to the looper of the thread that created the
	 * fragment, which lets toggle() run there instead of on the sleeping worker thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is the only case and is sent only by runnable; other values are ignored.
			case 1:
				((HomeActivity) getActivity()).toggle();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Registers each platform's client id and display name with the share SDK, then fills in the
	 * single shared content: title, text, a download link and the shared_icon bitmap.
	 */
	private void initBaiduShared() {
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(getActivity());
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO
				.toString(), "YOUR_SINAWEIBO_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE
				.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "YOUR_QQ_APP_ID");

		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "我爱瑜伽");
		mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND
				.toString(), "我爱瑜伽");
		mSocialShare.setClientName(
				FrontiaAuthorization.MediaType.QZONE.toString(), "我爱瑜伽");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN
				.toString(), Const.WEIXING_APPKAY);
		mImageContent
				.setLinkUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.evvavo.activity");
		mImageContent.setTitle("我爱瑜伽");
		mImageContent.setContent("瑜伽爱刊下载！瑜伽爱好者必备软件：我爱瑜伽，请点击这里下载。");
		mImageContent.setImageData(BitmapFactory.decodeResource(getResources(),
				R.drawable.shared_icon));
	}

	/**
	 * Success shows a toast, failure shows a toast with the numeric error code, and cancel is only
	 * logged.
	 */
	class ShareListener implements FrontiaSocialShareListener {
		public void onSuccess() {
			ToolsUtils.showToast("分享成功", getActivity());
		}

		public void onFailure(int errCode, String errMsg) {
			ToolsUtils.showToast("分享出错" + errCode, getActivity());
		}

		public void onCancel() {
			Log.d("Test", "cancel ");
		}
	}

	/**
	 * "update_video_collect_list" recounts favourites. "login_success" repeats initView's check on
	 * LOGIN_STATE 2 and reloads the nickname and portrait. Any other action is ignored.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_video_collect_list")) {
				collectTextView.setText(dbManage.countAllVideoCllect(null,
						"VideoCourseCollect"));
			} else if (intent.getAction().equals("login_success")) {
				if (((YogaApplication) getActivity().getApplication()).LOGIN_STATE == 2) {
					nameTextView.setText(((YogaApplication) getActivity()
							.getApplication()).nickname);
					mImageLoader
							.displayImage(
									Uri.fromFile(
											new File(SDCardUtil.getSDPath("file/")
													+ "admin")).toString(),
									headImageView);
				}
			}
		}
	};
}
