package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obbetia.dcling.gui.MainActivity;
import com.obbetia.dcling.service.MainService;
import com.obbetia.dcling.service.SkyUpnpService;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.mediastore.MediaStoreProvider;

/**
 * The start: runs the app under Robolectric, its host here, doing the host's part and no more.
 * Settings (system properties): dcling.media (folder the MediaStore stand-in serves, default
 * "media"), dcling.address (the Wi-Fi address the app reads, default this namespace's IPv4
 * address), dcling.seconds (how long the main looper runs, default 60).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String address = System.getProperty("dcling.address");
		host(new File(System.getProperty("dcling.media", "media")),
				address == null ? namespaceAddress() : InetAddress.getByName(address));
		Robolectric.buildActivity(MainActivity.class).setup();

		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("dcling.seconds", 60);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * The host's part: the native runtime's JNI set-up, the MediaStore stand-in over media, the
	 * Wi-Fi address, the manifest's permissions, and the real MainService and SkyUpnpService
	 * binders for bindService.
	 */
	public static ServiceController<?>[] host(File media, InetAddress address) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric's native runtime sets up its JNI class references (java.nio buffers and the
		// like) on first use, which on an image-loading thread of the app sometimes aborts the JVM
		// ("JniConstants: Class not found"). As on a device, they are set up before the app runs.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		MediaStoreProvider.setRoot(media);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		ReflectionHelpers.callInstanceMethod(wifiInfo, "setInetAddress", ClassParameter.from(InetAddress.class, address));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);

		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 4096);
		shadowOf(app).grantPermissions(info.requestedPermissions);

		return new ServiceController<?>[] { bindable(app, MainService.class), bindable(app, SkyUpnpService.class) };
	}

	/** What Android does for bindService: creates the service and hands its binder on. */
	private static ServiceController<?> bindable(Application app, Class<? extends android.app.Service> service) {
		Intent intent = new Intent(app, service);
		ServiceController<? extends android.app.Service> controller = Robolectric.buildService(service, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
				controller.get().onBind(intent));
		return controller;
	}

	public static InetAddress namespaceAddress() throws Exception {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(ni.getInetAddresses())) {
				if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
					return a;
				}
			}
		}
		return InetAddress.getLoopbackAddress();
	}
}
