/*
 * Hosts the app's UPnP media side: an HTTP server on a fixed port, a content store seeded with
 * default containers, and, once the bound UPnP service connects, a local media server device plus
 * a control point that searches the network. onCreate starts the HTTP server and the store, but
 * UPnP setup runs only from onServiceConnected, so a client must call bindUpnpService through the
 * binder first. A registry listener sorts devices into lists held by the ServiceImpl binder and
 * notifies every registered callback. The serverInited and controlPointInited flags make each
 * start a no-op until the matching stop clears them.
 */
package com.obbetia.dcling.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.obbetia.dcling.mediaserver.SkyMediaServer;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.mediaserver.httpserver.DlanRequestHandler;
import com.obbetia.dcling.mediaserver.httpserver.SkyNanoHTTPDServer;
import com.obbetia.dcling.util.Log;
import com.obbetia.dcling.util.SharePreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MovieGenre;
import org.teleal.cling.support.model.container.MusicGenre;
import org.teleal.cling.support.model.container.PhotoAlbum;

public class MainService extends Service {
	/**
	 * Absolute path; initIconFile copies SERVER_ICON_NAME from the assets here so initServer can
	 * pass a file to SkyMediaServer.
	 */
	private static final String DEVICE_ICON_DIRECTORY = "/data/data/com.obbetia.dcling/icon";
	private static final String SERVER_ICON_NAME = "server_icon.png";
	/**
	 * Port the HTTP server is created with; any IOException from starting it is only logged by
	 * onCreate.
	 */
	private static final int DEFAULT_HTTPD_PORT = 8888;
	/**
	 * MX value for the search, so devices may spread their answers over up to this many seconds.
	 */
	private static final int MX_SEARCH_SECONDS = 10;
	private static final String SONG_TAG = "SONG_MainService";
	/**
	 * Compared with the short device type name, e.g. MediaServer from
	 * urn:schemas-upnp-org:device:MediaServer:1, to pick the list and callback for a device; other
	 * types are only logged.
	 */
	private static final String MEDIA_SERVER = "MediaServer";
	private static final String MEDIA_RENDERER = "MediaRenderer";

