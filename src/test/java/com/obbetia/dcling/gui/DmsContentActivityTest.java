/*
 * Walks one remote server's content screen from end to end. The app shares three store items, and
 * OtherServer offers them through the app's content directory. Clicking the server row starts
 * DmsContentActivity, whose lists stack up in the root layout as containers are entered and are
 * removed again by BACK. The static helpers read that stack, and the last ListView in it is the
 * one shown. Along the way the test pushes an item to a renderer, and checks that a late browse
 * answer lands in the list that asked for it. It also checks that an empty container shows a toast
 * and that the server's departure closes the screen.
 */
package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.OtherServer;
import com.obbetia.dcling.R;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.VideoItem;
import org.teleal.common.util.MimeType;

import standin.renderer.RendererStandIn;
import start.Launch;

/**
 * On one start of the app: a remote server's content screen, opened from the server
 * page, and a push of one of its items to a renderer that appears while the screen is open.
 */
@RunWith(RobolectricTestRunner.class)
public class DmsContentActivityTest {
	/**
	 * Prefix of the extra keys carried by the intent that starts DmsContentActivity.
	 */
	private static final String EXTRA = "com.obbetia.dcling.gui.DmsContentActivity.";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;
	private OtherServer server;
	private RendererStandIn renderer;
	private ActivityController<DmsContentActivity> screen;

	@After
	public void tearDown() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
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

	/** Shares a file in the store as MainActivity does: an item and its resource. */
	private void share(Item item, String resId, String path) throws Exception {
		SkyDMSStore.getInstance().insert(item);
		// The resource's value is ?id= followed by resId, which is the suffix the HTTP handler
		// matches. Its file is the path under the media folder, and each resource is stored as
		// image/png with size 1.
		SkyDMSStore.getInstance().insert(new Res(new MimeType("image", "png"), 1L, "?id=" + resId), resId, item.getId(),
				new File(folder.getRoot(), path).getPath());
	}

