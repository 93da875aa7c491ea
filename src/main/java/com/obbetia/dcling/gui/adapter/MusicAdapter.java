/*
 * Adapter over a MediaStore audio cursor. Each row shows title, artist and formatted duration,
 * plus a tick when the file's path appears in SkyDMSStore's list of resource files. The
 * constructor walks the cursor once to fill itemsState with those ticks. getView builds row views
 * and keeps them by position in two parallel lists, dropping the oldest past CACHE_MAX. stop
 * closes the cursor.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Files.FileColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbetia.dcling.R;
import com.obbetia.dcling.gui.Constant;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.util.CommonUtil;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {

	private Cursor cursor;
	private Context context;
	private final static String SONG_TAG = "SONG_" + MusicAdapter.class.getSimpleName();
	/**
	 * Row positions index-aligned with cache; entry i of each belongs together.
	 */
	private ArrayList<Integer> positions;
	private ArrayList<View> cache;
    /**
     * Tick flag per cursor position. getItemsState returns this same array, so changes made
     * through it appear on the next getView.
     */
    private boolean[] itemsState;
    
	public boolean[] getItemsState() {
		return itemsState;
	}

	private final static int CACHE_MAX = 50;

	public MusicAdapter(Context context, Cursor cursor) {
		this.context = context;
		this.cursor = cursor;
		if (cursor != null) {
			positions = new ArrayList<Integer>();
			cache = new ArrayList<View>();
			
	        itemsState = new boolean[cursor.getCount()];
	        for (int i = 0; i < cursor.getCount(); i++) {
	        	itemsState[i] = false;
	        }
	        
	        try {
				SkyDMSStore store = SkyDMSStore.getInstance();
				ArrayList<String> dmsDBFiles = store.getAllResFile();
				if (dmsDBFiles != null && cursor != null) {
					int index = 0;
					// Scans from the cursor's current position, and index counts rows visited from
					// 0. The flags only line up with positions if the cursor starts before its
					// first row.
					while (cursor.moveToNext()) {
						int dataIndex = cursor.getColumnIndex(FileColumns.DATA);
						String path = cursor.getString(dataIndex);
						// Matching is by exact equality of the DATA path string.
						if (dmsDBFiles.contains(path)) {
							itemsState[index] = true;
						} else {
							itemsState[index] = false;
						}
						index ++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		return (cursor == null) ? 0 : cursor.getCount();
	}

	@Override
	public Object getItem(int pos) {
		if (pos < 0 || cursor == null || pos > cursor.getCount() - 1) {
			return null;
		}
		// Returns the shared cursor moved to pos, not a snapshot; a later move changes what an
		// earlier result reads.
		cursor.moveToPosition(pos);
		return cursor;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		if (pos < 0 || cursor == null || pos > cursor.getCount() - 1) {
			return null;
		}
		
		// A cached row is returned as built and convertView is ignored. Only the tick's visibility
		// is refreshed from itemsState.
		int cacheIndex = positions.indexOf(pos);
		if (cacheIndex != -1) {
			View imageTick = (View) cache.get(cacheIndex).getTag();
			if(itemsState[pos]){				
				imageTick.setVisibility(View.VISIBLE);
			}else{
				imageTick.setVisibility(View.INVISIBLE);
			}
			return cache.get(cacheIndex);
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.music_item, null);
			
			cursor.moveToPosition(pos);
			
			int index = cursor.getColumnIndexOrThrow(Audio.Media.TITLE);
			String title = cursor.getString(index);
			index = cursor.getColumnIndexOrThrow(Audio.Media.DURATION);
			String duration = cursor.getString(index);
			index = cursor.getColumnIndexOrThrow(Audio.Media.ARTIST);
			String artist = cursor.getString(index);
			
			View imageView = view.findViewById(R.id.musicimage);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = Constant.GRID_CELL_WIDTH;
			params.height = Constant.GRID_CELL_HEIGHT;
			imageView.setLayoutParams(params);
			
			View imageTick = view.findViewById(R.id.a_tickimage);
			TextView nameView = (TextView) view.findViewById(R.id.musicname);
			TextView artistView = (TextView) view.findViewById(R.id.musicartist);
			TextView durationView = (TextView) view.findViewById(R.id.musicduration);
			nameView.setText(title);
			artistView.setText(artist);
			try {
				// Duration is read as integer milliseconds. A null or non-numeric value throws
				// NumberFormatException and shows "00:00:00".
				int milliseconds = Integer.parseInt(duration);
				durationView.setText(CommonUtil.millisecondsToString(milliseconds));
			} catch (NumberFormatException e) {
				durationView.setText("00:00:00");
			}
			
			if(itemsState[pos]){				
				imageTick.setVisibility(View.VISIBLE);
			}else{
				imageTick.setVisibility(View.INVISIBLE);
			}
			
			// The tag holds the tick view so the cache-hit path can update it without another
			// lookup.
			view.setTag(imageTick);
			// Eviction is checked before adding, so the cache settles at CACHE_MAX + 1 = 51
			// entries. At 51 entries, the oldest is removed and the new view added, returning to
			// 51.
			if (cache.size() > CACHE_MAX) {
				positions.remove(0);
				cache.remove(0);
			}
			positions.add(pos);
			cache.add(view);
			return view;
		}
	}

	public void stop() {
		if (cursor != null) {
			cursor.close();
		}
	}
	
}