	private File serverIconFile;
	private SkyNanoHTTPDServer httpdServer;
	private SkyMediaServer skyServer;
	/**
	 * Set only after the server device reaches the registry; stopServer clears it so startServer
	 * can add the device again.
	 */
	private boolean serverInited = false;
	private boolean controlPointInited = false;
	/**
	 * Records that bindService was called, so stopUpnpService unbinds only once.
	 */
	private boolean upnpServiceBinded = false;
	private ServiceImpl iservice;
	private AndroidUpnpService skyUpnpService;
	/**
	 * Built by initUDN, which must run before initServer reads it.
	 */
	private UDN serverUDN;
	private SharePreferencesUtil preferencesUtil;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			Log.v(SONG_TAG, "onServiceDisconnected: " + name);
		}

		// Runs after bindServices connects; only now is the UPnP service available for initialize.
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(SONG_TAG, "onServiceConnected： " + name);
			skyUpnpService = (AndroidUpnpService) service;
			// Failures in initialize are printed and swallowed, so callbacks still hear that the
			// service connected even if the server or control point did not start.
			try {
				initialize();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (iservice.getCallbacks() != null) {
				for (IService.ICallback callback : iservice.getCallbacks()) {
					if (callback != null) {
						callback.onUpnpServiceConnected(iservice);
					}
				}
			}

		}
	};

	@Override
	public void onCreate() {
		Log.v(SONG_TAG, "onCreate");
		super.onCreate();
		// Created first because onBind returns it and the registry listener writes into its lists.
		iservice = new ServiceImpl();
		// A failed HTTP start is only logged. The service still comes up, only without file serving.
		try {
			startHttpServer();
		} catch (IOException e) {
			Log.e(SONG_TAG, "start http server failed: " + e.getMessage());
		}
		// Store setup errors are printed; initDmsStore still runs and catches its own errors.
		try {
			SkyDMSStore.getInstance().initialize(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		initDmsStore();
	}

	/**
	 * Order matters: the icon file and UDN must exist before initServer builds the device. The
	 * control point registers the listener before the server is added, so the listener sees the
	 * local server's localDeviceAdded and records it.
	 */
	private void initialize() throws Exception {
		serverIconFile = initIconFile(SERVER_ICON_NAME);
		initUDN();
		initControlPoint();
		initServer(Build.MODEL);
	}

	/**
	 * Reuses the server and renderer UDNs saved in shared preferences. When a key is missing or
	 * empty, a new one is derived from a prefix plus the telephony device id and saved, so the
	 * advertised identity survives restarts. Only the server UDN is kept in a field.
	 */
	private void initUDN() {
		String serUdn = null;
		String renUdn = null;
		preferencesUtil = new SharePreferencesUtil(this);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String devId = tm.getDeviceId();

		if (preferencesUtil.contains(SharePreferencesUtil.KEY_SERVER_UDN)) {
			serUdn = preferencesUtil.getString(SharePreferencesUtil.KEY_SERVER_UDN, null);
			Log.i(SONG_TAG, "get ser udn = " + serUdn);
		}
		if ((serUdn == null) || "".equals(serUdn)) {
			// The different prefixes give the server and renderer different salts for the same
			// device id.
			serUdn = UDN.uniqueSystemIdentifier("server" + devId).getIdentifierString();
			Log.i(SONG_TAG, "new ser udn = " + serUdn);
			preferencesUtil.putString(SharePreferencesUtil.KEY_SERVER_UDN, serUdn);
		}
		if (preferencesUtil.contains(SharePreferencesUtil.KEY_RENDERER_UDN)) {
			renUdn = preferencesUtil.getString(SharePreferencesUtil.KEY_RENDERER_UDN, null);
			Log.i(SONG_TAG, "get ren udn = " + renUdn);
		}
		if ((renUdn == null) || "".equals(renUdn)) {
			renUdn = UDN.uniqueSystemIdentifier("renderer" + devId).getIdentifierString();
			Log.i(SONG_TAG, "new ren udn = " + renUdn);
			preferencesUtil.putString(SharePreferencesUtil.KEY_RENDERER_UDN, renUdn);
		}
		serverUDN = UDN.valueOf(serUdn);
	}

	/**
	 * Seeds the content store with fixed ids: root "0" with parent "-1", then images "1", audio
	 * "2" and video "3" under it. Each container is inserted only when getContainer finds nothing,
	 * so a later onCreate adds no duplicates.
	 */
	private void initDmsStore() {
		try {
			SkyDMSStore skyStore = SkyDMSStore.getInstance();
			Container rootContainer = skyStore.getContainer("0", false, false, false, false);
			if (rootContainer == null) {
				rootContainer = new Container();
				rootContainer.setId("0");
				rootContainer.setClazz(new DIDLObject.Class("object.container"));
				rootContainer.setParentID("-1");
				rootContainer.setSearchable(false);
				rootContainer.setRestricted(false);
				rootContainer.setTitle("root");
				skyStore.insert(rootContainer);
			}

			Container imageContainer = skyStore.getContainer("1", false, false, false, false);
			if (imageContainer == null) {
				imageContainer = new PhotoAlbum("1", "0", "Images", "Obbetia", 0, new ArrayList());
				skyStore.insert(imageContainer);
			}

			Container audioContainer = skyStore.getContainer("2", false, false, false, false);
			if (audioContainer == null) {
				audioContainer = new MusicGenre("2", "0", "Audios", "Obbetia", 0);
				skyStore.insert(audioContainer);
			}

			Container videoContainer = skyStore.getContainer("3", false, false, false, false);
			if (videoContainer == null) {
				videoContainer = new MovieGenre("3", "0", "Videos", "Obbetia", 0);
				skyStore.insert(videoContainer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * BIND_AUTO_CREATE creates SkyUpnpService if needed. The flag is set at once, before
	 * onServiceConnected, so a stop that comes before the connection still unbinds.
	 */
	private void bindServices() {
		Intent serverService = new Intent(this, SkyUpnpService.class);
		bindService(serverService, serviceConnection, BIND_AUTO_CREATE);
		upnpServiceBinded = true;
	}

	/**
	 * Returns the icon path and copies the same-named asset there only when the file is missing,
	 * so later runs skip the copy. It returns null when the asset stream is null; after an
	 * IOException the path is still returned.
	 */
	private File initIconFile(String name) {
		File iconFile = new File(DEVICE_ICON_DIRECTORY + File.separator + name);
		if ((iconFile == null) || (!iconFile.exists())) {
			File deviceIconDirectory = new File(DEVICE_ICON_DIRECTORY);
			if ((deviceIconDirectory == null) || (!deviceIconDirectory.exists())) {
				deviceIconDirectory.mkdirs();
			}
			try {
				// copy the icon out of the assets so it can be served from a file
				InputStream is = this.getAssets().open(name);
				if (is != null) {
					Log.i(SONG_TAG, "Find " + name);
					OutputStream os = new FileOutputStream(iconFile);
					// Copies in 64-byte chunks; read returns -1 at end of stream, which ends the
					// loop.
					byte[] buffer = new byte[64];
					int len;
					while ((len = is.read(buffer)) > 0) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
				} else {
					Log.e(SONG_TAG, "Can not find " + name);
					iconFile = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return iconFile;
	}

	@Override
	public void onDestroy() {
		Log.v(SONG_TAG, "onDestroy");
		super.onDestroy();
		// The HTTP server stops first. destroyUpnpService then removes the server device and
		// listener while the service is still bound, and unbinds last.
		stopHttpServer();
		if (iservice != null) {
			iservice.destroyUpnpService();
		}
	}

	/**
	 * Does nothing unless bindServices ran and no unbind has happened since, so calling it twice
	 * is harmless.
	 */
	private void stopUpnpService() {
		if (upnpServiceBinded) {
			if (serviceConnection != null) {
				unbindService(serviceConnection);
				upnpServiceBinded = false;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(SONG_TAG, "onBind");
		// Every client receives the same ServiceImpl created in onCreate.
		return iservice;
	}

	/**
	 * Binder given to clients. It owns the callbacks and the device lists filled by the registry
	 * listener, and forwards start and stop calls to the outer service's init methods and flags.
	 */
	class ServiceImpl extends Binder implements IService {
		/**
		 * Copy-on-write lets the listener loop over callbacks while clients add or remove them,
		 * without ConcurrentModificationException.
		 */
		private List<ICallback> callbacks = new CopyOnWriteArrayList<IService.ICallback>();
		/**
		 * servers and renderers split devices by type and devices holds both. The getters return
		 * these lists themselves, not copies.
		 */
		private ArrayList<Device> servers = new ArrayList<Device>();
		private ArrayList<Device> renderers = new ArrayList<Device>();
		private ArrayList<Device> devices = new ArrayList<Device>();

		@Override
		public AndroidUpnpService getUpnpService() {
			return skyUpnpService;
		}

		@Override
		public synchronized void addCallback(ICallback callback) {
			// A second registration of an equal callback is ignored.
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}

		@Override
		public synchronized void removeCallback(ICallback callback) {
			if (callbacks.contains(callback)) {
				callbacks.remove(callback);
			}
		}

		@Override
		public synchronized void removeAllCallback() {
			callbacks.clear();
		}

		public List<ICallback> getCallbacks() {
			return callbacks;
		}

		@Override
		public boolean startServer(String name) {
			if (name == null || "".equals(name)) {
				name = Build.MODEL;
			}
			Log.v(SONG_TAG, "start server with frindly name: " + name);
			initServer(name);
			return true;
		}

		@Override
		public boolean startControlPoint() {
			boolean result = false;
			if (skyUpnpService == null) {
			} else {
				result = true;
				initControlPoint();
			}
			return result;
		}

		@Override
		public boolean stopServer() {
			if (skyUpnpService != null && skyServer != null) {
				skyUpnpService.getRegistry().removeDevice(skyServer.getDevice());
			}
			serverInited = false;
			return true;
		}

		@Override
		public boolean stopControlPoint() {
			if (skyUpnpService != null) {
				skyUpnpService.getRegistry().removeListener(registryListener);
			}
			controlPointInited = false;
			return true;
		}

		@Override
		public void searchDevices() {
			if (skyUpnpService != null) {
				findDevices();
			}
		}

		/**
		 * An equal device already present is removed and appended, so it moves to the end of both
		 * lists instead of appearing twice, and the newer instance is kept.
		 */
		public void addServer(Device device) {
			if (servers.contains(device)) {
				servers.remove(device);
				servers.add(device);
			} else {
				servers.add(device);
			}

			if (devices.contains(device)) {
				devices.remove(device);
				devices.add(device);
			} else {
				devices.add(device);
			}
		}

		/**
		 * Removing a device that is not listed leaves the lists unchanged.
		 */
		public void removeServer(Device device) {
			if (servers.contains(device)) {
				servers.remove(device);
			}
			if (devices.contains(device)) {
				devices.remove(device);
			}
		}

		public void addRenderer(Device device) {
			if (renderers.contains(device)) {
				renderers.remove(device);
				renderers.add(device);
			} else {
				renderers.add(device);
			}

			if (devices.contains(device)) {
				devices.remove(device);
				devices.add(device);
			} else {
				devices.add(device);
			}
		}

		public void removeRenderer(Device device) {
			if (renderers.contains(device)) {
				renderers.remove(device);
			}
			if (devices.contains(device)) {
				devices.remove(device);
			}
		}

		@Override
		public ArrayList<Device> getServers() {
			return servers;
		}

		@Override
		public ArrayList<Device> getRenderers() {
			return renderers;
		}

		@Override
		public ArrayList<Device> getDevices() {
			return devices;
		}

		@Override
		public boolean startAll(String serverName, String rendererName) {
			startControlPoint();
			startServer(serverName);
			return true;
		}

		@Override
		public boolean stopAll() {
			stopServer();
			stopControlPoint();
			return true;
		}

		/**
		 * Returns null, not an empty list, when there are no servers or none is a LocalDevice, so
		 * callers must check for null. Each call builds a new list.
		 */
		public ArrayList<LocalDevice> getLocalServers() {
			if (servers == null || servers.size() < 1) {
				return null;
			}
			ArrayList<LocalDevice> lds = new ArrayList<LocalDevice>();
			for (Device s : servers) {
				if (s instanceof LocalDevice) {
					lds.add((LocalDevice) s);
				}
			}
			if (lds.size() <= 0) {
				lds = null;
			}
			return lds;
		}

		/**
		 * Same null-on-empty rule, keeping only RemoteDevice entries.
		 */
		public ArrayList<RemoteDevice> getRemoteServers() {
			if (servers == null || servers.size() < 1) {
				return null;
			}
			ArrayList<RemoteDevice> rds = new ArrayList<RemoteDevice>();
			for (Device s : servers) {
				if (s instanceof RemoteDevice) {
					rds.add((RemoteDevice) s);
				}
			}
			if (rds.size() <= 0) {
				rds = null;
			}
			return rds;
		}

		/**
		 * Same null-on-empty rule over renderers, keeping LocalDevice entries.
		 */
		public ArrayList<LocalDevice> getLocalRenderers() {
			if (renderers == null || renderers.size() < 1) {
				return null;
			}
			ArrayList<LocalDevice> lds = new ArrayList<LocalDevice>();
			for (Device r : renderers) {
				if (r instanceof LocalDevice) {
					lds.add((LocalDevice) r);
				}
			}
			if (lds.size() <= 0) {
				lds = null;
			}
			return lds;
		}

		public ArrayList<RemoteDevice> getRemoteRenderers() {
			if (renderers == null || renderers.size() < 1) {
				return null;
			}
			ArrayList<RemoteDevice> rds = new ArrayList<RemoteDevice>();
			for (Device r : renderers) {
				if (r instanceof RemoteDevice) {
					rds.add((RemoteDevice) r);
				}
			}
			if (rds.size() <= 0) {
				rds = null;
			}
			return rds;
		}

		@Override
		public ArrayList<LocalDevice> getLocalDevices() {
			if (devices == null || devices.size() < 1) {
				return null;
			}
			ArrayList<LocalDevice> lds = new ArrayList<LocalDevice>();
			for (Device d : devices) {
				if (d instanceof LocalDevice) {
					lds.add((LocalDevice) d);
				}
			}
			if (lds.size() <= 0) {
				lds = null;
			}
			return lds;
		}

		@Override
		public ArrayList<RemoteDevice> getRemoteDevices() {
			if (devices == null || devices.size() < 1) {
				return null;
			}
			ArrayList<RemoteDevice> rds = new ArrayList<RemoteDevice>();
			for (Device d : devices) {
				if (d instanceof RemoteDevice) {
					rds.add((RemoteDevice) d);
				}
			}
			if (rds.size() <= 0) {
				rds = null;
			}
			return rds;
		}

		@Override
		public void destroyUpnpService() {
			stopAll();
			stopUpnpService();
		}

		@Override
		public void bindUpnpService() {
			bindServices();
		}

	}

	/**
	 * Does nothing while serverInited is set or before the UPnP service connects. Adding the built
	 * device to the registry announces it and fires localDeviceAdded. On ValidationException or
	 * IOException the flag stays false, so a later startServer tries again.
	 */
	private void initServer(String modelName) {
		if (!serverInited) {
			if (skyUpnpService == null) {
				Log.e(SONG_TAG, "init failed upnpService == null");
			} else {
				try {
					skyServer = SkyMediaServer.getInstance(serverUDN, modelName, serverIconFile);
					skyUpnpService.getRegistry().addDevice(skyServer.getDevice());
					serverInited = true;
					Log.i(SONG_TAG, "init server success");
				} catch (ValidationException e) {
					serverInited = false;
					Log.e(SONG_TAG, e.getMessage());
				} catch (IOException e) {
					serverInited = false;
					Log.e(SONG_TAG, e.getMessage());
				}
			}

		}
	}

	private void startHttpServer() throws IOException {
		// Created once and reused, so a restart uses the same server object and port.
		if (httpdServer == null) {
			httpdServer = new SkyNanoHTTPDServer(DEFAULT_HTTPD_PORT, new DlanRequestHandler(this));
		}
		httpdServer.start();
	}

	private void stopHttpServer() {
		if (httpdServer != null) {
			httpdServer.stop();
		}
	}

	/**
	 * The listener is registered before searching so answers to the search reach it. The flag
	 * stops a second call from repeating the registration and the search.
	 */
	private void initControlPoint() {
		if (!controlPointInited) {
			if (skyUpnpService == null) {
				Log.e(SONG_TAG, "init failed upnpService == null");
			} else {
				skyUpnpService.getRegistry().addListener(registryListener);
				findDevices();
				controlPointInited = true;
				Log.i(SONG_TAG, "init control point success");
			}
		}
	}

	/**
	 * Remote devices are dropped from the registry before searching, so only devices that answer
	 * this search come back.
	 */
	private void findDevices() {
		skyUpnpService.getRegistry().removeAllRemoteDevices();
		skyUpnpService.getControlPoint().search(MX_SEARCH_SECONDS);
	}

	/**
	 * Each handler checks the device's type name, updates ServiceImpl's lists, then notifies every
	 * non-null callback with the matching event. Devices of other types are only logged.
	 */
	private RegistryListener registryListener = new DefaultRegistryListener() {
		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			super.remoteDeviceAdded(registry, device);
			Log.v(SONG_TAG, "Find remote device: " + device.getDetails().getFriendlyName() + ", Device type: " + device.getType().getType());
			if (device.getType().getType().equals(MEDIA_SERVER)) {
				iservice.addServer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onRemoteServerAdded(device);
						}
					}
				}
			} else if (device.getType().getType().equals(MEDIA_RENDERER)) {
				iservice.addRenderer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onRemoteRendererAdded(device);
						}
					}
				}
			}
		}

		@Override
		public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
			super.remoteDeviceUpdated(registry, device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
			super.remoteDeviceRemoved(registry, device);
			Log.v(SONG_TAG, "Remove remote device: " + device.getDetails().getFriendlyName() + ", Device type: " + device.getType().getType());
			if (device.getType().getType().equals(MEDIA_SERVER)) {
				iservice.removeServer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onRemoteServerRemoved(device);
						}
					}
				}
			} else if (device.getType().getType().equals(MEDIA_RENDERER)) {
				iservice.removeRenderer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onRemoteRendererRemoved(device);
						}
					}
				}
			}
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			super.localDeviceAdded(registry, device);
			Log.v(SONG_TAG, "Find local device: " + device.getDetails().getFriendlyName() + ", Device type: " + device.getType().getType());
			if (device.getType().getType().equals(MEDIA_SERVER)) {
				iservice.addServer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onLocalServerAdded(device);
						}
					}
				}
			} else if (device.getType().getType().equals(MEDIA_RENDERER)) {
				iservice.addRenderer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onLocalRendererAdded(device);
						}
					}
				}
			}
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			super.localDeviceRemoved(registry, device);
			Log.v(SONG_TAG, "Remove local device: " + device.getDetails().getFriendlyName() + ", Device type: " + device.getType().getType());
			if (device.getType().getType().equals(MEDIA_SERVER)) {
				iservice.removeServer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onLocalServerRemoved(device);
						}
					}
				}
			} else if (device.getType().getType().equals(MEDIA_RENDERER)) {
				iservice.removeRenderer(device);
				if (iservice.getCallbacks() != null) {
					for (IService.ICallback callback : iservice.getCallbacks()) {
						if (callback != null) {
							callback.onLocalRendererRemoved(device);
						}
					}
				}
			}
		}

		@Override
		public void beforeShutdown(Registry registry) {
			super.beforeShutdown(registry);
			Log.v(SONG_TAG, "beforeShutdown");
		}

		@Override
		public void afterShutdown() {
			super.afterShutdown();
			Log.v(SONG_TAG, "afterShutdown");
		}
	};
}
