/*
 * Stores and reads strings in one named SharedPreferences file, opened in the constructor and used
 * by every method through the preferences field; the KEY_ constants are key names offered to
 * callers.
 */
package com.obbetia.dcling.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtil {
	public static final String KEY_SERVER_UDN = "KEY_SERVER_UDN";
	public static final String KEY_RENDERER_UDN = "KEY_RENDERER_UDN";
	public static final String KEY_IMG_ROOT = "KEY_IMG_ROOT";
	public static final String KEY_ADO_ROOT = "KEY_ADO_ROOT";
	public static final String KEY_VDO_ROOT = "KEY_VDO_ROOT";
	private static final String NAME = "dcling_preferences";
	
	private SharedPreferences preferences;
	
	public SharePreferencesUtil(Context context) {
		this.preferences = context.getSharedPreferences(NAME, Context.MODE_MULTI_PROCESS + Context.MODE_PRIVATE);
	}
	
	public boolean contains(String key){
		return preferences == null ? false : preferences.contains(key);
	}
	
	public String getString(String key, String defValue){
		// A null key returns null, not defValue.
		return preferences == null || key == null ? null : preferences.getString(key, defValue);
	}
	
	public void putString(String key, String value){
		// A null key or value makes the write a silent no-op, so writing null cannot clear a
		// stored entry.
		if(preferences != null && key != null && value != null){
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null){
				editor.putString(key, value);
				editor.commit();
			}
		}
	}
}
