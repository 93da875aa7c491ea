/*
 * Stores a DIDL-Lite content tree of containers, items and their resources in three SQLite tables
 * (tb_container, tb_item, tb_resource) and rebuilds Cling model objects from them. A single shared
 * instance holds a static database handle, which initialize opens and close releases, so
 * initialize must run before any read or write. Containers and items point to their parent through
 * parent_id, and resources point to their owner through ower_id. Inserting or deleting items and
 * containers adjusts the parent container's child_count through updateContainerChildCount, and
 * container deletes cascade down the subtree before the row itself is removed.
 */
package com.obbetia.dcling.mediaserver.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.dcling.util.CommonUtil;
import com.obbetia.dcling.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.common.util.MimeType;

public class SkyDMSStore {

	/**
	 * Static, so every instance shares one handle; it stays null until initialize opens it and
	 * goes back to null after close.
	 */
	private static SQLiteDatabase db;
	private static SkyDMSStore instance;
	/**
	 * Kept from the latest initialize call and used by getRess to look up the local network
	 * address.
	 */
	private Context context;

	private SkyDMSStore() {
	}

	private static final String SONG_TAG = "SONG_SkyDMSStore";

	/**
	 * Lazily creates the single instance under the class lock; the instance has no open database
	 * until initialize is called.
	 */
	public synchronized static SkyDMSStore getInstance() throws Exception {
		if (instance == null) {
			instance = new SkyDMSStore();
		}
		return instance;
	}

	/**
	 * Records the context on every call but opens the database only when none is open, so repeated
	 * calls reuse the existing handle, and after close the next call opens a fresh one. A null
	 * context throws before anything changes.
	 */
	public synchronized void initialize(Context context) throws Exception {
		if (context == null) {
			throw new Exception("can not find SERVICE_CONTEXT");
		}
		Log.i(SONG_TAG, "getWritableDatabase" + "&db=" + db);
		this.context = context;
		SkyDatabaseOpenHelper mOpenHelper = new SkyDatabaseOpenHelper(context);
		if (db == null) {
			db = mOpenHelper.getWritableDatabase();
		}
	}

	/**
	 * Clearing the static handle after closing lets a later initialize open the database again.
	 */
	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Stores one container row, with child_count defaulted to 0 and clazz to an empty string when
	 * unset, and returns the new row id, or -1 when the container is null or the insert fails.
	 */
	public long insert(Container container) {
		Log.i(SONG_TAG, "insert Container");
		long result = -1;
		if (container == null) {
			return result;
		}
		ContentValues values = new ContentValues();
		values.put("string_id", container.getId());
		values.put("parent_id", container.getParentID());
		values.put("title", container.getTitle());
		values.put("creator", container.getCreator());
		values.put("child_count", container
				.getChildCount() == null ? 0 : container.getChildCount());
		values.put("clazz",
				container.getClazz() == null ? "" : container.getClazz()
						.getValue());

		result = db.insert("tb_container", null, values);
		// Only a successful insert bumps the parent's child_count by one; a parent id with no row
		// in tb_container leaves nothing to update.
		if (result != -1) {
			updateContainerChildCount(container.getParentID(), true, 1);

			Log.v(SONG_TAG, "insert container: \n" + "string id = "
					+ container.getId() + ", " + "pid = "
					+ container.getParentID() + ", " + "title = "
					+ container.getTitle() + ", " + "creator = "
					+ container.getCreator() + ", " + "clazz = "
					+ (container.getClazz() == null ? "" : container.getClazz()
							.getValue()));
		} else {
			Log.e(SONG_TAG, "insert container: \n" + "string id = "
					+ container.getId() + ", " + "pid = "
					+ container.getParentID() + ", " + "title = "
					+ container.getTitle() + ", " + "creator = "
					+ container.getCreator() + ", " + "clazz = "
					+ (container.getClazz() == null ? "" : container.getClazz()
							.getValue()) + " failed");
		}
		return result;
	}

