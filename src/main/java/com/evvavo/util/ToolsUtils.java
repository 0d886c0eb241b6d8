/*
 * Static Android helpers: dp and px conversion, one reused toast, minute-and-second text, a
 * running-service check, keyguard and wake-lock control, resizing views inside LinearLayout or
 * RelativeLayout parents, and small preference and time-string tasks. The only shared state is two
 * static fields, the reused Toast and the wake lock. screenRelease acquires that lock and
 * releaseScreen releases it, and releaseScreen does nothing until screenRelease has run.
 */
package com.evvavo.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvavo.consts.Const;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public  class ToolsUtils {

	private static Toast mToast = null;
	/**
	 * Holds the lock from the latest screenRelease call so that releaseScreen can release it.
	 */
	private static PowerManager.WakeLock mWakelock = null;
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel; 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	 /**
	  * Same rounding as dip2px, but takes the density directly, so no Context is needed.
	  */
	 public static int dipToPx(float density, int dp){
		 
			return (int) ((dp * density) + 0.5f);
		}

	/**
	 * 显示吐司
	 * 
	 * @param con 吐司String
	 */
	public static void showToast(String con,Context context) {
		
		// Reuses one toast so repeated calls replace the text instead of queuing toasts; the static
		// field holds the application context, not the first caller's.
		if (mToast == null) {

			mToast = Toast.makeText(context.getApplicationContext(), con, Toast.LENGTH_SHORT);

		} else {
			mToast.setText(con);
		}
		
		mToast.show();
	}
	
	
	/**
	 * 根据 只显示 秒或者分钟的格式
	 * 
	 * @param sencod
	 * @return
	 */
	public static String secondOrminute(int sencod) {

		// Whole hours are dropped by the % 3600, so 3725 seconds gives 125 / 60 = 2 minutes and
		// 3725 % 60 = 5 seconds, "2分5秒".
		final long minutes = sencod % 3600 / 60;
		final long seconds = sencod % 60;

		return minutes + "分" + seconds + "秒";
	}
	
	
	/**
	 * 判断 服务是否开启
	 * 
	 * @return
	 */
	public static boolean isWorked(String serviceName,Context context) {
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only up to 100 running services are returned. The match is on the component's fully
		// qualified class name, so serviceName must be given in that form.
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {

			if (runningService.get(i).service.getClassName()
					.equals(serviceName)) {

				return true;
			}
		}
		return false;
	}
	
	/** 获得当前的系统时间 */
	public static String getCurrentTime() {
		// HH yields 24-hour time such as 08:10, the colon form that formatLong splits.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	

	/**
	 * 屏幕禁锢 (禁用键盘锁)
	 */
	public static void keybuardOpen(Context context) {
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// The lock object is local to this call; this class keeps no reference to it.
		KeyguardManager.KeyguardLock kl = km.newKeyguardLock("");
		kl.disableKeyguard();
	}
	
	/** 屏幕常亮解锁*/
	public static void screenRelease(Context context){
		
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, possibly dimmed, and ACQUIRE_CAUSES_WAKEUP
		// turns it on at acquire. Acquired with no timeout, it is held until releaseScreen.
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
		mWakelock.acquire();	
	}
	
	
	/** 
	 * 对锁屏幕进行释放 
	 */
	public  static void releaseScreen()
	{
		if(mWakelock != null)
		{
			mWakelock.release();
		}
	}
	
	
	
	
	/**
	 * 根据手机的分辨率从px像素 转成为dp(对不同密度的手机，都显示同样大小的像素空间)
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding; 45px at density 3 gives 15 + 0.5, so 15.
		return (int) (pxValue / scale + 0.5f);
	}
	
	
	/**
	 * 动态设置LinearLayout下View的 宽度 和 高度
	 * @param dipWidth 宽度
	 * @param dipHeight 高度 
	 * @param v
	 */
	public static void setViewSizeLinearLayout(int dipWidth,int dipHeight,View v,int viewType){
		
		LinearLayout.LayoutParams layoutParams = null;
		// Every branch ends in View.getLayoutParams, so the parent must be a LinearLayout or the
		// cast throws ClassCastException. viewType must be one of the five Const types; any other
		// value leaves layoutParams null, and the size assignment below throws
		// NullPointerException.
		if (viewType == Const.RELAVITYLAYOUT_TYPE) {
			//控件为RelativeLayout
			layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout)v).getLayoutParams();
		}else if (viewType == Const.LINEARLAYOUT_TYPE) {
			//控件为LinearLayout
			layoutParams = (LinearLayout.LayoutParams) ((LinearLayout)v).getLayoutParams();
		}else if (viewType == Const.TEXTVIEW_TYPE) {
			//控件为TextView
			layoutParams = (LinearLayout.LayoutParams) ((TextView)v).getLayoutParams();
		}else if (viewType == Const.BUTTON_TYPE) {
			//控件为按钮
			layoutParams = (LinearLayout.LayoutParams) ((Button)v).getLayoutParams();
		}else if (viewType == Const.IMAGE_TYPE) {
			//控件为ImageView
			layoutParams = (LinearLayout.LayoutParams) ((ImageView)v).getLayoutParams();
		}
		
		// Zero leaves a dimension unchanged. Other values are stored unconverted, so they act as
		// pixels, and negative values such as MATCH_PARENT pass straight through.
		if (dipHeight != 0) {
			layoutParams.height = dipHeight;
		}
		
		if (dipWidth != 0) {
			layoutParams.width = dipWidth;
		}
		
		// Passing the params back makes the view request a new layout with the changed size.
		v.setLayoutParams(layoutParams);
	}
	
	/**
	 * 动态设置RelativeLayout下View的 宽度 和 高度
	 * 注意 需要传递viewType参数 表明 传递的是哪种控件
	 * @param dipWidth 宽度
	 * @param dipHeight 高度 
	 * @param v 
	 */
	public static void setViewSizeRelativeLayout(int dipWidth,int dipHeight,View v,int viewType){
		
		RelativeLayout.LayoutParams layoutParams = null;
		// Same dispatch as setViewSizeLinearLayout, but the view's parent must be a
		// RelativeLayout.
		if (viewType == Const.RELAVITYLAYOUT_TYPE) {
			//控件为RelativeLayout
			layoutParams = (RelativeLayout.LayoutParams) ((RelativeLayout)v).getLayoutParams();
		}else if (viewType == Const.LINEARLAYOUT_TYPE) {
			//控件为LinearLayout
			layoutParams = (RelativeLayout.LayoutParams) ((LinearLayout)v).getLayoutParams();
		}else if (viewType == Const.TEXTVIEW_TYPE) {
			//控件为TextView
			layoutParams = (RelativeLayout.LayoutParams) ((TextView)v).getLayoutParams();
		}else if (viewType == Const.BUTTON_TYPE) {
			//控件为按钮
			layoutParams = (RelativeLayout.LayoutParams) ((Button)v).getLayoutParams();
		}else if (viewType == Const.IMAGE_TYPE) {
			//控件为ImageView
			layoutParams = (RelativeLayout.LayoutParams) ((ImageView)v).getLayoutParams();
		}
		
		if (dipHeight != 0) {
			layoutParams.height = dipHeight;
		}
		
		if (dipWidth != 0) {
			layoutParams.width = dipWidth;
		}
		
		v.setLayoutParams(layoutParams);
	}
	
	/**保存闹钟提醒
	 * @param alarmType 闹钟提醒的记录值
	 * @param sp 需要保存到sp的 对象
	 */
	public static void saveRemindOverAlarm(String alarmType,SharedPreferences sp){
		
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(alarmType, "over");
		// commit writes to storage synchronously on the calling thread.
		edit.commit();
	}
	
	/**
	 * 将 08:10 格式化成为0810
	 * @param time
	 * @return
	 */
	public static String formatLong(String time){
		
		String[] split = time.split(":");
		// Only the first two parts are joined, so "08:10:30" gives "0810". A string without ':'
		// has no split[1] and throws ArrayIndexOutOfBoundsException.
		String timeHoursAndMinutes = split[0]+split[1];
		
		return timeHoursAndMinutes;
	}
	
	
}
