/*
 * Behaves as RemoteDeviceAdapter except for the drawable it returns as the loading placeholder.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;

import com.obbetia.dcling.R;

public class RemoteDmsAdapter extends RemoteDeviceAdapter {

	public RemoteDmsAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLoadingResId() {
		return R.drawable.default_dms_icon;
	}

}
