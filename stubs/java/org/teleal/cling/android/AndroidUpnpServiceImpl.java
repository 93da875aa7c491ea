/*
 * Stand-in for Cling 1.x's AndroidUpnpServiceImpl. The UPnP service it runs is the UpnpServiceImpl
 * stand-in, which hands the work to jUPnP.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.DefaultUpnpServiceConfiguration;
import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Android service that owns the UPnP service: started in onCreate, shut down in onDestroy. Binding
 * returns a Binder that implements AndroidUpnpService.
 */
public class AndroidUpnpServiceImpl extends Service {

	protected UpnpService upnpService;
	protected Binder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (upnpService != null) {
			upnpService.shutdown();
		}
		super.onDestroy();
	}

	protected class LocalBinder extends Binder implements AndroidUpnpService {

		public UpnpService get() {
			return upnpService;
		}

		public UpnpServiceConfiguration getConfiguration() {
			return upnpService.getConfiguration();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}

		public Registry getRegistry() {
			return upnpService.getRegistry();
		}
	}
}
