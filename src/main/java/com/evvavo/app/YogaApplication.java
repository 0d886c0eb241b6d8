/*
 * Holds app-wide state for the process: the login state read from the "loginData" preferences, a
 * lazily loaded font, and a list of live activities. Lifecycle callbacks keep that list current so
 * that exitApp can finish every screen. At start it also sets up the universal image loader with
 * default settings and starts YogaService when ToolsUtils reports it is not running.
 */
package com.evvavo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;

import com.evvavo.service.YogaService;
import com.evvavo.util.ToolsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: 保存登录状态, 初始化图片加载器, 记录打开的界面以便退出.
 */
public class YogaApplication extends Application {

	/** 登录状态: 1 未登录, 2 已登录 */
	public int LOGIN_STATE = 1;
	/** 登录用户的昵称 */
	public String nickname = "";
	/** 登录方式: "yoga", "QQ" 或 "SinaWeibo" */
	public String loginType = "";

	private Typeface typeFace = null;
	/** Activities created and not yet destroyed, oldest first. */
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so the login fields are ready
		// for the first screen.
		getLoginUserInfo();
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
		// 提醒服务: 开机时由 LaunchService 启动, 安装后第一次打开应用时在这里启动
		if (!ToolsUtils.isWorked(YogaService.class.getName(), this)) {
			startService(new Intent(this, YogaService.class));
		}
		// Registered before any activity exists, so every activity from the first one on is
		// tracked.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 从 "loginData" 读取登录信息; userid 和 token 都有值时为已登录.
	 */
	public void getLoginUserInfo() {
		SharedPreferences sp = getSharedPreferences("loginData",
				Context.MODE_PRIVATE);
		String userid = sp.getString("userid", "");
		String token = sp.getString("token", "");
		// A stored userid with an empty token counts as logged out, and nickname and loginType are
		// then cleared.
		if (userid.length() > 0 && token.length() > 0) {
			LOGIN_STATE = 2;
			nickname = sp.getString("nickname", "");
			loginType = sp.getString("loginType", "");
		} else {
			LOGIN_STATE = 1;
			nickname = "";
			loginType = "";
		}
	}

	/**
	 * 退出应用: 回到未登录状态并关闭所有打开的界面.
	 */
	public void exitApp() {
		// Only the in-memory fields are reset; "loginData" is not touched, so a later
		// getLoginUserInfo reads the stored login again.
		LOGIN_STATE = 1;
		nickname = "";
		loginType = "";
		// A copy is walked so that removals by onActivityDestroyed cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * 微软雅黑字体, 第一次调用时从 assets 加载.
	 */
	public Typeface getTypeFace() {
		if (typeFace == null) {
			typeFace = Typeface.createFromAsset(getAssets(), "fonts/wryh.ttf");
		}
		return typeFace;
	}
}
