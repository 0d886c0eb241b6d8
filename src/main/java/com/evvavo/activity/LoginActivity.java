/*
 * Lets the user sign in either with email and password posted to the server, or with a QQ or Sina
 * Weibo account through ShareSDK. The email path starts in Onstart, shows a progress dialog and
 * finishes in requestSuccess or requestError. The third-party path is authorize, then a platform
 * callback, then login, then the inner handler, which saves the avatar and closes the screen. Both
 * paths store userid, token, nickname and the login type in the "loginData" preferences, refresh
 * the application's login info and broadcast "login_success". A receiver fills in the email and
 * password fields when "register_success_login" arrives.
 */
package com.evvavo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.evvavo.app.YogaApplication;
import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.callback.RequestResult;
import com.evvavo.sdcard.SDCardUtil;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：登陆activity
 * 
 */

public class LoginActivity extends BaseActivity implements
		Handler.Callback, PlatformActionListener, RequestResult {
	/**
	 * Codes posted through UIHandler back to handleMessage(Message) for toasts; the inner handler
	 * uses its own literals 1 and 2.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * Created in onCreate with this activity as listener, so server replies arrive in
	 * requestSuccess or requestError.
	 */
	private HttpRequest mHttpRequest = null;
	private EditText youEditText;
	private EditText passwordEditText;
	private String userid;
	private String token;
	private String nickname;
	private ProgressDialog dialog = null;
	/**
	 * One of the three constants below, written to preferences under "loginType" when a login is
	 * saved.
	 */
	private String LOGIN_TYPE;
	private final static String LOGIN_YOGA = "yoga";
	private final static String LOGIN_WEIBO = "SinaWeibo";
	private final static String LOGIN_QQ = "QQ";
	/**
	 * Avatar URL set by login and read by the handler's background thread.
	 */
	private String photo;
	/**
	 * On message 1 a worker thread downloads the avatar at photo and writes it as a PNG named
	 * "admin" in the SD card "file/" directory. It then posts message 2, which broadcasts success,
	 * shows a toast and finishes the activity.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Save the third-party avatar to the SD card, then report success
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							URL myUrl = new URL(photo);

							InputStream is = myUrl.openStream();

							Bitmap bitmap = BitmapFactory.decodeStream(is);
							is.close();
							if (bitmap != null) {
								FileOutputStream os = new FileOutputStream(
										SDCardUtil.getSDPath("file/")
												+ "admin");
								// PNG is lossless, so Android ignores the quality value of 80
								// here.
								bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
								os.flush();
								os.close();
								// Frees the bitmap's pixel memory once it has been written, since
								// nothing else holds it.
								if (!bitmap.isRecycled())
									bitmap.recycle();
							}
						} catch (Exception ex) {
						}
						// Sent outside the try, so the screen still closes when the download or
						// write fails and the exception is swallowed.
						handler.sendEmptyMessage(2);
					}
				}).start();
				break;

			case 2:
				sendBroadcast(new Intent("login_success"));
				ToolsUtils.showToast(getString(R.string.loginSuccess),
						LoginActivity.this);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Prefills both fields from the "email" and "password" extras sent after registration.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("register_success_login")) {
				youEditText.setText(intent.getExtras().getString("email"));
				passwordEditText.setText(intent.getExtras().getString(
						"password"));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises ShareSDK before any Platform is built in Onstart; onDestroy stops it.
		ShareSDK.initSDK(this);
		mHttpRequest = new HttpRequest();
		super.setContentView(R.layout.login);
		mHttpRequest.setOnRequestListener(this);
		getTitleBar();
		IntentFilter filter = new IntentFilter();
		filter.addAction("register_success_login");
		// Registered for the activity's lifetime and unregistered in onDestroy.
		super.registerReceiver(receiver, filter);
		backIcon.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		backTextView.setText(getString(R.string.cancel));
		setTitleBarTitle(getString(R.string.login));
		passwordEditText = (EditText) findViewById(R.id.register_activity_password2);
		youEditText = (EditText) findViewById(R.id.register_activity_password1);
	}

	/**
	 * Click handler that dispatches on view id: email login, QQ, Weibo, forgotten password or
	 * register.
	 */
	public void Onstart(View v) {
		switch (v.getId()) {
		case R.id.study_list_plan_startDate:
			if (NetWorkTools.isNetworkConnected(this)) {
				// Empty fields are checked in order, so with both empty only the account toast
				// appears and no request is sent.
				if (youEditText.getText().toString().equals("")) {
					ToolsUtils.showToast(getString(R.string.toastYou), this);
				} else if (passwordEditText.getText().toString().equals("")) {
					ToolsUtils.showToast(getString(R.string.toastPassword),
							this);
				} else {
					// Kept in a field so requestSuccess and requestError can dismiss it.
					dialog = new ProgressDialog(this);
					dialog.setMessage(getString(R.string.loginLoading));
					dialog.show();
					LOGIN_TYPE = LOGIN_YOGA;
					Map<String, String> map = new HashMap<String, String>();
					// The server picks the operation from "action" and "op"; the reply is tagged
					// "LOGIN".
					map.put("action", "user");
					map.put("op", "login");
					map.put("email", youEditText.getText().toString());
					map.put("password", passwordEditText.getText().toString());
					mHttpRequest.HttpPostRequest(
							HttpUtil.UrlAddress.REGISTER, map, "LOGIN");
				}
			} else {
				ToolsUtils.showToast(getString(R.string.networkError), this);
			}
			break;
		case R.id.button2:
			// LOGIN_TYPE is assigned after authorize returns.
			authorize(new QQ(this));
			LOGIN_TYPE = LOGIN_QQ;
			break;
		case R.id.button1:
			authorize(new SinaWeibo(this));
			LOGIN_TYPE = LOGIN_WEIBO;
			break;
		case R.id.noPassword:
			Intent intent = new Intent();
			intent.setClass(this, ForgetThePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.register:
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			startActivity(registerIntent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * If the platform already holds a valid account, its account is removed first; a stored user
	 * id then goes straight to login. Otherwise it registers this activity as listener, enables
	 * SSO and calls showUser(null). The user-info result then reaches onComplete, onError or
	 * onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}

		if(plat.isValid()) {
			plat.removeAccount();
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);

	}

	/**
	 * QQ data supplies "figureurl_qq_2" and "nickname"; any other platform supplies "avatar_large"
	 * and "name". The platform user id is stored as both userid and token. After saving it posts
	 * message 1, so the avatar is downloaded before the screen finishes.
	 */
	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		if (plat.equals(LOGIN_QQ)) {
			photo = (String) userInfo.get("figureurl_qq_2");
			userid = userId;
			token = userId;
			nickname = (String) userInfo.get("nickname");
			SharedPreferences sp = getSharedPreferences("loginData",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userid", userid);
			editor.putString("token", token);
			editor.putString("nickname", nickname);
			editor.putString("loginType", LOGIN_TYPE);
			// commit writes synchronously, so the values are on disk before getLoginUserInfo is
			// called.
			editor.commit();
			((YogaApplication) getApplication()).getLoginUserInfo();
			sendBroadcast(new Intent("login_success"));
		} else {
			photo = (String) userInfo.get("avatar_large");
			userid = userId;
			token = userId;
			nickname = (String) userInfo.get("name");
			SharedPreferences sp = getSharedPreferences("loginData",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userid", userid);
			editor.putString("token", token);
			editor.putString("nickname", nickname);
			editor.putString("loginType", LOGIN_TYPE);
			editor.commit();
			((YogaApplication) getApplication()).getLoginUserInfo();
			sendBroadcast(new Intent("login_success"));
		}
		handler.sendEmptyMessage(1);
		Log.d("ddd", "name:" + userInfo.get("nickname"));
		Log.d("ddd", "namePhoto:" + userInfo.get("figureurl_qq_2"));
	}

	/**
	 * Callback for UIHandler messages. It only shows a toast per code and returns false.
	 */
	public boolean handleMessage(Message msg) {
		String text;
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			// Formats msg.obj into the "logining" string resource.
			text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		}
		return false;
	}

	/**
	 * Only cancellations of the user-info request produce a toast.
	 */
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/**
	 * res is the platform's user-info map, passed to login together with the platform's stored
	 * user id.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		System.out.println(res);

	}

	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for every action, not only user-info errors.
		t.printStackTrace();
	}

	/**
	 * Maps a QQ JSON profile to one row keyed head, nickname, city, province and gender. It
	 * returns null if the JSON is malformed or any field is absent, because getString throws.
	 */
	private List<Map<String, String>> parseQQLogin(String data) {
		List<Map<String, String>> list = null;
		try {
			list = new ArrayList<Map<String, String>>();
			JSONObject jsonObject = new JSONObject(data);
			Map<String, String> map = new HashMap<String, String>();
			map.put("head", jsonObject.getString("figureurl_qq_2"));
			map.put("nickname", jsonObject.getString("nickname"));
			map.put("city", jsonObject.getString("city"));
			map.put("province", jsonObject.getString("province"));
			map.put("gender", jsonObject.getString("gender"));
			list.add(map);
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	/**
	 * Same shape as parseQQLogin, but for Weibo: "city" comes from "location" and "head" from
	 * "avatar_large".
	 */
	private List<Map<String, String>> parseWeibo(String data) {
		List<Map<String, String>> list = null;
		try {
			list = new ArrayList<Map<String, String>>();
			JSONObject jsonObject = new JSONObject(data);
			Map<String, String> map = new HashMap<String, String>();
			map.put("head", jsonObject.getString("avatar_large"));
			map.put("nickname", jsonObject.getString("name"));
			map.put("city", jsonObject.getString("location"));
			map.put("province", jsonObject.getString("province"));
			map.put("gender", jsonObject.getString("gender"));
			list.add(map);
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	@Override
	public void requestSuccess(String result, String tag, String requestType) {
		try {
			dialog.dismiss();
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("result");
			if (state.equals("1")) {
				userid = jsonObject.getString("userid");
				token = jsonObject.getString("token");
				nickname = jsonObject.getString("nickname");
				SharedPreferences sp = getSharedPreferences("loginData",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userid", userid);
				editor.putString("token", token);
				editor.putString("nickname", nickname);
				editor.putString("loginType", LOGIN_TYPE);
				editor.commit();
				((YogaApplication) getApplication()).getLoginUserInfo();
				ToolsUtils.showToast(getString(R.string.loginSuccess),
						LoginActivity.this);
				sendBroadcast(new Intent("login_success"));
				finish();
			} else if (state.equals("-2")) {
				ToolsUtils.showToast(
						getString(R.string.loginError) + "邮箱错误",
						LoginActivity.this);
			} else if (state.equals("-3")) {
				ToolsUtils.showToast(
						getString(R.string.loginError) + "密码错误",
						LoginActivity.this);
			} else {
				ToolsUtils.showToast(getString(R.string.loginError),
						LoginActivity.this);
			}
		} catch (Exception ex) {
			ToolsUtils.showToast(getString(R.string.loginError),
					LoginActivity.this);
		}
	}

	@Override
	public void requestError(String error, String tag, String requestType) {
		// The dialog is dismissed first so it does not outlive a failed request.
		dialog.dismiss();
		ToolsUtils.showToast(getString(R.string.loginError) + error,
				LoginActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			finish();
			break;
		}
	}

	/**
	 * Back finishes the activity and reports the key as consumed; other keys return false without
	 * calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = true;
		}
		return handled;
	}
}
