/*
 * Host stand-in: stands in for Android's media provider (the "media" authority behind
 * android.provider.MediaStore), which Robolectric does not have. It indexes a folder of real
 * files into SQLite tables and answers the app's MediaStore queries with real SQL.
 *
 * Use: MediaStoreProvider.setRoot(folder), then register it for the "media" authority, e.g.
 * Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY). The folder
 * is scanned (recursively) once, in onCreate.
 */
package standin.mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

	private static final String[] TABLES = { "images", "audio", "video" };
	private static final int IMAGES = 0, AUDIO = 1, VIDEO = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			// content://media/<volume>/images/media[/<_id>], and the same for audio and video
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media", i);
			MATCHER.addURI(MediaStore.AUTHORITY, "*/" + TABLES[i] + "/media/#", TABLES.length + i);
		}
	}

	private static File root;

	private SQLiteDatabase db;
	private long nextId = 1;

	/**
	 * The folder whose files become the media rows; set it before the provider is created.
	 */
	public static void setRoot(File folder) {
		root = folder;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT,"
					+ " mime_type TEXT, _size INTEGER, date_added INTEGER, duration INTEGER, resolution TEXT, artist TEXT)");
		}
		if (root != null) {
			scan(root);
		}
		return true;
	}

	private void scan(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else {
				add(file);
			}
		}
	}

	private void add(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return;
		}
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		int table;
		String mime;
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			table = IMAGES;
			mime = "image/jpeg";
		} else if (ext.equals("png") || ext.equals("gif")) {
			table = IMAGES;
			mime = "image/" + ext;
		} else if (ext.equals("mp3")) {
			table = AUDIO;
			mime = "audio/mpeg";
		} else if (ext.equals("wav")) {
			table = AUDIO;
			mime = "audio/x-wav";
		} else if (ext.equals("ogg")) {
			table = AUDIO;
			mime = "audio/ogg";
		} else if (ext.equals("m4a")) {
			table = AUDIO;
			mime = "audio/mp4";
		} else if (ext.equals("flac")) {
			table = AUDIO;
			mime = "audio/flac";
		} else if (ext.equals("mp4")) {
			table = VIDEO;
			mime = "video/mp4";
		} else if (ext.equals("3gp")) {
			table = VIDEO;
			mime = "video/3gpp";
		} else if (ext.equals("mkv")) {
			table = VIDEO;
			mime = "video/x-matroska";
		} else if (ext.equals("avi")) {
			table = VIDEO;
			mime = "video/avi";
		} else if (ext.equals("webm")) {
			table = VIDEO;
			mime = "video/webm";
		} else {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("_id", nextId++);
		values.put("title", name.substring(0, dot));
		values.put("_data", file.getAbsolutePath());
		values.put("mime_type", mime);
		values.put("_size", file.length());
		values.put("date_added", file.lastModified() / 1000);
		values.put("duration", ext.equals("wav") ? wavDuration(file) : null);
		values.putNull("resolution");
		// No tags are read: every row has Android's value for a file without an artist tag.
		values.put("artist", MediaStore.UNKNOWN_STRING);
		db.insert(TABLES[table], null, values);
	}

	/**
	 * Milliseconds of PCM data in a RIFF/WAVE file, from its fmt byte rate and data chunk size; null
	 * when the header does not tell.
	 */
	private static Long wavDuration(File file) {
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			byte[] head = new byte[12];
			in.readFully(head);
			if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
				return null;
			}
			long byteRate = 0;
			byte[] chunk = new byte[8];
			while (in.getFilePointer() + 8 <= in.length()) {
				in.readFully(chunk);
				String id = new String(chunk, 0, 4, "US-ASCII");
				long size = littleEndian(chunk, 4);
				long body = in.getFilePointer();
				if (id.equals("fmt ") && size >= 16) {
					byte[] fmt = new byte[16];
					in.readFully(fmt);
					byteRate = littleEndian(fmt, 8);
				} else if (id.equals("data")) {
					return byteRate > 0 ? size * 1000 / byteRate : null;
				}
				in.seek(body + size + (size & 1));
			}
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static long littleEndian(byte[] b, int off) {
		return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = MATCHER.match(uri);
		if (match < 0) {
			return null;
		}
		if (match >= TABLES.length) {
			String byId = "_id = " + Long.parseLong(uri.getLastPathSegment());
			selection = selection == null ? byId : "(" + selection + ") AND " + byId;
		}
		return db.query(TABLES[match % TABLES.length], projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * What ContentResolver.loadThumbnail (behind MediaStore's Thumbnails.getThumbnail) opens: an
	 * image row answers with its own file, which the start decodes in Robolectric's NATIVE graphics
	 * mode (with --add-opens java.base/java.io=ALL-UNNAMED). A video row has no frame to give, so
	 * video cells keep their loading image.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		int match = MATCHER.match(uri);
		File file = rowFile(uri);
		if (file == null || match % TABLES.length != IMAGES) {
			throw new FileNotFoundException("no thumbnail for " + uri);
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
				AssetFileDescriptor.UNKNOWN_LENGTH);
	}

	/**
	 * The _data file of the row that a .../media/<_id> uri names, or null.
	 */
	private File rowFile(Uri uri) {
		int match = MATCHER.match(uri);
		if (match < TABLES.length) {
			return null;
		}
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			return c.moveToFirst() ? new File(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
