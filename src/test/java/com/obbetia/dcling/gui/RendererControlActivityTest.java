package com.obbetia.dcling.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.support.avtransport.callback.Pause;

import standin.renderer.RendererStandIn;

/** The renderer remote drives a renderer pushed from the local audio list (3 s song, 60 s song). */
@RunWith(RobolectricTestRunner.class)
public class RendererControlActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;
	private RendererStandIn tv;
	private ActivityController<RendererControlActivity> control;
	private RendererControlActivity activity;

	@After
	public void tearDown() {
		PushToRendererTest.stop(control, host, tv);
	}

	/** A service of tv as the app's registry holds it, for actions sent outside the remote screen. */
	static RemoteService service(AppHost host, RendererStandIn tv, String type) {
		return host.service().getUpnpService().getRegistry()
				.getRemoteDevice(UDN.valueOf(tv.getUdn().getIdentifierString()), true).findService(new UDAServiceType(type));
	}

	static RendererController controller(RendererControlActivity activity) {
		return ReflectionHelpers.getField(activity, "rendererController");
	}

	static String text(RendererControlActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(RendererControlActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private void await(String what, BooleanSupplier condition) {
		AppHost.waitFor(what, condition, 30);
	}

	private void awaitPlaying(String uri) {
		await("renderer playing " + uri, () -> tv.getTransportState() == TransportState.PLAYING && uri.equals(tv.getCurrentUri()));
		await("state shown", () -> "播放".equals(text(activity, R.id.tv_controllor_state)));
	}

	private static long logged(String message) {
		return ShadowLog.getLogsForTag("SONG_RendererController").stream().filter(l -> l.msg.equals(message)).count();
	}

	private String position() {
		return text(activity, R.id.tv_current_position);
	}

	@Test
	public void remoteDrivesTheRendererAndFollowsItsState() throws Exception {
		File music = new File(folder.getRoot(), "music");
		music.mkdirs();
		File longSong = new File(music, "long.wav");
		AppHost.writeWav(longSong, 8000 * 60);
		longSong.setLastModified(System.currentTimeMillis() - 120000);
		host = new AppHost(folder.getRoot());
		tv = new RendererStandIn("Remote TV");
		MainActivity main = host.startMain();
		PushToRendererTest.awaitRenderer(host, main, tv);
		Intent intent = PushToRendererTest.push(main, AppHost.page(main, 1, R.id.musiclist), 0, tv);
		ArrayList<String> uris = intent.getStringArrayListExtra(RendererControlActivity.URI_LIST);
		assertEquals(2, uris.size());

		// Set URI and play: the newest song, 3 s long; title and duration from its metadata, position polled.
		control = Robolectric.buildActivity(RendererControlActivity.class, intent).setup();
		activity = control.get();
		awaitPlaying(uris.get(0));
		await("title", () -> "song".equals(text(activity, R.id.tv_res_title)));
		assertEquals("00:00:03", text(activity, R.id.tv_duration));
		await("position polled", () -> position().compareTo("00:00:01") >= 0);
		// PLAYING reported again by three transport info replies while the poll runs: still one
		// GetPositionInfo a second (4 in 3.5 s; at most one more for a PLAYING event meanwhile).
		ShadowLog.clear();
		for (int i = 0; i < 3; i++) {
			controller(activity).postGetTransportInfo();
		}
		long end = System.currentTimeMillis() + 30000;
		while (logged("transportStateChange, value = PLAYING") < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		long polls = logged("getPositionInfo");
		assertTrue(polls + " polls", polls >= 4 && polls <= 5);

		click(activity, R.id.ib_media_play);
		await("paused", () -> tv.getTransportState() == TransportState.PAUSED_PLAYBACK);
		await("pause shown", () -> "暂停".equals(text(activity, R.id.tv_controllor_state)));
		click(activity, R.id.ib_media_play);
		awaitPlaying(uris.get(0));

		RendererController ctl = controller(activity);
		assertEquals(50, ctl.getCurrentVolume());
		click(activity, R.id.ib_media_sound_volume_up);
		await("volume 51", () -> tv.getVolume() == 51 && ctl.getCurrentVolume() == 51);
		click(activity, R.id.ib_media_sound_volume_down);
		await("volume 50", () -> tv.getVolume() == 50 && ctl.getCurrentVolume() == 50);

		click(activity, R.id.ib_media_sound_mute);
		await("muted", () -> tv.isMute() && ctl.isMute());
		click(activity, R.id.ib_media_sound_mute);
		await("unmuted", () -> !tv.isMute() && !ctl.isMute());

		// At the list start Previous goes to the renderer, which restarts the song (its position is capped at 3 s).
		await("song at its end", () -> "00:00:03".equals(position()));
		click(activity, R.id.ib_media_previous);
		await("song restarted", () -> position().compareTo("00:00:03") < 0);
		assertEquals(uris.get(0), tv.getCurrentUri());

		// Next takes the own list first: the 60 s song, then a seek to 30 s.
		click(activity, R.id.ib_media_next);
		awaitPlaying(uris.get(1));
		await("next title", () -> "long".equals(text(activity, R.id.tv_res_title)));
		await("next duration", () -> "00:01:00".equals(text(activity, R.id.tv_duration)));
		SeekBar seek = activity.findViewById(R.id.sb_control_seek);
		seek.setProgress(30);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		await("position after the seek", () -> position().compareTo("00:00:31") >= 0);

		// At the list end Next is the renderer's own, offered while playing; this renderer then stops.
		click(activity, R.id.ib_media_next);
		await("stopped", () -> tv.getTransportState() == TransportState.STOPPED);
		await("stop shown", () -> "停止".equals(text(activity, R.id.tv_controllor_state)));
		assertEquals(uris.get(1), tv.getCurrentUri());

		click(activity, R.id.ib_media_previous);
		awaitPlaying(uris.get(0));

		// A pause sent by another control point reaches the screen through LastChange.
		execute(host, new Pause(service(host, tv, "AVTransport")) {
			@Override
			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
			}
		});
		await("pause from elsewhere shown", () -> "暂停".equals(text(activity, R.id.tv_controllor_state)));
		ctl.postGetTransportInfo();
		ctl.postGetDeviceCapabilities();
		await("transport info and capabilities", () -> ctl.getCurrentCapabilities() != null
				&& ctl.getCurrentTransportInfo() != null
				&& "PAUSED_PLAYBACK".equals(ctl.getCurrentTransportInfo().getCurrentTransportState().name()));

		click(activity, R.id.ib_media_stop);
		assertTrue(activity.isFinishing());
		await("stopped by the remote", () -> tv.getTransportState() == TransportState.STOPPED);
	}

	/** Sends a callback through the app's control point, outside the remote screen. */
	static void execute(AppHost host, ActionCallback callback) {
		host.service().getUpnpService().getControlPoint().execute(callback);
	}
}
