/*
 * Serves files over HTTP for the app's media server. handle reads the path and the id and type
 * query parameters, then resolves them to a local path and a mime type, either through the shared
 * store or through the MediaStore content provider. It streams the result as a fixed-length
 * response. Each lookup returns a two-element array of path then mime, or null. handle turns null,
 * a null path, or a path that is not a regular file into the plain-text 404.
 */
package com.obbetia.dcling.mediaserver.httpserver;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.teleal.cling.support.model.Res;

/**
 * Answers the two URL forms the app hands out:
 * <ul>
 * <li>/s?id=&lt;resource string_id&gt;: a file shared through SkyDMSStore, with its stored mime type;</li>
 * <li>/r?id=&lt;MediaStore _ID&gt;&amp;type=image|audio|video: a local MediaStore file, pushed to a
 * renderer.</li>
 * </ul>
 * Anything else, an unknown id or a missing file answers 404.
 */
public class DlanRequestHandler {

	private static final String SONG_TAG = "SONG_DlanRequestHandler";

	private Context context;

	public DlanRequestHandler(Context context) {
		this.context = context;
	}

	public Response handle(IHTTPSession session) {
		String uri = session.getUri();
		Map<String, String> parms = session.getParms();
		String id = parms.get("id");
		Log.i(SONG_TAG, "request " + uri + "?" + session.getQueryParameterString());

		String[] fileAndMime = null;
		// Without an id, or on a path other than /s and /r, fileAndMime stays null and the request
		// ends in the 404.
		if (id != null) {
			if ("/s".equals(uri)) {
				fileAndMime = findSharedFile(id);
			} else if ("/r".equals(uri)) {
				fileAndMime = findMediaStoreFile(id, parms.get("type"));
			}
		}
		if (fileAndMime == null || fileAndMime[0] == null) {
			return notFound();
		}

		File file = new File(fileAndMime[0]);
		// isFile is false both for a missing path and for a directory, so a row or resource
		// pointing at either is answered as not found.
		if (!file.isFile()) {
			return notFound();
		}
		// A null mime, as when no stored resource matches the id, falls back to a generic binary
		// type.
		String mime = fileAndMime[1] == null ? "application/octet-stream" : fileAndMime[1];
		try {
			return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
		} catch (IOException e) {
			Log.e(SONG_TAG, "can not open " + file + ": " + e.getMessage());
			return notFound();
		}
	}

	/**
	 * The local file of a shared resource and the mime type stored with it, or null.
	 */
	private String[] findSharedFile(String id) {
		try {
			SkyDMSStore store = SkyDMSStore.getInstance();
			String file = store.getResFileById(id);
			if (file == null) {
				return null;
			}
			String mime = null;
			ArrayList<Res> ress = store.getRess(store.getResOwnerId(id));
			if (ress != null) {
				for (Res res : ress) {
					// The value of a resource is the URL handed out, so the one served under this
					// id is the one ending in ?id= and the id; for id r-beach, a value ending in
					// ?id=r-beach matches.
					if (res.getValue() != null && res.getValue().endsWith("?id=" + id)) {
						mime = res.getProtocolInfo().getContentFormatMimeType().toString();
						break;
					}
				}
			}
			return new String[] { file, mime };
		} catch (Exception e) {
			Log.e(SONG_TAG, "store lookup failed for " + id + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * The _data file and mime_type of a MediaStore row, or null.
	 */
	private String[] findMediaStoreFile(String id, String type) {
		Uri table;
		if ("image".equals(type)) {
			table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if ("audio".equals(type)) {
			table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else if ("video".equals(type)) {
			table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			// Only the three type values pick a table; a missing or other type makes /r answer
			// 404.
			return null;
		}
		String[] projection = { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE };
		// The id goes in as a selection argument rather than being joined into the query, and only
		// the path and mime columns are read, as indexes 0 and 1.
		Cursor cursor = context.getContentResolver().query(table, projection,
				MediaStore.MediaColumns._ID + " = ?", new String[] { id }, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new String[] { cursor.getString(0), cursor.getString(1) };
		} finally {
			cursor.close();
		}
	}

	private Response notFound() {
		return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
	}
}
