/*
 * Pushes an item from each local page to a renderer on the network and checks the intent that
 * opens RendererControlActivity. It then lets that screen play the older image and checks that the
 * renderer fetched the whole file over /r. awaitRenderer waits, in order, for a live HTTP server,
 * the local address, discovery of the renderer, and its row in the renderer dialog. push
 * long-presses a row, picks the renderer in the dialog and returns the started intent. stop,
 * awaitRenderer, push and column are static, and RendererControlActivityTest reuses them.
 */
package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.item.Item;

import standin.renderer.RendererStandIn;
import start.Launch;

/** A long press on a local item, a renderer picked in the dialog, the renderer plays the /r URL. */
@RunWith(RobolectricTestRunner.class)
public class PushToRendererTest {
	/**
	 * A fresh media tree for each test, which AppHost starts the app over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * These stay null until the test reaches them, and stop skips whichever are still null.
	 */
	private AppHost host;
	private RendererStandIn tv;
	private ActivityController<RendererControlActivity> control;

	@After
	public void tearDown() {
		// Shared with RendererControlActivityTest, so both tear down in the same order.
		stop(control, host, tv);
	}

	/** Closes the remote screen, the app and the renderer, whichever a test got to. */
	static void stop(ActivityController<RendererControlActivity> control, AppHost host, RendererStandIn tv) {
		// The remote screen closes first, then the app, and the renderer shuts down last.
		if (control != null) {
			control.pause().stop().destroy();
		}
		if (host != null) {
			host.stop();
		}
		if (tv != null) {
			tv.shutdown();
		}
	}

	/** Waits for the local address and for tv in the service's renderers and in the renderer dialog. */
	static void awaitRenderer(AppHost host, MainActivity main, RendererStandIn tv) {
		// MainService ignores a failed HTTP start: another JVM in the namespace may hold port 8888.
		Object httpd = ReflectionHelpers.getField(host.services[0].get(), "httpdServer");
		// Checked first, because every /r fetch the renderer makes depends on this server.
		assertTrue("HTTP server down, port 8888 taken?", (Boolean) ReflectionHelpers.callInstanceMethod(httpd, "isAlive"));
		// Push URLs are built from addr, so pushing before it is set would build them without the
		// local address.
		AppHost.waitFor("local address", () -> ReflectionHelpers.getField(main, "addr") != null, 30);
		// Devices are compared by UDN identifier string, because the renderer and the app's
		// registry hold different device objects.
		String id = tv.getUdn().getIdentifierString();
		// The renderer list can still be null before the first discovery, hence the null check.
		AppHost.waitFor("renderer discovered", () -> host.service().getRemoteRenderers() != null && host.service()
				.getRemoteRenderers().stream().anyMatch(d -> d.getIdentity().getUdn().getIdentifierString().equals(id)), 30);
		// The dialog's adapter fills in apart from the service's list, so the test waits until the
		// renderer's row exists there too.
		AppHost.waitFor("renderer in the dialog", () -> row(rendererList(main), tv) >= 0, 30);
	}

	private static ListView rendererList(MainActivity main) {
		Dialog dialog = ReflectionHelpers.getField(main, "dialog");
		// The dialog is read reflectively from the activity's field, and its list is looked up by
		// id.
		return dialog.findViewById(R.id.media_renderer_list);
	}

