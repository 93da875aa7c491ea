/*
 * Contract between MainService's binder and its clients for running a local media server, a UPnP
 * control point and network discovery. Clients start and stop these parts, read the device lists
 * the implementation keeps and register ICallback objects to hear about changes. Device lists only
 * fill after the UPnP service has been bound and connected.
 */
package com.obbetia.dcling.service;

import java.util.ArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public interface IService {
	boolean startServer(String modelName);

	boolean stopServer();

	boolean startControlPoint();

	boolean stopControlPoint();

	void searchDevices();

	ArrayList<Device> getDevices();

	ArrayList<Device> getServers();

	ArrayList<LocalDevice> getLocalServers();

	ArrayList<RemoteDevice> getRemoteServers();

	ArrayList<Device> getRenderers();

	ArrayList<LocalDevice> getLocalRenderers();

	ArrayList<RemoteDevice> getRemoteRenderers();

	boolean startAll(String serverName, String rendererName);

	boolean stopAll();

	void destroyUpnpService();

	void bindUpnpService();

	AndroidUpnpService getUpnpService();

	void addCallback(ICallback callback);

	void removeCallback(ICallback callback);

	void removeAllCallback();

	ArrayList<LocalDevice> getLocalDevices();

	ArrayList<RemoteDevice> getRemoteDevices();

	/**
	 * Called by MainService when servers or renderers, local or remote, appear or disappear.
	 * onUpnpServiceConnected hands back the binder, so a client can begin its UPnP work once the
	 * stack is ready.
	 */
	public interface ICallback {
		void onLocalServerAdded(LocalDevice localDevice);

		void onLocalServerRemoved(LocalDevice localDevice);

		void onRemoteServerAdded(RemoteDevice remoteDevice);

		void onRemoteServerRemoved(RemoteDevice remoteDevice);

		void onLocalRendererAdded(LocalDevice localDevice);

		void onLocalRendererRemoved(LocalDevice localDevice);

		void onRemoteRendererAdded(RemoteDevice remoteDevice);

		void onRemoteRendererRemoved(RemoteDevice remoteDevice);

		void onUpnpServiceConnected(IService service);
	}
}
