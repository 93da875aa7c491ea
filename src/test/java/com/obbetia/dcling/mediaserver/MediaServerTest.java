/*
 * Checks the app's media server from the outside. A second UPnP service, separate from the app's
 * own, discovers the server, calls ContentDirectory Browse and Search, downloads a shared file
 * over HTTP, and calls ConnectionManager. The test first shares one picture by clicking the first
 * grid cell on the main screen, so the server holds exactly one image. Every action goes through
 * call, which builds the invocation from name-value pairs, runs it on the second service's control
 * point and asserts that it did not fail; didl then parses the Result output. tearDown shuts down
 * the second service before stopping the host.
 */
package com.obbetia.dcling.mediaserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.DefaultUpnpServiceConfiguration;
import org.teleal.cling.UpnpServiceImpl;

/** Another control point finds the app's server, browses, searches and fetches a shared file. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;
	/**
	 * A control point separate from the app's. It is created partway through the test, so it may
	 * still be null at teardown.
	 */
	private UpnpServiceImpl other;

	@After
	public void tearDown() {
		if (other != null) {
			other.shutdown();
		}
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void anotherControlPointBrowsesSearchesAndFetchesASharedPicture() throws Exception {
		host = new AppHost(folder.getRoot());
		AbsListView grid = host.startMain().findViewById(R.id.picgrid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // shares sunset.png

		other = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration());
		// Starts discovery on the network. The server's UDN comes from the host, so the registry
		// can be polled for exactly that device.
		other.getControlPoint().search(2);
		UDN udn = host.service().getLocalServers().get(0).getIdentity().getUdn().getJupnp();
		// The lookup's second argument limits it to root devices.
		AppHost.waitFor("the app's server", () -> other.getJupnp().getRegistry().getRemoteDevice(udn, true) != null, 30);
		RemoteDevice server = other.getJupnp().getRegistry().getRemoteDevice(udn, true);
		RemoteService cd = server.findService(new UDAServiceType("ContentDirectory"));

		// A RequestedCount of 0 asks for all children. The three media containers come back in the
		// order Images, Audios, Videos.
		ActionInvocation<?> root = browse(cd, "0", "BrowseDirectChildren");
		List<Container> containers = didl(root).getContainers();
		assertEquals("3", root.getOutput("NumberReturned").toString());
		assertEquals("3", root.getOutput("TotalMatches").toString());
		assertEquals("Images", containers.get(0).getTitle());
		assertEquals("Audios", containers.get(1).getTitle());
		assertEquals("Videos", containers.get(2).getTitle());
		// Child counts reflect what has been shared: one image after the click, and no videos.
		assertEquals(Integer.valueOf(1), containers.get(0).getChildCount());
		assertEquals(Integer.valueOf(0), containers.get(2).getChildCount());

		// BrowseMetadata on the Images container returns the container itself, with the same count
		// the root listing showed.
		ActionInvocation<?> meta = browse(cd, "1", "BrowseMetadata");
		assertEquals("1", meta.getOutput("NumberReturned").toString());
		Container images = didl(meta).getContainers().get(0);
		assertEquals("1", images.getId());
		assertEquals(Integer.valueOf(1), images.getChildCount());

		// Browsing inside Images gives the shared item, titled with the file name minus its
		// extension.
		Item shared = didl(browse(cd, "1", "BrowseDirectChildren")).getItems().get(0);
		assertEquals("sunset", shared.getTitle());
		String url = shared.getFirstResource().getValue();
		// The resource URL points at the app's HTTP server on port 8888 with the /s path and a
		// resource id. Fetching it must return the file's exact bytes.
		assertTrue(url, url.startsWith("http://10.211.0.1:8888/s?id="));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "pics/sunset.png").toPath()), in.readAllBytes());
		}

		// A Search filtered on the imageItem class across the whole tree must find the same item
		// the browse returned.
		ActionInvocation<?> search = call(cd, "Search", "ContainerID", "0",
				"SearchCriteria", "upnp:class derivedfrom \"object.item.imageItem\"", "Filter", "*",
				"StartingIndex", "0", "RequestedCount", "0", "SortCriteria", "");
		assertEquals("1", search.getOutput("TotalMatches").toString());
		assertEquals(shared.getId(), didl(search).getItems().get(0).getId());

		// The result is not inspected; call's own assertion is enough to show that the action
		// succeeds.
		call(server.findService(new UDAServiceType("ConnectionManager")), "GetProtocolInfo");
	}

	private ActionInvocation<?> browse(RemoteService cd, String id, String flag) {
		return call(cd, "Browse", "ObjectID", id, "BrowseFlag", flag, "Filter", "*",
				"StartingIndex", "0", "RequestedCount", "0", "SortCriteria", "");
	}

	/** Runs the action synchronously; it must succeed. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private ActionInvocation<?> call(RemoteService service, String action, String... args) {
		// Arguments come as name-value pairs, so args must have an even length.
		ActionInvocation invocation = new ActionInvocation(service.getAction(action));
		for (int i = 0; i < args.length; i += 2) {
			invocation.setInput(args[i], args[i + 1]);
		}
		new ActionCallback.Default(invocation, other.getJupnp().getControlPoint()).run();
		assertNull(action + " failed", invocation.getFailure());
		return invocation;
	}

	private static DIDLContent didl(ActionInvocation<?> invocation) throws Exception {
		// The Result output holds DIDL-Lite XML as a string, which is parsed here into containers
		// and items.
		return new DIDLParser().parse(invocation.getOutput("Result").toString());
	}
}