	@Test
	public void browsesARemoteServerAndPushesAnItemOfItsContainerToARenderer() throws Exception {
		host = new AppHost(folder.getRoot());
		MainActivity main = host.startMain();
		share(new ImageItem("sunset-id", "1", "sunset", "me"), "r-sunset", "pics/sunset.png");
		share(new ImageItem("beach-id", "1", "beach", "me"), "r-beach", "pics/beach.png");
		// The parent ids put the two images in container 1 and the clip in container 3, the ids
		// the store gives Images and Videos.
		share(new VideoItem("clip-id", "3", "clip", "me"), "r-clip", "videos/clip.mp4");
		server = new OtherServer("Other Server");

		ListView servers = main.findViewById(R.id.media_server_list);
		AppHost.waitFor("the other server", () -> DiscoveryTest.names(servers).contains("Other Server"), 30);
		int row = DiscoveryTest.names(servers).indexOf("Other Server");
		servers.performItemClick(servers.getAdapter().getView(row, null, servers), row, row);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DmsContentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(OtherServer.UDN_ID, intent.getStringExtra(EXTRA + "DEVICE_ID"));
		// A server is entered at its root, id 0, with an empty container path.
		assertEquals("0", intent.getStringExtra(EXTRA + "BROWSE_ID"));
		assertEquals("Other Server", intent.getStringExtra(EXTRA + "DEVICE_NAME"));
		assertEquals("", intent.getStringExtra(EXTRA + "CONTAINER_PATH"));

		screen = Robolectric.buildActivity(DmsContentActivity.class, intent).setup();
		DmsContentActivity dms = screen.get();
		ViewGroup root = dms.findViewById(R.id.rl_dms_content_root);
		List<String> top = List.of("Images", "Audios", "Videos");
		AppHost.waitFor("the server's root", () -> titles(root).equals(top), 30);

		// A renderer that appears now is offered by the screen's renderer dialog.
		renderer = new RendererStandIn("Bedroom TV");
		ListView images = enter(root, 0, 2);
		assertEquals(List.of("sunset", "beach"), titles(root));
		// Long-pressing position 1, beach, opens the renderer dialog for that item.
		images.getOnItemLongClickListener().onItemLongClick(images, null, 1, 1);
		ListView renderers = ShadowDialog.getLatestDialog().findViewById(R.id.media_renderer_list);
		AppHost.waitFor("the renderer in the dialog", () -> DiscoveryTest.names(renderers).contains("Bedroom TV"), 30);

		// The pick starts the renderer screen with this container's items and the pressed one.
		int tv = DiscoveryTest.names(renderers).indexOf("Bedroom TV");
		renderers.performItemClick(renderers.getAdapter().getView(tv, null, renderers), tv, tv);
		Intent push = shadowOf(dms).getNextStartedActivity();
		assertEquals(RendererControlActivity.class.getName(), push.getComponent().getClassName());
		assertEquals(renderer.getUdn().getIdentifierString(), push.getStringExtra("com.obbetia.dcling.gui.RENDERER_DEVICE_ID"));
		String s = "http://" + Launch.namespaceAddress().getHostAddress() + ":8888/s?id=";
		// The pushed URIs are this host's address on port 8888 followed by each resource id, in
		// the container's order, so the index of 1 checked below points at beach.
		assertEquals(List.of(s + "r-sunset", s + "r-beach"), push.getStringArrayListExtra("com.obbetia.dcling.gui.URI_LIST"));
		List<String> meta = push.getStringArrayListExtra("com.obbetia.dcling.gui.META_DATA_LIST");
		assertEquals(2, meta.size());
		assertTrue(meta.get(1), meta.get(1).contains("beach") && meta.get(1).contains("s?id=r-beach"));
		assertEquals(1, push.getIntExtra("com.obbetia.dcling.gui.CURRENT_INDEX_OF_URIS", -1));
		assertTrue(push.getBooleanExtra("com.obbetia.dcling.gui.SET_URI_AND_PLAY", false));

		// BACK goes up to the root list.
		dms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.waitFor("the root list alone", () -> lists(root).size() == 1 && titles(root).equals(top), 10);
		assertEquals(View.VISIBLE, lists(root).get(0).getVisibility());
		assertFalse(dms.isFinishing());

		// BACK before Images' answer is in: the answer fills the Images list, not the root list.
		ListView rootList = current(root);
		rootList.performItemClick(rootList.getAdapter().getView(0, null, rootList), 0, 0);
		// Waits only for the Images list to be pushed, not for its entries, so the BACK below
		// comes before the answer arrives.
		AppHost.waitFor("the Images list", () -> current(root) != rootList, 30);
		ListView late = current(root);
		dms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Either the late answer filled the Images list with its two entries, or it reached the
		// root list, which would then hold more than three titles and fail the check below.
		AppHost.waitFor("the late answer", () -> late.getCount() == 2 || titles(root).size() > 3, 30);
		AppHost.waitFor("the root list alone", () -> lists(root).size() == 1, 10);
		assertEquals(top, titles(root));

		// Videos still says 1 child, but the server has none by now.
		SkyDMSStore.getInstance().deleteItemById("clip-id");
		enter(root, 2, 0);
		String empty = dms.getString(R.string.toast_no_content_find);
		AppHost.waitFor("the empty folder toast", () -> empty.equals(ShadowToast.getTextOfLatestToast()), 30);

		server.shutdown();
		server = null;
		// Shutting the server down sends its byebye; the screen then finishes and shows a toast
		// that starts with the server's name.
		AppHost.waitFor("the screen to close", dms::isFinishing, 30);
		assertEquals("Other Server失去连接", ShadowToast.getTextOfLatestToast());
	}

	/** Clicks a container of the current list and waits for the new list with that many entries. */
	private static ListView enter(ViewGroup root, int position, int entries) {
		ListView list = current(root);
		// The click passes the position as the id too; the wait needs both a new list on top and
		// its entry count, so a list that is still loading does not pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.waitFor("the container's list", () -> current(root) != list && current(root).getCount() == entries, 30);
		return current(root);
	}

	private static List<ListView> lists(ViewGroup root) {
		List<ListView> lists = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ListView) {
				lists.add((ListView) root.getChildAt(i));
			}
		}
		return lists;
	}

	private static ListView current(ViewGroup root) {
		List<ListView> lists = lists(root);
		// At least one ListView must be in root, or this throws; the last one added is the list on
		// top.
		return lists.get(lists.size() - 1);
	}

	private static List<String> titles(ViewGroup root) {
		ListView list = current(root);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every adapter item here is a DIDLObject, whether container or item, and only its
			// title is compared.
			titles.add(((DIDLObject) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
