/*
 * Sets up the app for the tests the way the start does. The constructor fills a folder with media
 * files and calls Launch.host; startMain opens MainActivity and waits for the service; stop tears
 * both down. The static helpers let real time and the main looper advance together, because the
 * service work runs on real threads while UI callbacks wait on the looper.
 */
package com.obbetia.dcling;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.obbetia.dcling.gui.MainActivity;
import com.obbetia.dcling.service.IService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import start.Launch;

/**
 * The app as the start runs it (Launch.host), over a folder with two images, a WAV song and a video.
 */
public class AppHost {
	public final File media;
	public final ServiceController<?>[] services;
	public ActivityController<MainActivity> main;

	public AppHost(File folder) throws Exception {
		ShadowLog.stream = System.out;
		media = folder;
		new File(media, "pics").mkdirs();
		new File(media, "music").mkdirs();
		new File(media, "videos").mkdirs();
		// The sources are read relative to the working directory, so the tests run from the
		// project root; Files.copy fails if the target already exists, so each host needs a fresh
		// folder.
		Files.copy(new File("res/drawable/f1.png").toPath(), new File(media, "pics/sunset.png").toPath());
		Files.copy(new File("assets/server_icon.png").toPath(), new File(media, "pics/beach.png").toPath());
		new File(media, "pics/beach.png").setLastModified(System.currentTimeMillis() - 60000);
		writeWav(new File(media, "music/song.wav"), 8000 * 3);
		Files.write(new File(media, "videos/clip.mp4").toPath(), new byte[4096]);
		services = Launch.host(media, Launch.namespaceAddress());
	}

	/** Starts MainActivity and waits until the UPnP side is connected and the server is advertised. */
	public MainActivity startMain() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// Launch.host bound MainService first, so service() asks that binder; the wait ends once
		// it reports a non-null server list, and fails after 20 seconds.
		waitFor("local server", () -> service() != null && service().getLocalServers() != null, 20);
		return main.get();
	}

	/** The list on a pager page (0 images, 1 audio, 2 video), after swiping to it. */
	public static AbsListView page(MainActivity main, int page, int id) {
		ViewPager pager = main.findViewById(R.id.viewpager);
		// Rounds the current position down to a multiple of 4 and adds page, which stays near the
		// current place in the endless pager; from 10 it goes to 8 + 1 = 9.
		pager.setCurrentItem(pager.getCurrentItem() / 4 * 4 + page, false);
		shadowOf(Looper.getMainLooper()).idle();
		return main.findViewById(id);
	}

	public IService service() {
		return (IService) ((android.app.Service) services[0].get()).onBind(null);
	}

	/** Lets real time pass while the main looper runs, until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			// fail throws, so the loop leaves either when the condition holds or with an assertion
			// error.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle(50);
		}
	}

	public static void idle(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public void stop() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		// Destroys the services in reverse order of their creation, SkyUpnpService before
		// MainService.
		for (int i = services.length - 1; i >= 0; i--) {
			services[i].destroy();
		}
	}

	public static void writeWav(File file, int samples) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			f.writeBytes("RIFF");
			// RandomAccessFile writes big-endian, so each value is byte-reversed for the
			// little-endian WAV header: mono 16-bit PCM at 8000 Hz, 16000 bytes a second, block
			// size 2. For 8000 * 3 samples, which is three seconds, the data is 48000 zero bytes
			// and the RIFF size is 48036.
			f.writeInt(Integer.reverseBytes(36 + samples * 2));
			f.writeBytes("WAVEfmt ");
			f.writeInt(Integer.reverseBytes(16));
			f.writeShort(Short.reverseBytes((short) 1));
			f.writeShort(Short.reverseBytes((short) 1));
			f.writeInt(Integer.reverseBytes(8000));
			f.writeInt(Integer.reverseBytes(16000));
			f.writeShort(Short.reverseBytes((short) 2));
			f.writeShort(Short.reverseBytes((short) 16));
			f.writeBytes("data");
			f.writeInt(Integer.reverseBytes(samples * 2));
			f.write(new byte[samples * 2]);
		}
	}
}
