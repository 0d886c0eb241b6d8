/*
 * Sends a password-recovery request for the entered email and reports the outcome as a toast.
 * Onstart checks the network, then calls the FORGET_THE_PASSWORD endpoint on a background thread;
 * the JSON result code becomes a message for handler, which shows the toast on the main thread
 * where handler was created.
 */
package com.evvavo.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evvavo.base.BaseActivity;
import com.evvavo.base.HttpRequest;
import com.evvavo.util.HttpUtil;
import com.evvavo.util.NetWorkTools;
import com.evvavo.util.ToolsUtils;

import org.json.JSONObject;

/**
 * 忘记密码
 * */
public class ForgetThePasswordActivity extends BaseActivity {
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.forget_the_password);
		getTitleBar();
		editText = (EditText) findViewById(R.id.register_activity_password1);
		moreLayout.setVisibility(View.GONE);
		backTextView.setText(getString(R.string.cancel));
		setTitleBarTitle(getString(R.string.passwordz)); // 标题

	}

	/**
	 * Only the submit button is handled. An empty email does nothing and shows no toast.
	 */
	public void Onstart(View v) {// 事件处理
		switch (v.getId()) {
		case R.id.study_list_plan_startDate:// 忘记密码
			if (NetWorkTools.isNetworkConnected(ForgetThePasswordActivity.this)) {
				if (!editText.getText().toString().equals("")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 向服务端发送验证邮箱请求
							String res = HttpRequest.doGet(HttpUtil.UrlAddress.FORGET_THE_PASSWORD
									+ "?action=user&op=findpass&email="
									+ Uri.encode(editText.getText().toString()));
							// Replies of ten characters or fewer are dropped with no toast; a
							// reply such as {"result":"1"} passes this check.
							if (res.length() > 10) {
								try {

									JSONObject jsonObject = new JSONObject(res);
									String result = jsonObject
											.getString("result");
									// 服务端返回正常（返回数据为：{“result”:”1”}）
									if (result.equals("1")) {
										// Result 1 maps to message 2, -2 (wrong email) to 3, and
										// any other value or a JSON error to 4.
										handler.sendEmptyMessage(2);
									} else if (result.equals("-2")) {// 服务端返回失败（返回数据为：{“result”:”-2”}），邮箱错误
										handler.sendEmptyMessage(3);
									} else { 
										handler.sendEmptyMessage(4);
									}
								} catch (Exception e) {
									handler.sendEmptyMessage(4);
								}
							}
						}

					}).start();
				}
			} else {
				ToolsUtils.showToast(getString(R.string.networkError),
						ForgetThePasswordActivity.this);
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {//界面点击事件处理 
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 点击键盘事件处理
		boolean flag = false;
		// Back finishes the screen and consumes the key; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return flag;
	}

	/**
	 * Created as a field while the activity is built on the main thread, so toasts posted from the
	 * request thread run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ToolsUtils.showToast(getString(R.string.emailSuccess),
						ForgetThePasswordActivity.this);
				break;
			case 3:
				// Message 3 appends a fixed wrong-email phrase to the general error text shown by
				// message 4.
				ToolsUtils.showToast(getString(R.string.emailError) + "邮箱错误",
						ForgetThePasswordActivity.this);
				break;
			case 4:
				ToolsUtils.showToast(getString(R.string.emailError),
						ForgetThePasswordActivity.this);
				break;
			}
			super.handleMessage(msg);
		}

	};

}
