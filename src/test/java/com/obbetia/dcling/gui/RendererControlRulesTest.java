/*
 * Exercises three rules of RendererControlActivity against a renderer on the local network: how
 * time strings are formatted, how the volume buttons behave at their limits, and the toast shown
 * when Next or Previous is unavailable. formatTimeString is called by reflection on a bare
 * activity, with no network involved. The volume test starts the app host and the renderer and
 * waits for discovery. openAtVolume then sets the volume from outside and opens a fresh screen,
 * and pressVolume clears the log, clicks, and waits for the controller's log lines. The fields
 * host, tv and control are shared by these helpers and are handed together to tearDown.
 */
package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

import standin.renderer.RendererStandIn;

/** Rules of RendererControlActivity: time strings, volume bounds, the next/previous fallback. */
@RunWith(RobolectricTestRunner.class)
public class RendererControlRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Created only by the volume test; in the time-string test it stays null when tearDown passes
	 * it on.
	 */
	private AppHost host;
	private RendererStandIn tv;
	/**
	 * The open screen's controller. openAtVolume destroys the previous one before replacing it, so
	 * at most one screen from this test is live.
	 */
	private ActivityController<RendererControlActivity> control;

	@After
	public void tearDown() {
		PushToRendererTest.stop(control, host, tv);
	}

	/**
	 * Each call builds a throwaway activity that is never set up, and reaches formatTimeString
	 * through reflection.
	 */
	private static String format(String time) {
		return ReflectionHelpers.callInstanceMethod(new RendererControlActivity(), "formatTimeString",
				ClassParameter.from(String.class, time));
	}

	@Test
	public void timeStringsArePaddedToThreeFieldsAndAnythingElseIsZero() {
		// A bare seconds value gets two zero fields in front and loses its fraction, so 12.3
		// becomes 00:00:12. A two-field value gets one leading field, and the existing fields are
		// not re-padded.
		assertEquals("00:00:12", format("12.3"));
		assertEquals("00:1:02", format("1:02.5"));
		assertEquals("0:01:00", format("0:01:00.000"));
		// Null and text that is not a time both give all zeros.
		assertEquals("00:00:00", format(null));
		assertEquals("00:00:00", format("NOT_IMPLEMENTED"));
	}

	/** Sets the renderer's volume from outside the screen, then opens a screen that reads it. */
	private RendererControlActivity openAtVolume(int volume) {
		// Closing the earlier screen first leaves one controller reading the renderer, so the log
		// lines awaited below come from the new screen.
		if (control != null) {
			control.pause().stop().destroy();
		}
		// The volume is set by a separate action rather than through the screen, so the screen can
		// only learn it by reading the renderer.
		OutsideVolume set = new OutsideVolume(volume);
		RendererControlActivityTest.execute(host, set);
		// Waiting until the renderer holds the value ensures the new screen reads the value just
		// set, not the old one.
		AppHost.waitFor("renderer volume " + volume, () -> tv.getVolume() == volume, 30);
		// Clearing the log here means the getVolume line awaited next can only come from the
		// screen opened below.
		ShadowLog.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RendererControlActivity.class);
		intent.putExtra(RendererControlActivity.RENDERER_DEVICE_ID, tv.getUdn().getIdentifierString());
		control = Robolectric.buildActivity(RendererControlActivity.class, intent).setup();
		RendererControlActivity activity = control.get();
		// Both the volume read and the transport actions must have arrived, because the clicks
		// made afterwards rely on what the renderer reported.
		AppHost.waitFor("volume and actions read", () -> logged("getVolume received")
				&& RendererControlActivityTest.controller(activity).getCurrentTransportActions() != null, 30);
		// Confirms the controller holds the value set from outside before any button is pressed.
		assertEquals(volume, RendererControlActivityTest.controller(activity).getCurrentVolume());
		return activity;
	}

	/**
	 * A SetVolume callback with an empty failure handler; the wait on tv.getVolume decides whether
	 * the call worked.
	 */
	private class OutsideVolume extends SetVolume {
		OutsideVolume(int volume) {
			super(RendererControlActivityTest.service(host, tv, "RenderingControl"), volume);
		}

		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		}
	}

	/**
	 * Matches by prefix within the controller's log tag only, so lines with extra text after the
	 * message still count.
	 */
	private static boolean logged(String message) {
		return ShadowLog.getLogsForTag("SONG_RendererController").stream().anyMatch(l -> l.msg.startsWith(message));
	}

	/**
	 * Presses a volume button and waits for the renderer's answer, a read-back after success. jUPnP
	 * sends a negative volume as 0 and only logs it, so that log tells an unclamped -1.
	 */
	private void pressVolume(RendererControlActivity activity, int button, int expected) {
		ShadowLog.clear();
		RendererControlActivityTest.click(activity, button);
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Invalid negative integer value")));
		// Either answer ends the wait, so a failed set does not hold the test for the full limit;
		// the next assertion then rejects the failure case.
		AppHost.waitFor("volume answer", () -> logged("getVolume received") || logged("setVolume failure"), 30);
		assertFalse(logged("setVolume failure"));
		// At a bound the button must leave the renderer unchanged: up at 100 stays at 100, and
		// down at 0 stays at 0.
		assertEquals(expected, tv.getVolume());
	}

	@Test
	public void volumeStaysWithinBoundsAndNextPreviousFallBackToAToast() throws Exception {
		host = new AppHost(folder.getRoot());
		tv = new RendererStandIn("Rules TV");
		host.startMain();
		String id = tv.getUdn().getIdentifierString();
		// The screen is opened with this UDN, so the test waits until the app's service lists a
		// renderer that has it.
		AppHost.waitFor("renderer discovered", () -> host.service().getRemoteRenderers() != null && host.service()
				.getRemoteRenderers().stream().anyMatch(d -> d.getIdentity().getUdn().getIdentifierString().equals(id)), 30);

		// No list and no media: the renderer offers neither Next nor Previous.
		RendererControlActivity activity = openAtVolume(100);
		// Each click is checked against the latest toast, so the second assertion sees only the
		// Previous message.
		RendererControlActivityTest.click(activity, R.id.ib_media_next);
		assertEquals("无法下一曲", ShadowToast.getTextOfLatestToast());
		RendererControlActivityTest.click(activity, R.id.ib_media_previous);
		assertEquals("无法上一曲", ShadowToast.getTextOfLatestToast());

		pressVolume(activity, R.id.ib_media_sound_volume_up, 100);
		// A new screen opened at 0 tests the lower bound with the down button.
		pressVolume(openAtVolume(0), R.id.ib_media_sound_volume_down, 0);
	}
}
