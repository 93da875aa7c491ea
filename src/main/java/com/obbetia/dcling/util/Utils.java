package com.obbetia.dcling.util;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

	/**
	 * The memory class of this device in megabytes: the heap an app should stay within.
	 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
