/*
 * Sends a boot broadcast twice through Robolectric: with no services running, MainService must be
 * started, and once the shadow ActivityManager lists MainService as running, no further start may
 * be recorded.
 */
package com.obbetia.dcling.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obbetia.dcling.service.MainService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After boot the manifest's receiver starts MainService, unless it already runs. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

	private static void boot(Application app) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the main looper, so it is idled before the started-service
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsMainServiceUnlessItRuns() {
		Application app = RuntimeEnvironment.getApplication();
		boot(app);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MainService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
		boot(app);
		// The earlier getNextStartedService call already took the first start off the queue, so
		// null here means the second boot started nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
