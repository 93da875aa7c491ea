package com.obbetia.dcling.service;

import java.util.logging.Logger;

import org.teleal.cling.android.AndroidUpnpServiceImpl;

/**
 * The service MainService binds to. All of its behaviour comes from AndroidUpnpServiceImpl.
 */
public class SkyUpnpService extends AndroidUpnpServiceImpl {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public SkyUpnpService() {
		super();
	}

}
