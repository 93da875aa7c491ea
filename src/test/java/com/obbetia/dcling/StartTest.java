/*
 * Starts the app over the prepared media folder and checks the whole start in one test. The pager
 * must open on the images page, and the first local server must be named after the device model
 * and typed MediaServer. The store's root must hold the three media containers, and the HTTP
 * server must answer on port 8888.
 */
package com.obbetia.dcling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Build;
import android.support.v4.view.ViewPager;

import com.obbetia.dcling.gui.MainActivity;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.LocalDevice;

/**
 * The start brings up the HTTP server, the store's containers and the advertised server, on
 * the picture page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;

	/**
	 * Stopping the host pauses, stops and destroys MainActivity and destroys both services after
	 * each test, including one that failed.
	 */
	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void startAdvertisesTheServerWithItsContainersAndHttp() throws Exception {
		host = new AppHost(folder.getRoot());
		MainActivity main = host.startMain();
		ViewPager pager = main.findViewById(R.id.viewpager);
		assertEquals(main.getString(R.string.image_view_title), pager.getAdapter().getPageTitle(pager.getCurrentItem()));

		LocalDevice server = host.service().getLocalServers().get(0);
		assertEquals(Build.MODEL, server.getDetails().getFriendlyName());
		assertEquals("MediaServer", server.getType().getType());

		SkyDMSStore store = SkyDMSStore.getInstance();
		// Container ids 0 to 3 are fixed: 0 is the root, and 1, 2 and 3 are its children.
		assertEquals(3, (int) store.getContainer("0", false, false, false, false).getChildCount());
		assertEquals("Images", store.getContainer("1", false, false, false, false).getTitle());
		assertEquals("Audios", store.getContainer("2", false, false, false, false).getTitle());
		assertEquals("Videos", store.getContainer("3", false, false, false, false).getTitle());

		// No resource has the id none, so the handler's store lookup yields null and the server
		// answers 404.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8888/s?id=none").openConnection();
		assertEquals(404, c.getResponseCode());
		assertNotNull(host.service().getUpnpService().getRegistry());
	}
}
