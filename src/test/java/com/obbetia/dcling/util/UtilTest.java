/*
 * Checks CommonUtil.millisecondsToString on both sides of the one-hour boundary, and checks that
 * SharePreferencesUtil neither stores nor removes anything for null keys or values.
 */
package com.obbetia.dcling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CommonUtil's time format and SharePreferencesUtil's handling of null keys and values. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void millisecondsShowHoursOnlyFromOneHourUp() {
		// Fractions of a second are dropped: 999 ms gives 0 seconds, and 3599999 ms stays 59:59
		// instead of rounding up.
		assertEquals("00:00", CommonUtil.millisecondsToString(999));
		assertEquals("01:05", CommonUtil.millisecondsToString(65000));
		assertEquals("59:59", CommonUtil.millisecondsToString(3599999));
		assertEquals("01:00:00", CommonUtil.millisecondsToString(3600000));
		assertEquals("01:02:05", CommonUtil.millisecondsToString(3725000));
		assertEquals("10:00:10", CommonUtil.millisecondsToString(36010000));
	}

	@Test
	public void preferencesIgnoreNullKeysAndValues() {
		SharePreferencesUtil p = new SharePreferencesUtil(RuntimeEnvironment.getApplication());
		assertEquals("d", p.getString("KEY_IMG_ROOT", "d"));
		// With a null key, getString returns null rather than the given default.
		assertNull(p.getString(null, "d"));
		p.putString("KEY_IMG_ROOT", null);
		assertFalse(p.contains("KEY_IMG_ROOT"));
		p.putString("KEY_IMG_ROOT", "/a");
		p.putString("KEY_IMG_ROOT", null);
		p.putString(null, "/b");
		// A fresh instance still reads /a, so the value was persisted and the later null value and
		// null key changed nothing.
		assertEquals("/a", new SharePreferencesUtil(RuntimeEnvironment.getApplication()).getString("KEY_IMG_ROOT", "d"));
		assertFalse(p.contains(null));
	}
}
