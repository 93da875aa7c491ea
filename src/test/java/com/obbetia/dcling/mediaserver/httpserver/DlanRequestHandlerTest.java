/*
 * Drives the app's HTTP server on port 8888 with real requests. The /r path serves a file found in
 * MediaStore by its _ID and a type of image, audio or video. The /s path serves a file registered
 * in the store under a resource id. The tests compare the served bytes and content type with the
 * file on disk. They also check that each unknown id, wrong type, missing parameter, unknown path
 * or deleted file gets a 404.
 */
package com.obbetia.dcling.mediaserver.httpserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obbetia.dcling.AppHost;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.support.model.Res;
import org.teleal.common.util.MimeType;

/** /r serves MediaStore files, and the HTTP server's 404 answers. */
@RunWith(RobolectricTestRunner.class)
public class DlanRequestHandlerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	private File file(String path) {
		return new File(folder.getRoot(), path);
	}

	/** The MediaStore _ID of a file, as the local pages read it. */
	private static String id(Uri table, File file) {
		// Looks the file up by its _data path. The host must already have indexed the file;
		// otherwise the cursor is empty and getString throws.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[] { "_id" },
				"_data = ?", new String[] { file.getPath() }, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private static HttpURLConnection get(String pathAndQuery) throws Exception {
		// Requests go to the loopback address; the connection opens only when the response code or
		// body is first read.
		return (HttpURLConnection) new URL("http://127.0.0.1:8888" + pathAndQuery).openConnection();
	}

	private void assertServes(Uri table, String type, File file, String mime) throws Exception {
		// The type parameter must name the same table the id came from.
		HttpURLConnection c = get("/r?id=" + id(table, file) + "&type=" + type);
		assertEquals(200, c.getResponseCode());
		assertEquals(mime, c.getContentType());
		try (InputStream in = c.getInputStream()) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void servesMediaStoreFilesByIdAndType() throws Exception {
		host = new AppHost(folder.getRoot());
		assertServes(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", file("pics/sunset.png"), "image/png");
		assertServes(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "audio", file("music/song.wav"), "audio/x-wav");
		assertServes(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", file("videos/clip.mp4"), "video/mp4");
	}

	@Test
	public void answers404ForUnknownIdsTypesPathsAndMissingFiles() throws Exception {
		host = new AppHost(folder.getRoot());
		File song = file("music/song.wav");
		String id = id(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		// A resource registered directly in the store and pointing at the song, so /s can be
		// tested without sharing through the UI.
		SkyDMSStore.getInstance().insert(new Res(new MimeType("audio", "x-wav"), song.length(), "?id=gone"), "gone",
				"gone-item", song.getPath());
		assertEquals(200, get("/s?id=gone").getResponseCode());
		assertEquals(200, get("/r?id=" + id + "&type=audio").getResponseCode());

		assertEquals(404, get("/r?id=99999&type=audio").getResponseCode());
		// A valid id is refused when paired with another table's type or an unknown type word, and
		// a request with no id is refused as well.
		assertEquals(404, get("/r?id=" + id + "&type=image").getResponseCode());
		assertEquals(404, get("/r?id=" + id + "&type=music").getResponseCode());
		assertEquals(404, get("/r?type=audio").getResponseCode());
		assertEquals(404, get("/x?id=" + id + "&type=audio").getResponseCode());
		assertEquals(404, get("/s?id=unknown").getResponseCode());
		// Once the file is deleted, both paths still know the id but answer 404 because the file
		// is missing.
		song.delete();
		assertEquals(404, get("/s?id=gone").getResponseCode());
		assertEquals(404, get("/r?id=" + id + "&type=audio").getResponseCode());
	}
}
