/*
 * Runs MainActivity end to end over AppHost, which starts the app with a temporary folder as its
 * media tree. Each test first calls start, which adds an "other" folder holding one 64-byte file
 * per media type, and tearDown stops the host. Helpers read cursor columns and tick visibility
 * from the page adapters and count the children of SkyDMSStore containers. This lets tests compare
 * what the screen shows with what the store shares. The tests cover listing and ticks per root,
 * sharing and unsharing by tap, and root changes through the folder picker. They also cover menu
 * and back keys, leaving before the service binds, and re-reading the local address after a
 * connectivity broadcast.
 */
package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.R;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.service.MainService;
import com.obbetia.dcling.util.SharePreferencesUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.teleal.common.util.MimeType;

/** The main screen's pages, sharing, root folders, keys and connectivity, each on its own start of the app, in the start's graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * A fresh tree for each test, so shares and files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Stays null when start throws before the host is built, which tearDown checks.
	 */
	private AppHost host;
	private MainActivity main;

	@After
	public void tearDown() {
		// Only a host that was built is stopped, so a failure early in start does not turn into a
		// second error here.
		if (host != null) {
			host.stop();
		}
	}

	/** Starts the app over the harness folder plus files outside pics/, music/ and videos/. */
	private void start() throws Exception {
		// These files lie outside the type folders. The first test sets roots that exclude them,
		// and the third sees the image grid drop from three rows to two once pics becomes the
		// image root.
		new File(folder.getRoot(), "other").mkdirs();
		for (String name : new String[] { "outside.png", "tune.wav", "film.mp4" }) {
			Files.write(file("other/" + name).toPath(), new byte[64]);
		}
		// The host is built after the extra files exist, so the app sees them from its first scan.
		host = new AppHost(folder.getRoot());
	}

	private File file(String path) {
		return new File(folder.getRoot(), path);
	}

	/**
	 * The adapters are cursor-backed, and getItem returns the cursor moved to pos, so the column
	 * is read by name from that row.
	 */
	private static String column(AbsListView list, int pos, String column) {
		Cursor c = (Cursor) list.getAdapter().getItem(pos);
		return c.getString(c.getColumnIndex(column));
	}

	/**
	 * Inflates a fresh row view for pos with no view to reuse, so the visibility returned is the
	 * shared state bound at that moment.
	 */
	private static int tick(AbsListView list, int pos, int tickId) {
		return list.getAdapter().getView(pos, null, list).findViewById(tickId).getVisibility();
	}

	/**
	 * The tests use containers "1", "2" and "3" for shared images, music and videos, as the share
	 * calls below show.
	 */
	private static int children(String container) throws Exception {
		return SkyDMSStore.getInstance().getContainer(container, false, false, false, false).getChildCount();
	}

	@Test
	public void localPagesListTheRootFolderNewestFirstAndTickSharedRows() throws Exception {
		start();
		SharePreferencesUtil prefs = new SharePreferencesUtil(RuntimeEnvironment.getApplication());
		// The roots are stored before startMain, so each page loads from them when first shown.
		prefs.putString("KEY_IMG_ROOT", file("pics").getPath());
		prefs.putString("KEY_ADO_ROOT", file("music").getPath());
		prefs.putString("KEY_VDO_ROOT", file("videos").getPath());
		SkyDMSStore store = SkyDMSStore.getInstance();
		// Inserting resources for beach.png and song.wav before start marks both as shared, so
		// their rows are expected to show ticks.
		store.insert(new Res(new MimeType("image", "png"), 1L, "?id=t1"), "t1", "x1", file("pics/beach.png").getPath());
		store.insert(new Res(new MimeType("audio", "x-wav"), 1L, "?id=t2"), "t2", "x2", file("music/song.wav").getPath());
		main = host.startMain();

		AbsListView grid = AppHost.page(main, 0, R.id.picgrid);
		// Only files under pics are listed, newest first: sunset comes before beach.
		assertEquals(2, grid.getCount());
		assertEquals("sunset", column(grid, 0, "title"));
		assertEquals("beach", column(grid, 1, "title"));
		// sunset was not shared, so its tick is INVISIBLE, while the pre-shared beach shows one.
		assertEquals(View.INVISIBLE, tick(grid, 0, R.id.i_tickimage));
		assertEquals(View.VISIBLE, tick(grid, 1, R.id.i_tickimage));
		// beach.png (58x47) shows its own decoded thumbnail, not the 48x48 loading image.
		ImageView cell = grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageview);
		// The thumbnail decodes in the background, so the test polls until the drawable holds the
		// 58-pixel-wide bitmap rather than the 48x48 placeholder.
		AppHost.waitFor("the thumbnail", () -> ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 58, 10);
		assertEquals(47, ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());

		AbsListView music = AppHost.page(main, 1, R.id.musiclist);
		assertEquals(1, music.getCount());
		assertEquals(file("music/song.wav").getPath(), column(music, 0, "_data"));
		assertEquals(View.VISIBLE, tick(music, 0, R.id.a_tickimage));
		TextView artist = music.getAdapter().getView(0, null, music).findViewById(R.id.musicartist);
		// song.wav carries no artist, so the row shows MediaStore.UNKNOWN_STRING.
		assertEquals(MediaStore.UNKNOWN_STRING, artist.getText().toString());

		AbsListView video = AppHost.page(main, 2, R.id.videolist);
		assertEquals(1, video.getCount());
		assertEquals("clip", column(video, 0, "title"));
		// clip was never inserted into the store, so it shows no tick.
		assertEquals(View.INVISIBLE, tick(video, 0, R.id.v_tickimage));
	}

	@Test
	public void tapSharesALocalItemAndASecondTapUnsharesIt() throws Exception {
		start();
		main = host.startMain();
		share(AppHost.page(main, 0, R.id.picgrid), "1", R.id.i_tickimage, null);
		share(AppHost.page(main, 1, R.id.musiclist), "2", R.id.a_tickimage, "00:00:03");
		share(AppHost.page(main, 2, R.id.videolist), "3", R.id.v_tickimage, null);
	}

	/** duration: the shared resource's, as DIDL writes it (null where MediaStore knows none). */
	private void share(AbsListView list, String container, int tickId, String duration) throws Exception {
		SkyDMSStore store = SkyDMSStore.getInstance();
		String path = column(list, 0, "_data");
		String title = column(list, 0, "title");
		int before = children(container);
		// The same row view goes to both clicks, so the tick changes are seen on the view the
		// listener updates.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);

		assertEquals(View.VISIBLE, row.findViewById(tickId).getVisibility());
		assertEquals(before + 1, children(container));
		// Follows the path to its resource id and then to the owning item, and finds that item
		// among the container's items.
		String resId = store.getResId(path);
		String itemId = store.getResOwnerId(resId);
		Item item = store.getItems(container, true, null).stream().filter(i -> i.getId().equals(itemId)).findFirst().get();
		assertEquals(title, item.getTitle());
		// A shared item's resource points at /s on port 8888, while a push to a renderer uses /r.
		assertTrue(item.getResources().get(0).getValue().endsWith(":8888/s?id=" + resId));
		assertEquals(duration, item.getResources().get(0).getDuration());

		list.performItemClick(row, 0, 0);
		assertEquals(View.INVISIBLE, row.findViewById(tickId).getVisibility());
		assertEquals(before, children(container));
		// Unsharing removes both records, so neither the path's resource nor the item's parent can
		// be found any more.
		assertNull(store.getResId(path));
		assertNull(store.getItemPid(itemId));
	}

	@Test
	public void rootFolderButtonsPickAFolderReloadThatPageAndClearItsShares() throws Exception {
		start();
		main = host.startMain();
		SkyDMSStore store = SkyDMSStore.getInstance();
		AbsListView grid = AppHost.page(main, 0, R.id.picgrid);
		// With no image root stored, all three images are listed, including the one under "other".
		assertEquals(3, grid.getCount());
		for (int i = 0; i < 3; i++) {
			// Shares every image and one song, so the test can see which shares a root change
			// clears.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
		}
		AbsListView music = AppHost.page(main, 1, R.id.musiclist);
		music.performItemClick(music.getAdapter().getView(0, null, music), 0, 0);
		// Saved so the test can confirm the music share survives a change to the image root.
		String songPath = column(music, 0, "_data");

		// The image button goes last: Robolectric matches a result to the last request of equal intents.
		int[] buttons = { R.id.videobutton, R.id.musicbutton, R.id.picturebutton };
		String[] keys = { "KEY_VDO_ROOT", "KEY_ADO_ROOT", "KEY_IMG_ROOT" };
		IntentForResult images = null;
		// Each button opens the picker for result with its own key. The request codes run 3, 2 and
		// 1 in click order, so video gets 3 and pictures gets 1.
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			images = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(FileExplorerActivity.class.getName(), images.intent.getComponent().getClassName());
			assertEquals(keys[i], images.intent.getStringExtra("filedir"));
			assertEquals(3 - i, images.requestCode);
		}

		// The picker runs on the picture button's intent and stores pics under KEY_IMG_ROOT.
		FileExplorerActivity ex = Robolectric.buildActivity(FileExplorerActivity.class, images.intent).setup().get();
		FileExplorerActivityTest.walk(ex, folder.getRoot());
		assertEquals(Activity.RESULT_OK, FileExplorerActivityTest.pick(ex, "pics"));
		// The picker and main are not linked in Robolectric, so the result is delivered by hand
		// and matched to the request by its intent.
		shadowOf(main).receiveResult(images.intent, Activity.RESULT_OK, null);

		grid = AppHost.page(main, 0, R.id.picgrid);
		assertEquals(2, grid.getCount());
		assertEquals("sunset", column(grid, 0, "title"));
		// Changing the image root clears every image share: the store returns no items for "1" and
		// counts zero children.
		assertNull(store.getItems("1", false, null));
		assertEquals(0, children("1"));
		// The music share is untouched, since only the image root changed.
		assertNotNull(store.getResId(songPath));
		// The rows shared under the old root show no tick, and one tap shares a row again.
		assertEquals(View.INVISIBLE, tick(grid, 0, R.id.i_tickimage));
		assertEquals(View.INVISIBLE, tick(grid, 1, R.id.i_tickimage));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(1, children("1"));
	}

	private void key(int code) {
		// Only onKeyDown is sent, since the tests never send the matching key-up.
		main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static void later(int millis) {
		// Advances the main looper's clock, so delayed messages that fall due within millis are
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void menuTogglesTheBottomBarAndBackClosesItOrAsksToExit() throws Exception {
		start();
		main = host.startMain();
		View bar = main.findViewById(R.id.bottommenu);
		// The bar starts shown, so the first press hides it.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, bar.getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		later(2000);
		// Two more presses hide the bar and show it again, and that restarts the hide timer.
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, bar.getVisibility());
		later(2500);
		assertEquals(View.VISIBLE, bar.getVisibility()); // the first timer was dropped
		// 3100 ms after the last press the bar is INVISIBLE, while at 2500 ms it was still shown,
		// so the hide delay lies between those two values.
		later(600);
		assertEquals(View.INVISIBLE, bar.getVisibility());

		key(KeyEvent.KEYCODE_MENU);
		// With the bar shown, back only hides it and opens no dialog.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, bar.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With the bar already hidden, back opens the exit dialog instead.
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("退出", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running what the button click posted lets the activity finish before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitBeforeTheServiceConnectsClosesTheScreen() throws Exception {
		start();
		// The binding is refused, so the UPnP side never connects and no local page gets its adapter.
		Application app = RuntimeEnvironment.getApplication();
		// bindService for MainService now fails, so the service connection never arrives.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, MainService.class));
		ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ReflectionHelpers.getField(early.get(), "pictureAdapter"));
		// The activity is taken through pause, stop and destroy with its adapters still null, and
		// the test passes as long as none of these calls throws.
		early.pause().stop().destroy();
	}

	@Test
	public void connectivityChangeReadsTheLocalAddressAgain() throws Exception {
		start();
		main = host.startMain();
		// addr is filled in asynchronously after start, so the test waits for it before building a
		// push list.
		AppHost.waitFor("the local address", () -> ReflectionHelpers.getField(main, "addr") != null, 10);
		assertTrue(firstPushUri().startsWith("http://" + ReflectionHelpers.getField(main, "addr") + ":8888/r?id="));
		WifiInfo info = ShadowWifiInfo.newInstance();
		ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
				ClassParameter.from(InetAddress.class, InetAddress.getByName("10.211.0.77")));
		shadowOf(main.getSystemService(WifiManager.class)).setConnectionInfo(info);
		// The connectivity broadcast makes the activity read its address again, which shows up as
		// a log line under its tag.
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitFor("the new address", () -> ShadowLog.getLogsForTag("SONG_TAG_MainActivity").stream()
				.anyMatch(l -> l.msg.equals("local addr = 10.211.0.77")), 10);
		// Runs any work the update posted to the main thread before the push list is rebuilt.
		shadowOf(Looper.getMainLooper()).idle();
		// A push built now carries the new address, not the one the first list was built with.
		assertTrue(firstPushUri().startsWith("http://10.211.0.77:8888/r?id="));
	}

	/** The first URL of the image list that a push to a renderer sends. */
	private String firstPushUri() {
		// The method returns an array of lists, where element 0 holds the URIs; the first entry is
		// enough to check the host part.
		ArrayList<?>[] lists = ReflectionHelpers.callInstanceMethod(main, "getImageUriAndMetaDataList");
		return (String) lists[0].get(0);
	}
}