	/**
	 * A linear scan that returns -1 when tv is absent; awaitRenderer waits until this is 0 or
	 * more, and push relies on that.
	 */
	private static int row(ListView list, RendererStandIn tv) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			RemoteDevice d = (RemoteDevice) list.getAdapter().getItem(i);
			if (d.getIdentity().getUdn().getIdentifierString().equals(tv.getUdn().getIdentifierString())) {
				return i;
			}
		}
		return -1;
	}

	/** Long-presses row pos of a local list, picks tv in the dialog and returns the started intent. */
	static Intent push(MainActivity main, AbsListView list, int pos, RendererStandIn tv) {
		// Calls the long-press listener directly with a freshly built row view, and that must open
		// the renderer dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
		Dialog dialog = ReflectionHelpers.getField(main, "dialog");
		assertTrue(dialog.isShowing());
		ListView renderers = rendererList(main);
		int r = row(renderers, tv);
		// Picking the renderer row must close the dialog and start the remote screen.
		renderers.performItemClick(renderers.getAdapter().getView(r, null, renderers), r, r);
		assertFalse(dialog.isShowing());
		// Returns the earliest started intent not yet taken, which here is the one for the remote
		// screen.
		return shadowOf(main).getNextStartedActivity();
	}

	static String column(AbsListView list, int pos, String column) {
		Cursor c = (Cursor) list.getAdapter().getItem(pos);
		return c.getString(c.getColumnIndex(column));
	}

	@Test
	public void longPressedLocalItemIsPushedAsRUrlsAndTheRendererFetchesAndPlaysIt() throws Exception {
		host = new AppHost(folder.getRoot());
		tv = new RendererStandIn("Push TV");
		MainActivity main = host.startMain();
		awaitRenderer(host, main, tv);

		// The expected URIs use the address the namespace gives this JVM, on port 8888 and path
		// /r.
		String base = "http://" + Launch.namespaceAddress().getHostAddress() + ":8888/r?id=";
		String[] types = { "image", "audio", "video" };
		int[] lists = { R.id.picgrid, R.id.musiclist, R.id.videolist };
		Intent images = null;
		for (int t = 0; t < 3; t++) {
			AbsListView list = AppHost.page(main, t, lists[t]);
			// The last row is pushed, so the intent's current index must equal it.
			int pos = list.getCount() - 1;
			Intent intent = push(main, list, pos, tv);
			assertEquals(RendererControlActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(tv.getUdn().getIdentifierString(), intent.getStringExtra(RendererControlActivity.RENDERER_DEVICE_ID));
			assertEquals("Push TV", intent.getStringExtra(RendererControlActivity.RENDERER_DEVICE_NAME));
			assertTrue(intent.getBooleanExtra(RendererControlActivity.SET_URI_AND_PLAY, false));
			assertEquals(pos, intent.getIntExtra(RendererControlActivity.CURRENT_INDEX_OF_URIS, -1));
			ArrayList<String> uris = intent.getStringArrayListExtra(RendererControlActivity.URI_LIST);
			ArrayList<String> metas = intent.getStringArrayListExtra(RendererControlActivity.META_DATA_LIST);
			assertEquals(list.getCount(), uris.size());
			assertEquals(list.getCount(), metas.size());
			for (int i = 0; i < uris.size(); i++) {
				// Each URI is base plus the row's _id and its type, for example base +
				// "5&type=image".
				assertEquals(base + column(list, i, "_id") + "&type=" + types[t], uris.get(i));
				// Each metadata entry is a DIDL document whose first item carries the row's title
				// and whose first resource is that row's URI.
				Item item = new DIDLParser().parse(metas.get(i)).getItems().get(0);
				assertEquals(column(list, i, "title"), item.getTitle());
				assertEquals(uris.get(i), item.getFirstResource().getValue());
			}
			if (t == 0) {
				// The image intent is kept for the playback check that follows.
				images = intent;
			}
		}
		assertEquals(2, images.getStringArrayListExtra(RendererControlActivity.URI_LIST).size());

		// The older image (index 1 of 2) goes to the renderer, which reads the whole file over /r.
		control = Robolectric.buildActivity(RendererControlActivity.class, images).setup();
		// Opening the remote screen on the image intent sets the URI and plays it, so the test
		// waits for the renderer to reach PLAYING.
		AppHost.waitFor("renderer playing", () -> tv.getTransportState() == TransportState.PLAYING, 30);
		assertEquals(images.getStringArrayListExtra(RendererControlActivity.URI_LIST).get(1), tv.getLastFetchedUri());
		// The byte count equals beach.png's length, so the renderer read the whole file over /r.
		assertEquals(new File(folder.getRoot(), "pics/beach.png").length(), tv.getLastFetchedBytes());
	}
}
