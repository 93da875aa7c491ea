/*
 * Reuses RemoteDeviceAdapter's device list behaviour and changes only the drawable returned as the
 * loading placeholder.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;

import com.obbetia.dcling.R;

/**
 * DMR列表采用的adapter
 * 
 */
public class RemoteDmrAdapter extends RemoteDeviceAdapter {

	public RemoteDmrAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getLoadingResId() {
		return R.drawable.default_dmr_icon;
	}

}
