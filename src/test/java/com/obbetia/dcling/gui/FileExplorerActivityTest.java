/*
 * Drives the folder picker the way a user would, under Robolectric. open builds the activity with
 * the preference key it writes to. walk taps from the filesystem root down each path segment,
 * names reads the listed entries, and pick long-presses a row and returns the result code. The
 * single test builds a temporary tree with an empty folder, a folder holding only a file, and a
 * plain file. It checks that only folders are listed, that an empty folder toasts and is not
 * entered, and that back goes up a level. It also checks that a pick stores the canonical path,
 * that re-picking the stored folder cancels, and that the root menu item stores "/" once and
 * cancels the second time.
 */
package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.obbetia.dcling.R;
import com.obbetia.dcling.util.SharePreferencesUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The folder picker's rules: directories only, enter, empty folder toast, back, re-pick, reset. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {
	/**
	 * A fresh directory is made before the test and removed after it, so the tree the test builds
	 * never carries over between runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The "filedir" extra names the preference key the picker writes on a pick; the test reads
	 * that same key back through SharePreferencesUtil to see what was stored.
	 */
	static FileExplorerActivity open(String key) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class).putExtra("filedir", key);
		return Robolectric.buildActivity(FileExplorerActivity.class, i).setup().get();
	}

	/**
	 * The list items are maps, and each row's display name sits under "filename"; the order is the
	 * adapter's own, which is why the test sorts before comparing.
	 */
	static List<String> names(FileExplorerActivity ex) {
		ListView lv = ex.findViewById(R.id.sdlv);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			names.add((String) ((Map<?, ?>) lv.getItemAtPosition(i)).get("filename"));
		}
		return names;
	}

	static int position(FileExplorerActivity ex, String name) {
		int i = names(ex).indexOf(name);
		// Failing here, with the current listing in the message, stops a tap on an unlisted name
		// from silently clicking row -1.
		if (i < 0) {
			fail(name + " not listed in " + names(ex));
		}
		return i;
	}

	/**
	 * performItemClick with a null view still reaches the click listener, and the position doubles
	 * as the row id.
	 */
	static void tap(FileExplorerActivity ex, String name) {
		int i = position(ex, name);
		((ListView) ex.findViewById(R.id.sdlv)).performItemClick(null, i, i);
	}

	/** Taps from "/" down into dir, as a user would. */
	static void walk(FileExplorerActivity ex, File dir) throws Exception {
		// Iterating a Path yields its name elements without the root, so /tmp/junit1 gives the
		// taps "tmp" then "junit1"; the canonical form resolves symbolic links, so each element
		// matches a folder name the picker lists.
		for (Path name : dir.getCanonicalFile().toPath()) {
			tap(ex, name.toString());
		}
	}

	/** Long press on a listed folder; returns the result code the picker finishes with. */
	static int pick(FileExplorerActivity ex, String name) {
		ListView lv = ex.findViewById(R.id.sdlv);
		int i = position(ex, name);
		// The listener must report the long press as handled, and the picker must finish at once.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i));
		assertTrue(ex.isFinishing());
		// RESULT_OK means a new folder was stored and RESULT_CANCELED means nothing changed, as
		// the test's assertions below show.
		return shadowOf(ex).getResultCode();
	}

	@Test
	public void browsesFoldersPicksOnceAndResets() throws Exception {
		File root = folder.getRoot();
		new File(root, "empty").mkdirs();
		new File(root, "pics").mkdirs();
		new File(root, "pics/a.png").createNewFile();
		new File(root, "notes.txt").createNewFile();
		SharePreferencesUtil prefs = new SharePreferencesUtil(RuntimeEnvironment.getApplication());

		FileExplorerActivity ex = open("KEY_VDO_ROOT");
		// The title follows the key: KEY_VDO_ROOT gives the video title string.
		assertEquals(ex.getString(R.string.file_explorer_video), ex.getTitle().toString());
		walk(ex, root);
		// notes.txt is missing from the list, because plain files are not shown.
		assertEquals(List.of("empty", "pics"), names(ex).stream().sorted().toList());

		tap(ex, "empty");
		// Tapping the empty folder shows the toast and leaves the same two entries listed, so the
		// picker did not descend.
		assertEquals(ex.getString(R.string.file_explorer_unaccessable), ShadowToast.getTextOfLatestToast());
		assertEquals(2, names(ex).size());
		tap(ex, "pics");
		// pics holds only a.png, a file, so its listing is empty.
		assertTrue(names(ex).isEmpty());
		// Back returns false from onKeyUp yet still moves up one level, where the two folders are
		// listed again.
		assertFalse(ex.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, names(ex).size());

		assertEquals(Activity.RESULT_OK, pick(ex, "pics"));
		// The canonical path is expected, matching what walk navigated.
		String picked = new File(root, "pics").getCanonicalPath();
		assertEquals(picked, prefs.getString("KEY_VDO_ROOT", null));

		ex = open("KEY_VDO_ROOT");
		walk(ex, root);
		// Picking the folder already stored finishes with RESULT_CANCELED, and the stored path
		// stays the same.
		assertEquals(Activity.RESULT_CANCELED, pick(ex, "pics"));
		assertEquals(picked, prefs.getString("KEY_VDO_ROOT", null));

		ex = open("KEY_VDO_ROOT");
		// The root menu item finishes the picker without a long press; the first time it stores
		// "/" and gives RESULT_OK, and with "/" already stored it cancels.
		ex.onOptionsItemSelected(new RoboMenuItem(R.id.rootdir));
		assertEquals(Activity.RESULT_OK, shadowOf(ex).getResultCode());
		assertEquals("/", prefs.getString("KEY_VDO_ROOT", null));
		ex = open("KEY_VDO_ROOT");
		ex.onOptionsItemSelected(new RoboMenuItem(R.id.rootdir));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ex).getResultCode());
	}
}
