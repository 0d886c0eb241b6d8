/*
 * Starts YogaService whenever this receiver gets a broadcast; the intent's action and extras are
 * not read.
 */
package com.evvavo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvavo.service.YogaService;

/**
 * 启动瑜伽服务程序
 * 
 * 
 */
public class LaunchService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent starIntent = new Intent();
		starIntent.setClass(context, YogaService.class);
		context.startService(starIntent);
	}

}
