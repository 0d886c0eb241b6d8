package com.evvavo;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's part: a phone's ActivityManager hands out its running services as an ArrayList
 * (ToolsUtils.isWorked casts to it); Robolectric's own shadow gives a CopyOnWriteArrayList.
 * Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {

	@Implementation
	@Override
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		return new ArrayList<ActivityManager.RunningServiceInfo>(super.getRunningServices(maxNum));
	}
}
