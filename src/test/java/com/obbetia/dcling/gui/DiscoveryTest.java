/*
 * Follows a second server and a renderer through one life on the network. Both appear in the
 * server list and in the renderer dialog, and the search button empties both lists until the
 * devices are found again. Shutting them down removes them from the lists and from the service's
 * remote device lists. Each wait advances the looper together with real time and fails after its
 * limit.
 */
package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.OtherServer;
import com.obbetia.dcling.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.teleal.cling.model.meta.RemoteDevice;

import standin.renderer.RendererStandIn;

/** Servers and renderers on the network come and go in the server page and the renderer dialog. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;
	private OtherServer server;
	private RendererStandIn renderer;

	@After
	public void tearDown() {
		if (renderer != null) {
			renderer.shutdown();
		}
		if (server != null) {
			server.shutdown();
		}
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void serversAndRenderersAppearGoAndAreFoundAgainBySearch() throws Exception {
		host = new AppHost(folder.getRoot());
		MainActivity main = host.startMain();
		ListView servers = main.findViewById(R.id.media_server_list);
		AdapterView<?> grid = main.findViewById(R.id.picgrid);
		// A long press on the first grid item opens the renderer dialog, whose list is then
		// watched for new renderers.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ListView renderers = ShadowDialog.getLatestDialog().findViewById(R.id.media_renderer_list);

		server = new OtherServer("Other Server");
		renderer = new RendererStandIn("Living Room TV");
		AppHost.waitFor("both devices listed", () -> listed(servers, renderers), 30);
		assertTrue(known(host.service().getRemoteServers(), "Other Server"));
		assertTrue(known(host.service().getRemoteRenderers(), "Living Room TV"));
		// The server's icon (58 x 47) is fetched from the device in place of the 48 x 48 placeholder.
		int row = names(servers).indexOf("Other Server");
		// The row view is rebuilt through getView on each poll, so the check sees the image the
		// adapter sets at that moment.
		AppHost.waitFor("the server's icon", () -> {
			Drawable d = ((ImageView) servers.getAdapter().getView(row, null, servers).findViewById(R.id.device_image)).getDrawable();
			Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			return b != null && b.getWidth() == 58 && b.getHeight() == 47;
		}, 30);

		main.findViewById(R.id.searchDms).performClick();
		// The search clears both lists at once, before any device answers again.
		assertEquals(0, servers.getCount());
		assertEquals(0, renderers.getCount());
		AppHost.waitFor("both devices found again", () -> listed(servers, renderers), 30);

		server.shutdown();
		server = null;
		renderer.shutdown();
		renderer = null;
		AppHost.waitFor("both devices gone", () -> !names(servers).contains("Other Server")
				&& !names(renderers).contains("Living Room TV"), 30);
		assertFalse(known(host.service().getRemoteServers(), "Other Server"));
		assertFalse(known(host.service().getRemoteRenderers(), "Living Room TV"));
	}

	private static boolean known(List<RemoteDevice> devices, String name) {
		// A null list counts as not knowing the device.
		return devices != null && devices.stream().anyMatch(d -> d.getDetails().getFriendlyName().equals(name));
	}

	private static boolean listed(ListView servers, ListView renderers) {
		return names(servers).contains("Other Server") && names(renderers).contains("Living Room TV");
	}

	/** The names the rows show. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each call builds a fresh row view, so the names reflect the adapter's current
			// contents without the rows having been laid out.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.device_name)).getText().toString());
		}
		return names;
	}
}
