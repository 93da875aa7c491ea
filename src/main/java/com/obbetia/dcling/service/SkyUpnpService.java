package com.obbetia.dcling.service;

import com.obbetia.dcling.dlna.AndrUpnpServiceImpl;

import java.util.logging.Logger;

/**
 * The service MainService binds to. All of its behaviour comes from AndrUpnpServiceImpl.
 */
public class SkyUpnpService extends AndrUpnpServiceImpl {

	private Logger log = Logger.getLogger(this.getClass().getName());

	public SkyUpnpService() {
		super();
	}

}
