/*
 * Wraps android.util.Log so that each level writes only when both the global DEBUG switch and that
 * level's own flag are true; all flags are public mutable statics, so any caller can silence
 * output at runtime.
 */
package com.obbetia.dcling.util;

public class Log {

	/**
	 * Master switch checked before every per-level flag; false mutes all five methods.
	 */
	public static boolean DEBUG = true;
	public static boolean DEBUG_V = true;
	public static boolean DEBUG_D = true;
	public static boolean DEBUG_I = true;
	public static boolean DEBUG_W = true;
	public static boolean DEBUG_E = true;

	public static final void v(String TAG, String msg) {
		if (DEBUG && DEBUG_V) {
			android.util.Log.v(TAG, msg);
		}
	}

	public static final void d(String TAG, String msg) {
		if (DEBUG && DEBUG_D) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static final void i(String TAG, String msg) {
		if (DEBUG && DEBUG_I) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static final void w(String TAG, String msg) {
		if (DEBUG && DEBUG_W) {
			android.util.Log.w(TAG, msg);
		}
	}

	public static final void e(String TAG, String msg) {
		if (DEBUG && DEBUG_E) {
			android.util.Log.e(TAG, msg);
		}
	}

}