	/**
	 * Stores one item row the same way as a container but without a child count, returning the row
	 * id or -1.
	 */
	public long insert(Item item) {
		Log.i(SONG_TAG, "insert Item");
		long result = -1;
		if (item == null) {
			return result;
		}

		ContentValues values = new ContentValues();
		values.put("string_id", item.getId());
		values.put("parent_id", item.getParentID());
		values.put("title", item.getTitle());
		values.put("creator", item.getCreator());
		values.put("clazz",
				item.getClazz() == null ? "" : item.getClazz().getValue());

		result = db.insert("tb_item", null, values);
		if (result != -1) {
			// The parent container's child_count grows by one so it keeps counting the items and
			// containers stored under it.
			updateContainerChildCount(item.getParentID(), true, 1);

			Log.v(SONG_TAG,
					"insert item: \n" + "string id = " + item.getId() + ", "
							+ "pid = " + item.getParentID() + ", " + "title = "
							+ item.getTitle() + "," + "creator = "
							+ item.getCreator() + ", " + "clazz = "
							+ (item.getClazz() == null ? "" : item.getClazz()
									.getValue()));
		} else {
			Log.e(SONG_TAG, "insert item id = " + item.getId() + ", title = "
					+ item.getTitle() + " failed");
		}

		return result;
	}

	/**
	 * Stores a resource under its own string id, the file path it came from and the id of its
	 * owning item or container; unlike the other inserts it changes no child count.
	 */
	public long insert(Res res, String stringId, String ownerId,
			String localFile) {
		Log.i(SONG_TAG, "insert Res");
		long result = -1;
		if (res == null) {
			return result;
		}

		ContentValues values = new ContentValues();
		values.put("string_id", stringId);
		values.put("local_file", localFile);
		// The mime column is built from type and subtype joined by a slash, e.g. audio and mpeg
		// give audio/mpeg, which getRess later splits at the first slash.
		values.put("mime", res.getProtocolInfo()
				.getContentFormatMimeType().getType()
				+ "/"
				+ res.getProtocolInfo().getContentFormatMimeType().getSubtype());
		values.put("size", res.getSize());
		values.put("duration", res.getDuration());
		values.put("bitrate", res.getBitrate());
		values.put("sample_frequency", res.getSampleFrequency());
		values.put("bit_per_sample", res.getBitsPerSample());
		values.put("nr_audio_channels", res.getNrAudioChannels());
		values.put("color_depth", res.getColorDepth());
		values.put("protection", res.getProtection());
		values.put("resolution", res.getResolution());
		values.put("value", res.getValue());

		// ower_id ties the resource to the string_id of the item or container it belongs to.
		// getRess and deleteRessByOwnerId look resources up by this column.
		values.put("ower_id", ownerId);

		result = db.insert("tb_resource", null, values);
		if (result != -1) {
			Log.v(SONG_TAG, "insert res: \n" + "string id = " + stringId
					+ ", " + "pid = " + ownerId + ", " + "local file = "
					+ localFile);
		} else {
			Log.e(SONG_TAG, "insert res: \n" + "string id = " + stringId
					+ ", " + "pid = " + ownerId + ", " + "local file = "
					+ localFile + " failed");
		}
		return result;
	}

