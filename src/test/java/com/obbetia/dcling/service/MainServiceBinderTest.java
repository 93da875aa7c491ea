/*
 * Drives the IService binder through an AppHost rooted in a temporary folder. It stops and
 * restarts the local server, then the control point, then everything through stopAll and startAll,
 * checking each step against the jUPnP registry. A renderer announced on the network supplies the
 * remote device.
 */
package com.obbetia.dcling.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetia.dcling.AppHost;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.RemoteDevice;

import standin.renderer.RendererStandIn;

/** The IService binder as the activities use it, against a renderer on the network. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceBinderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;
	private RendererStandIn renderer;

	/**
	 * The renderer is shut down before the host, and either field stays null when the test fails
	 * before creating it.
	 */
	@After
	public void tearDown() {
		if (renderer != null) {
			renderer.shutdown();
		}
		if (host != null) {
			host.stop();
		}
	}

	/**
	 * The binder returns null lists when it knows no devices, and a null list counts as not
	 * listed.
	 */
	private boolean listed(ArrayList<RemoteDevice> devices) {
		return devices != null && devices.stream().anyMatch(d -> d.getJupnp().getIdentity().getUdn().equals(renderer.getUdn()));
	}

	@Test
	public void stopsAndStartsTheServerAndTheControlPoint() throws Exception {
		host = new AppHost(folder.getRoot());
		host.service().searchDevices(); // before the UPnP side is bound: nothing to search with yet
		host.startMain();
		IService s = host.service();
		// The registry and the server's UDN are captured once while everything runs, so the later
		// checks look for the same device after each restart.
		org.jupnp.registry.Registry registry = s.getUpnpService().getRegistry().getJupnp();
		org.jupnp.model.types.UDN server = s.getLocalServers().get(0).getJupnp().getIdentity().getUdn();
		assertNull(s.getLocalRenderers());

		assertTrue(s.stopServer());
		AppHost.waitFor("server gone", () -> s.getLocalServers() == null, 10);
		assertNull(registry.getLocalDevice(server, true));
		assertTrue(s.startServer("Den"));
		AppHost.waitFor("server back", () -> s.getLocalServers() != null, 10);
		// The same UDN is registered again, so startServer restores the device identity it had
		// before stopServer.
		assertNotNull(registry.getLocalDevice(server, true));
		assertEquals(1, s.getLocalDevices().size());

		assertTrue(s.stopControlPoint());
		renderer = new RendererStandIn("Binder TV " + UUID.randomUUID());
		AppHost.waitFor("renderer announced", () -> registry.getRemoteDevice(renderer.getUdn(), true) != null, 30);
		s.searchDevices();
		assertNull(registry.getRemoteDevice(renderer.getUdn(), true)); // a search starts from an empty list
		AppHost.waitFor("renderer answers", () -> registry.getRemoteDevice(renderer.getUdn(), true) != null, 30);
		// The binder gets time to react, yet the renderer, though in the registry, must stay out
		// of its list while the control point is stopped.
		AppHost.idle(500);
		assertFalse(listed(s.getRemoteRenderers()));

		assertTrue(s.startControlPoint());
		// Restarting the control point is what brings the already registered renderer into the
		// binder's lists.
		AppHost.waitFor("renderer listed", () -> listed(s.getRemoteRenderers()), 30);
		assertTrue(listed(s.getRemoteDevices()));
		assertTrue(s.getRenderers().size() >= 1);

		assertTrue(s.stopAll());
		AppHost.waitFor("server gone again", () -> s.getLocalServers() == null, 10);
		assertTrue(s.startAll("Hall", "unused"));
		AppHost.waitFor("server listed after startAll", () -> s.getLocalServers() != null, 10);
		assertNotNull(registry.getLocalDevice(server, true));
	}
}
