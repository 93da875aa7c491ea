/*
 * Tests the singleton store directly. It checks that container child counts follow inserts and
 * deletes, that deleting a container removes its subtree and resources, that resources get a full
 * URL from the Wi-Fi address, and what null or empty arguments return. setUp gives the shadow
 * Wi-Fi manager a known address before initializing the store, because the expected resource URLs
 * carry that address. Both tests use the one instance returned by getInstance.
 */
package com.obbetia.dcling.mediaserver.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.container.MusicGenre;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.common.util.MimeType;

/** The store's rules: child counts, cascaded deletes, resource URLs, empty inputs. */
@RunWith(RobolectricTestRunner.class)
public class SkyDMSStoreTest {
	private SkyDMSStore s;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The address is set by reflection on the shadow WifiInfo; the resource URLs checked later
		// contain it.
		WifiInfo info = ShadowWifiInfo.newInstance();
		ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
				ClassParameter.from(InetAddress.class, InetAddress.getByName("10.211.0.42")));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		s = SkyDMSStore.getInstance();
		s.initialize(app);
	}

	private int count(String id) {
		// Fetches only the container's own row, with all four flags false, to read its stored
		// child count.
		return s.getContainer(id, false, false, false, false).getChildCount();
	}

	private static Res res(String id) {
		// The value holds only the query part; the second test shows the full URL that is read
		// back.
		return new Res(new MimeType("audio", "x-wav"), 16L, "?id=" + id);
	}

	@Test
	public void childCountsFollowInsertsDeletesAndCascades() {
		// Builds a three-level tree, r above c above cc, with items under c and cc; only i1 and i3
		// get resources.
		s.insert(new MusicGenre("r", "-1", "root", "me", 0));
		s.insert(new MusicGenre("c", "r", "c", "me", 0));
		s.insert(new MusicGenre("cc", "c", "cc", "me", 0));
		s.insert(new AudioItem("i1", "c", "one", "me"));
		s.insert(new AudioItem("i2", "c", "two", "me"));
		s.insert(new AudioItem("i3", "cc", "three", "me"));
		s.insert(res("res1"), "res1", "i1", "/m/1.wav");
		s.insert(res("res3"), "res3", "i3", "/m/3.wav");
		// Counts include both containers and items: c holds cc plus i1 and i2, giving 3.
		assertEquals(1, count("r"));
		assertEquals(3, count("c"));
		assertEquals(1, count("cc"));

		// Deleting an unknown id changes nothing.
		s.deleteItemById("nope");
		assertEquals(3, count("c"));
		// Deleting by resource id also drops the owning item, so c falls to 2 and i1 no longer has
		// a parent.
		s.deleteItemByChildRes("res1");
		assertEquals(2, count("c"));
		assertNull(s.getItemPid("i1"));
		assertNull(s.getResFileById("res1"));

		// Deleting c cascades: cc, their items and i3's resource all go, and r's count falls to 0.
		s.deleteContainerById("c");
		assertEquals(0, count("r"));
		assertNull(s.getContainer("c", false, false, false, false));
		assertNull(s.getContainer("cc", false, false, false, false));
		assertNull(s.getItems("c", false, null));
		assertNull(s.getItems("cc", false, null));
		assertNull(s.getResFileById("res3"));
		// Deleting the items of a container that has none left leaves its count at 0.
		s.deleteItemsByPid("r");
		assertEquals(0, count("r"));
	}

	@Test
	public void ressCarryTheServerUrlAndEmptyInputsGiveNothing() throws Exception {
		s.insert(new AudioItem("i", "-1", "song", "me"));
		s.insert(res("r9"), "r9", "i", "/m/9.wav");
		Res r = s.getRess("i").get(0);
		// The stored ?id=r9 becomes a full URL using the address from setUp and port 8888.
		assertEquals("http://10.211.0.42:8888/s?id=r9", r.getValue());
		assertEquals("audio/x-wav", r.getProtocolInfo().getContentFormatMimeType().toString());
		assertEquals(16L, (long) r.getSize());
		Item item = s.getItems("-1", true, null).get(0);
		assertEquals("http://10.211.0.42:8888/s?id=r9", item.getResources().get(0).getValue());

		// Null objects are rejected with -1 instead of an exception.
		assertEquals(-1, s.insert((Container) null));
		assertEquals(-1, s.insert((Item) null));
		assertEquals(-1, s.insert(null, "x", "i", "/m/x.wav"));
		// Null and empty ids behave alike: lookups return null, and deletes complete without
		// throwing.
		for (String none : new String[] { null, "" }) {
			assertNull(s.getContainer(none, true, true, true, true));
			assertNull(s.getRess(none));
			assertNull(s.getResId(none));
			assertNull(s.getResFileById(none));
			s.deleteItemById(none);
			s.deleteContainerById(none);
			s.deleteItemsByPid(none);
			s.deleteResById(none);
			s.deleteResByLocalFile(none);
		}
		assertNull(s.getRess("none"));
		assertNull(s.getItems("none", true, null));
		assertEquals("r9", s.getResId("/m/9.wav"));
		s.close(); // a closed store opens again on the next initialize
		s.initialize(RuntimeEnvironment.getApplication());
		s.insert(res("r8"), "r8", "i", "/m/8.wav");
		assertEquals("r8", s.getResId("/m/8.wav"));
		// initialize needs a context, and null must throw.
		try {
			s.initialize(null);
			fail("initialize(null) must refuse");
		} catch (Exception expected) {
		}
	}
}