	/**
	 * Returns the containers whose parent_id is pid, or every container when pid is null or empty,
	 * and null rather than an empty list when no row matches. The stored creator column is not
	 * read back.
	 */
	public ArrayList<Container> getContainers(String pid,
			boolean getChildContainer, boolean getChildItem, boolean getRes,
			boolean recursion) {
		Cursor cursor = null;
		if (pid == null || "".equals(pid)) {
			cursor = db.query("tb_container", null, null, null, null,
					null, null);
		} else {
			String selection = "parent_id = ?";
			String[] selectionArgs = { pid };
			cursor = db.query("tb_container", null, selection,
					selectionArgs, null, null, null);
		}
		Log.i(SONG_TAG, "Open cursor getContainers " + pid);

		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log
						.i(SONG_TAG, "Close cursor getContainers " + pid);
			}
			return null;
		}
		ArrayList<Container> containers = new ArrayList<Container>();
		int index = -1;
		// Each nested lookup below opens its own cursor while this one is still open, one level
		// deeper per recursive call.
		while (cursor.moveToNext()) {
			index = cursor.getColumnIndex("string_id");
			String stringId = cursor.getString(index);
			index = cursor.getColumnIndex("parent_id");
			String parentId = cursor.getString(index);
			index = cursor.getColumnIndex("title");
			String title = cursor.getString(index);
			index = cursor.getColumnIndex("child_count");
			int childcount = cursor.getInt(index);
			index = cursor.getColumnIndex("clazz");
			String clazz = cursor.getString(index);

			Container container = new Container();
			container.setId(stringId);
			container.setParentID(parentId);
			container.setTitle(title);
			container.setChildCount(childcount);
			container.setClazz(new DIDLObject.Class(clazz));

			// With recursion the whole subtree of containers is loaded; without it only direct
			// child containers are loaded, not theirs, though their items and resources still
			// follow getChildItem and getRes. For example, A with child B and grandchild C, with
			// recursion false, gives A holding B only.
			if (getChildContainer && recursion) {
				ArrayList<Container> temp = getContainers(container.getId(),
						true, getChildItem, getRes, true);
				if (temp != null && temp.size() > 0) {
					container.setContainers(temp);
				}
			} else if (getChildContainer) {
				ArrayList<Container> temp = getContainers(container.getId(),
						false, getChildItem, getRes, false);
				if (temp != null && temp.size() > 0) {
					container.setContainers(temp);
				}
			}

			if (getChildItem) {
				ArrayList<Item> items = getItems(container.getId(), getRes, null);
				if (items != null && items.size() > 0) {
					container.setItems(items);
				}
			}

			if (getRes) {
				ArrayList<Res> resources = getRess(container.getId());
				if (resources != null && resources.size() > 0) {
					container.setResources(resources);
				}
			}

			containers.add(container);
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getContainers " + pid);
		return containers;
	}

	/**
	 * Looks up one container by string id and fills it in with the same child, item and resource
	 * rules as getContainers; returns null for a null or empty id or when no row matches, and uses
	 * only the first row if several share the id.
	 */
	public Container getContainer(String sid, boolean getChildContainer,
			boolean getChildItem, boolean getRes, boolean recursion) {
		if (sid == null || "".equals(sid)) {
			return null;
		}
		Cursor cursor = null;
		String selection = "string_id = ?";
		String[] selectionArgs = { sid };
		cursor = db.query("tb_container", null, selection, selectionArgs,
				null, null, null);

		Log.i(SONG_TAG, "Open cursor getContainer " + sid);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getContainer " + sid);
			}
			return null;
		}

		Container container = new Container();
		int index = -1;
		if (cursor.moveToNext()) {
			index = cursor.getColumnIndex("string_id");
			String stringId = cursor.getString(index);
			index = cursor.getColumnIndex("parent_id");
			String parentId = cursor.getString(index);
			index = cursor.getColumnIndex("title");
			String title = cursor.getString(index);
			index = cursor.getColumnIndex("child_count");
			int childcount = cursor.getInt(index);
			index = cursor.getColumnIndex("clazz");
			String clazz = cursor.getString(index);

			container.setId(stringId);
			container.setParentID(parentId);
			container.setTitle(title);
			container.setChildCount(childcount);
			container.setClazz(new DIDLObject.Class(clazz));

			if (getChildContainer && recursion) {
				ArrayList<Container> temp = getContainers(container.getId(),
						true, getChildItem, getRes, true);
				if (temp != null && temp.size() > 0) {
					container.setContainers(temp);
				}
			} else if (getChildContainer) {
				ArrayList<Container> temp = getContainers(container.getId(),
						false, getChildItem, getRes, false);
				if (temp != null && temp.size() > 0) {
					container.setContainers(temp);
				}
			}

			if (getChildItem) {
				ArrayList<Item> items = getItems(container.getId(), getRes, null);
				if (items != null && items.size() > 0) {
					container.setItems(items);
				}
			}

			if (getRes) {
				ArrayList<Res> resources = getRess(container.getId());
				if (resources != null && resources.size() > 0) {
					container.setResources(resources);
				}
			}
		} else {
			container = null;
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getContainer " + sid);
		return container;
	}

	/**
	 * Returns the parent_id of the first container row with this string id, or null when there is
	 * none; deleteContainerById calls it before removing the row.
	 */
	public String getContainerPid(String sid) {
		String[] columns = { "parent_id" };
		String selection = "string_id = ?";
		String[] selectionArgs = { sid };
		Cursor cursor = db.query("tb_container", columns, selection,
				selectionArgs, null, null, null);
		Log.i(SONG_TAG, "Open cursor getContainerPid " + sid);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getContainerPid "
						+ sid);
			}
			return null;
		}
		String result = null;
		if (cursor.moveToNext()) {
			result = new String(cursor.getString(0));
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getContainerPid " + sid);
		return result;
	}

	/**
	 * Filters items by parent and by class prefix, each filter applied only when its argument is
	 * non-null and non-empty, and returns null when nothing matches.
	 */
	public ArrayList<Item> getItems(String parentId, boolean getRes,
			String clazz) {
		Log.i(SONG_TAG, "getItems pid = " + parentId + ", searchClazz = "
				+ clazz);
		Cursor cursor = null;
		if (parentId == null || "".equals(parentId)) {
			if (clazz != null && !"".equals(clazz)) {
				String selection = "clazz like ?";
				// The trailing % makes this a prefix match, so object.item.audioItem also finds
				// object.item.audioItem.musicTrack; any % or _ inside clazz acts as a wildcard as
				// well.
				String[] selectionArgs = { clazz + "%" };
				cursor = db.query("tb_item", null, selection,
						selectionArgs, null, null, null);
			} else {
				cursor = db.query("tb_item", null, null, null, null,
						null, null);
			}
		} else {
			if (clazz != null && !"".equals(clazz)) {

				String selection = "parent_id = ? AND "
						+ "clazz like ?";
				String[] selectionArgs = { parentId, clazz + "%" };
				cursor = db.query("tb_item", null, selection,
						selectionArgs, null, null, null);
			} else {
				String selection = "parent_id = ?";
				String[] selectionArgs = { parentId };
				cursor = db.query("tb_item", null, selection,
						selectionArgs, null, null, null);
			}
		}
		Log.i(SONG_TAG, "Open cursor getItems " + parentId);

		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getItems " + parentId);
			}
			return null;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		int index = -1;
		while (cursor.moveToNext()) {
			index = cursor.getColumnIndex("string_id");
			String stringId = cursor.getString(index);
			index = cursor.getColumnIndex("parent_id");
			String pid = cursor.getString(index);
			index = cursor.getColumnIndex("title");
			String title = cursor.getString(index);
			index = cursor.getColumnIndex("creator");
			String creator = cursor.getString(index);
			index = cursor.getColumnIndex("clazz");
			String itemClazz = cursor.getString(index);

			Item item = new Item();
			item.setId(stringId);
			item.setParentID(pid);
			item.setTitle(title);
			item.setCreator(creator);
			item.setClazz(new DIDLObject.Class(itemClazz));
			
			if (getRes) {
				ArrayList<Res> resources = getRess(item.getId());
				if (resources != null && resources.size() > 0) {
					item.setResources(resources);
				}
			}
			items.add(item);
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getItems " + parentId);
		return items;
	}

	/**
	 * Same lookup as getContainerPid but on tb_item; deleteItemById depends on it running before
	 * the row is deleted.
	 */
	public String getItemPid(String stringId) {
		String[] columns = { "parent_id" };
		String selection = "string_id = ?";
		String[] selectionArgs = { stringId };
		Cursor cursor = db.query("tb_item", columns, selection,
				selectionArgs, null, null, null);
		Log.i(SONG_TAG, "Open cursor getItemPid " + stringId);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log
						.i(SONG_TAG,
								"Close cursor getItemPid "
										+ stringId);
			}
			return null;
		}
		String result = null;
		if (cursor.moveToNext()) {
			result = new String(cursor.getString(0));
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getItemPid " + stringId);
		return result;
	}

	/**
	 * Lists the local_file column of every resource row, or returns null when the table is empty.
	 */
	public ArrayList<String> getAllResFile() {
		String[] columns = { "local_file" };
		Cursor cursor = db.query("tb_resource", columns, null, null, null,
				null, null);

		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getAllResFile ");
			}
			return null;
		}
		ArrayList<String> files = new ArrayList<String>();
		while (cursor.moveToNext()) {
			files.add(cursor.getString(0));
		}
		cursor.close();
		return files;
	}

	/**
	 * Rebuilds every resource owned by the given item or container id, returning null for an empty
	 * id or when none match.
	 */
	public ArrayList<Res> getRess(String pid) {
		if (pid == null || "".equals(pid)) {
			return null;
		}
		Cursor cursor = null;
		String selection = "ower_id = ?";
		String[] selectionArgs = { pid };
		cursor = db.query("tb_resource", null, selection, selectionArgs, null,
				null, null);
		Log.i(SONG_TAG, "Open cursor getRess " + pid);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getRess " + pid);
			}
			return null;
		}

		ArrayList<Res> resources = new ArrayList<Res>();
		int index = -1;
		while (cursor.moveToNext()) {
			Res res = new Res();
			index = cursor.getColumnIndex("bitrate");
			Long bitrate = cursor.getLong(index);
			index = cursor.getColumnIndex("bit_per_sample");
			Long bitsPerSample = cursor.getLong(index);
			index = cursor.getColumnIndex("color_depth");
			Long colorDepth = cursor.getLong(index);
			index = cursor.getColumnIndex("duration");
			String duration = cursor.getString(index);
			index = cursor.getColumnIndex("nr_audio_channels");
			Long nrAudioChannels = cursor.getLong(index);
			index = cursor.getColumnIndex("protection");
			String protection = cursor.getString(index);
			index = cursor.getColumnIndex("mime");
			String mime = cursor.getString(index);
			// Splits the stored mime at its first slash, so video/mp4 becomes type video and
			// subtype mp4.
			ProtocolInfo protocolInfo = new ProtocolInfo(new MimeType(
					mime.substring(0, mime.indexOf('/')), mime.substring(mime
							.indexOf('/') + 1)));
			index = cursor.getColumnIndex("resolution");
			String resolution = cursor.getString(index);
			index = cursor.getColumnIndex("sample_frequency");
			Long sampleFrequency = cursor.getLong(index);
			index = cursor.getColumnIndex("size");
			Long size = cursor.getLong(index);
			index = cursor.getColumnIndex("value");

			// The stored value is a path; prefix it with the local server address
			String newUrl = null;
			// The local address is looked up again for each row; with no address or a failed
			// lookup the prefix is empty and the stored path is used unchanged.
			try {
				InetAddress inetAddress = CommonUtil
						.getLocalAddress(this.context);
				newUrl = (inetAddress == null ? ""
						: ("http://" + inetAddress.getHostAddress() + ":8888/s"));
			} catch (UnknownHostException e) {
				e.printStackTrace();
				newUrl = "";
			}
			String value = newUrl + cursor.getString(index);
			res.setBitrate(bitrate);
			res.setBitsPerSample(bitsPerSample);
			res.setColorDepth(colorDepth);
			res.setDuration(duration);
			res.setNrAudioChannels(nrAudioChannels);
			res.setProtection(protection);
			res.setProtocolInfo(protocolInfo);
			res.setResolution(resolution);
			res.setSampleFrequency(sampleFrequency);
			res.setSize(size);
			res.setValue(value);
			resources.add(res);
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getRess " + pid);
		return resources;
	}

	/**
	 * Maps a resource string id to its local file path from the first matching row, or null when
	 * there is none.
	 */
	public String getResFileById(String resourceId) {
		if (resourceId == null || "".equals(resourceId)) {
			return null;
		}

		String result = null;
		String[] columns = { "local_file" };
		String selection = "string_id = ?";
		String[] selectionArgs = { resourceId };
		Cursor cursor = db.query("tb_resource", columns, selection,
				selectionArgs, null, null, null);
		Log.i(SONG_TAG, "Open cursor getResFileById " + resourceId);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG,
						"Close cursor getResFileById " + resourceId);
			}
			return result;
		}

		if (cursor.moveToNext()) {
			result = new String(cursor.getString(0));
			Log.i(SONG_TAG, result);
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getResFileById " + resourceId);
		return result;
	}

	/**
	 * Returns the ower_id of the resource with this string id, that is the item or container it
	 * belongs to, or null when no row matches.
	 */
	public String getResOwnerId(String stringId) {
		String[] columns = { "ower_id" };
		String selection = "string_id = ?";
		String[] selectionArgs = { stringId };
		Cursor cursor = db.query("tb_resource", columns, selection,
				selectionArgs, null, null, null);
		Log.i(SONG_TAG, "Open cursor getResOwnerId " + stringId);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getResOwnerId " + stringId);
			}
			return null;
		}
		String result = null;
		if (cursor.moveToNext()) {
			result = new String(cursor.getString(0));
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getResOwnerId " + stringId);
		return result;
	}

	/**
	 * Reverse of getResFileById: finds the resource id recorded for a local file path, taking the
	 * first row if the path is stored more than once.
	 */
	public String getResId(String file) {
		if (file == null || "".equals(file)) {
			return null;
		}
		String result = null;
		String[] columns = { "string_id" };
		String selection = "local_file = ?";
		String[] selectionArgs = { file };
		Cursor cursor = db.query("tb_resource", columns, selection,
				selectionArgs, null, null, null);
		Log.i(SONG_TAG, "Open cursor getResId " + file);
		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG, "Close cursor getResId " + file);
			}
			return null;
		}

		if (cursor.moveToNext()) {
			result = new String(cursor.getString(0));
		}
		cursor.close();
		Log.i(SONG_TAG, "Close cursor getResId " + file);
		return result;
	}

	/**
	 * Removes the resource rows with this string id without touching any child count; null or
	 * empty ids are ignored.
	 */
	public void deleteResById(String stringId) {
		if (stringId == null || "".equals(stringId)) {
			return;
		}

		String whereClause = "string_id = ?";
		String[] whereArgs = { stringId };
		db.delete("tb_resource", whereClause, whereArgs);
	}

	/**
	 * Removes every resource row recorded for this file path; null or empty paths are ignored.
	 */
	public void deleteResByLocalFile(String localFile) {
		if (localFile == null || "".equals(localFile)) {
			return;
		}

		String whereClause = "local_file = ?";
		String[] whereArgs = { localFile };
		db.delete("tb_resource", whereClause, whereArgs);
	}

	/**
	 * Removes every resource owned by the given item or container id; the item and container
	 * deletes call it so their resources go with them.
	 */
	public void deleteRessByOwnerId(String pid) {
		if (pid == null || "".equals(pid)) {
			return;
		}

		String whereClause = "ower_id = ?";
		String[] whereArgs = { pid };
		db.delete("tb_resource", whereClause, whereArgs);
	}

	/**
	 * Deletes an item with its resources and lowers its parent's child_count by one, but only if a
	 * row was actually removed.
	 */
	public void deleteItemById(String stringId) {
		if (stringId == null || "".equals(stringId)) {
			return;
		}

		deleteRessByOwnerId(stringId);
		String whereClause = "string_id = ?";
		String[] whereArgs = { stringId };
		// The parent id must be read before the delete, since afterwards the row is gone and
		// getItemPid would return null.
		String pid = getItemPid(stringId);
		int count = db.delete("tb_item", whereClause, whereArgs);
		if (pid != null && !"".equals(pid) && count > 0) {
			updateContainerChildCount(pid, false, 1);
		}
	}

	/**
	 * Finds the owner of a resource and deletes that owner as an item, together with all of its
	 * resources, not just the one given.
	 */
	public void deleteItemByChildRes(String resId) {
		String itemId = getResOwnerId(resId);
		if (itemId != null && !"".equals(itemId)) {
			deleteItemById(itemId);
		}
	}

	/**
	 * Deletes all items directly under a container: their resources first, while the item ids can
	 * still be read, then the item rows in one statement.
	 */
	public void deleteItemsByPid(String pid) {
		if (pid == null || "".equals(pid)) {
			return;
		}

		ArrayList<Item> items = getItems(pid, false, null);
		if (items != null) {
			for (Item item : items) {
				deleteRessByOwnerId(item.getId());
			}
		}
		String whereClause = "parent_id = ?";
		String[] whereArgs = { pid };
		int count = db.delete("tb_item", whereClause, whereArgs);
		if (count > 0) {
			// The container's count drops by the number of rows deleted, e.g. 3 items removed from
			// a count of 5 leaves 2.
			updateContainerChildCount(pid, false, count);
		}
	}

	/**
	 * Deletes a container and, through deleteContainerChild, its whole subtree before removing its
	 * own row.
	 */
	public void deleteContainerById(String stringId) {
		if (stringId == null || "".equals(stringId)) {
			return;
		}

		deleteContainerChild(stringId);
		String whereClause = "string_id = ?";
		String[] whereArgs = { stringId };
		// Read before the delete for the same reason as in deleteItemById; the parent then loses
		// the number of rows removed, normally 1.
		String pid = getContainerPid(stringId);
		int count = db.delete("tb_container", whereClause, whereArgs);
		if (pid != null && !"".equals(pid) && count > 0) {
			updateContainerChildCount(pid, false, count);
		}
	}

	/**
	 * Depth-first cascade: child containers first, each recursing through deleteContainerById,
	 * then direct items with their resources, then resources owned by the container itself. The
	 * child deletes lower this container's own child_count, which stops mattering once its row is
	 * removed.
	 */
	public void deleteContainerChild(String stringId) {
		deleteContainersByPid(stringId);
		deleteItemsByPid(stringId);
		deleteRessByOwnerId(stringId);
	}

	/**
	 * Loads only the direct children, without items or resources, and deletes each one, which
	 * recurses into its subtree.
	 */
	public void deleteContainersByPid(String pid) {
		if (pid == null || "".equals(pid)) {
			return;
		}

		ArrayList<Container> containers = getContainers(pid, false, false,
				false, false);
		if (containers != null && containers.size() > 0) {
			for (Container container : containers) {
				deleteContainerById(container.getId());
			}
		}
	}

	/**
	 * Rewrites child_count as the current count plus or minus offset, with offset raised to at
	 * least 1. When adding to a container with no row the value is 0 but the update matches
	 * nothing; when removing from a count of 0 or less the result is 0, so 0 minus 1 stays 0,
	 * while 5 minus 2 gives 3.
	 */
	private void updateContainerChildCount(String stringId, boolean isAdd,
			int offset) {
		if (stringId == null || "".equals(stringId)) {
			return;
		}
		if (offset < 1) {
			offset = 1;
		}
		String whereClause = "string_id = ?";
		String[] whereArgs = { stringId };
		ContentValues values = new ContentValues();
		values
				.put(
						"child_count",
						isAdd ? (getContainerChildCount(stringId) > -1 ? getContainerChildCount(stringId)
								+ offset
								: 0)
								: (getContainerChildCount(stringId) > 0 ? getContainerChildCount(stringId)
										- offset
										: 0));
		db.update("tb_container", values, whereClause, whereArgs);
	}

	/**
	 * Reads child_count for a container, or -1 when the id is null, empty or has no row, which
	 * lets updateContainerChildCount tell a missing container from an empty one.
	 */
	private int getContainerChildCount(String stringId) {
		if (stringId == null || "".equals(stringId)) {
			return -1;
		}
		String[] columns = { "child_count" };
		String selection = "string_id = ?";
		String[] selectionArgs = { stringId };
		Cursor cursor = db.query("tb_container", columns, selection,
				selectionArgs, null, null, null);
		Log.i(SONG_TAG, "Open cursor getContainerChildCount "
				+ stringId);

		if (cursor == null || cursor.getCount() < 1) {
			if (cursor != null) {
				cursor.close();
				Log.i(SONG_TAG,
						"Close cursor getContainerChildCount "
								+ stringId);
			}
			return -1;
		}
		int result = -1;
		if (cursor.moveToNext()) {
			result = cursor.getInt(0);
			cursor.close();
			Log.i(SONG_TAG, "Close cursor getContainerChildCount "
					+ stringId);
		}

		return result;
	}

}
