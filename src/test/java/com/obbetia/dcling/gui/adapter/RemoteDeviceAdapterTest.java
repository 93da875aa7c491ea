package com.obbetia.dcling.gui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.DataSetObserver;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.model.meta.RemoteDevice;

/** The device list's insert/add/remove rules, which the server page and renderer picker rest on. */
@RunWith(RobolectricTestRunner.class)
public class RemoteDeviceAdapterTest {

	/** A device as an SSDP announcement describes it (no descriptor fetched). */
	private static RemoteDevice device(String udn) throws Exception {
		return new RemoteDevice(new org.jupnp.model.meta.RemoteDevice(
				new RemoteDeviceIdentity(new UDN(udn), 1800, new URL("http://10.211.0.2:1/" + udn), null, null)));
	}

	private static String order(RemoteDeviceAdapter a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			s.append(((RemoteDevice) a.getItem(i)).getIdentity().getUdn().getIdentifierString());
		}
		return s.toString();
	}

	@Test
	public void insertAddAndRemoveKeepOneEntryPerDeviceAtTheGivenIndex() throws Exception {
		RemoteDeviceAdapter a = new RemoteDeviceAdapter(RuntimeEnvironment.getApplication());
		int[] changes = { 0 };
		a.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		a.add(device("a"));
		a.add(device("b"));
		a.add(device("a"));
		a.add((RemoteDevice) null);
		assertEquals("ab", order(a));
		assertEquals(2, changes[0]);

		a.insert(device("c"), 1);
		assertEquals("acb", order(a));
		a.insert(device("a"), 2); // the index counts after the old entry is gone
		assertEquals("cba", order(a));
		a.insert(device("d"), -1);
		a.insert(null, 0);
		assertEquals("cba", order(a));

		int at = a.remove(device("b")); // the refresh MainActivity does: remove, insert at the old index
		a.insert(device("b"), at);
		assertEquals("cba", order(a));
		assertEquals(1, a.remove(device("b")));
		assertEquals(-1, a.remove(device("b")));
		assertEquals("ca", order(a));
		assertEquals(1, a.indexOf(device("a")));
		assertEquals(-1, a.indexOf(device("b")));
		assertFalse(a.contains(null));
		assertNull(a.getItem(2));
		assertNull(a.getItem(-1));
		a.add(new ArrayList<>(List.of(device("a"), device("e")))); // a listed device is replaced in place
		assertEquals("cae", order(a));
	}
}
