/*
 * Shows video rows from a MediaStore cursor, each with a micro thumbnail, title, formatted
 * duration and a tick mark. As in PictureAdapter, the constructor walks the cursor once to set
 * itemsState from SkyDMSStore's resource file list. getView uses that array by position to show or
 * hide the tick. getView, getItem and getItemResId all move the one shared cursor to the row they
 * need, and stop closes it after the base class stops.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.dcling.R;
import com.obbetia.dcling.gui.Constant;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.util.CommonUtil;
import com.obbetia.dcling.util.ImageWorker;

import java.util.ArrayList;

/**
 * 适用于显示视频列表的Adapter
 * 
 */
public class VideoAdapter extends AsyncLoadAdapter {

	private static final String SONG_TAG = "SONG_VideoAdapter";

	/**
	 * Returns the live array, so changes made through it alter which ticks getView shows.
	 */
	public boolean[] getItemsState() {
		return itemsState;
	}

	private Cursor cursor;

	private ArrayList<View> cache;
	private ArrayList<Integer> positions;

	/**
	 * 对应的每条记录是否被选中
	 */
	private boolean[] itemsState;

	private static final int CACHE_MAX = 50;

	public VideoAdapter(Context context, Cursor cursor) {
		super(context);

		this.cursor = cursor;

		if (cursor != null) {
			positions = new ArrayList<Integer>();
			cache = new ArrayList<View>();
			// One flag per row, all false; they stay false if the store lookup throws.
			itemsState = new boolean[cursor.getCount()];
			for (int i = 0; i < cursor.getCount(); i++)
				itemsState[i] = false;
			try {
				SkyDMSStore store = SkyDMSStore.getInstance();
				ArrayList<String> files = store.getAllResFile();
				if (files != null && cursor != null) {
					// The loop reads on from the cursor's current position; rows whose DATA path
					// is in the store's list get true, e.g. paths /x.mp4 and /y.mp4 with only
					// /x.mp4 listed give [true, false].
					int i = 0;
					// 更新itemsState
					while (cursor.moveToNext()) {
						int filePathColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						String resPath = cursor.getString(filePathColumnIndex);
						if (files.contains(resPath)) {
							itemsState[i] = true;
						} else {
							itemsState[i] = false;
						}
						i++;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Out-of-range positions or a null cursor make this return null instead of a row.
		if (position >= 0 && cursor != null && position <= cursor.getCount() - 1) {

			Holder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.video_item, null);

				ImageView thumb = (ImageView) view.findViewById(R.id.videoimage);
				TextView name = (TextView) view.findViewById(R.id.videoname);
				TextView duration = (TextView) view.findViewById(R.id.videoduration);
				ImageView tick = (ImageView) view.findViewById(R.id.v_tickimage);
				holder = new Holder();
				holder.nameView = name;
				holder.durationView = duration;
				holder.thumb = thumb;

				ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
				params.width = Constant.GRID_CELL_WIDTH;
				params.height = Constant.GRID_CELL_HEIGHT;
				holder.thumb.setLayoutParams(params);

				holder.tick = tick;
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			// The shared cursor is moved here because the constructor loop and getItem leave it at
			// other rows.
			cursor.moveToPosition(position);

			// 从cursor中取出名字和时长
			int nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
			String name = cursor.getString(nameColumnIndex);
			int durationColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
			String duration = cursor.getString(durationColumnIndex);

			// Like the title and duration lookups, this throws IllegalArgumentException if the
			// cursor has no _ID column.
			int thumbColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			String id = cursor.getString(thumbColumnIndex);

			// 加载缩略图
			imageWorker.loadImage(id, holder.thumb);

			holder.nameView.setText(name);

			// DURATION is read as text and parsed as an int for CommonUtil.millisecondsToString; a
			// null or non-numeric value throws NumberFormatException and shows 00:00:00 instead.
			try {
				holder.durationView.setText(CommonUtil.millisecondsToString(Integer.parseInt(duration)));

			} catch (NumberFormatException nfe) {
				holder.durationView.setText("00:00:00");

			}

			if (itemsState[position]) {
				holder.tick.setVisibility(View.VISIBLE);
			} else {
				holder.tick.setVisibility(View.INVISIBLE);
			}
		} else {
			view = null;
		}
		return view;
	}

	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	public Object getItem(int i) {
		// Returns the shared cursor moved to row i rather than a copy, so its values must be read
		// before another call moves it.
		if (i >= 0 && cursor != null && i <= (cursor.getCount() - 1)) {
			cursor.moveToPosition(i);
			return cursor;
		}
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public static class Holder {
		public ImageView thumb;
		public TextView nameView;
		public TextView durationView;
		public ImageView tick;
	}

	@Override
	protected String getCachePath() {
		return "video_thumb_cache";
	}

	@Override
	protected long getItemResId(int num) {
		Cursor cursor = (Cursor) getItem(num);
		return cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	}

	@Override
	protected ImageWorker getImageWorker() {
		return new ImageWorker(context) {

			@Override
			protected Bitmap processBitmap(Object data) {
				// data is the _ID string given to loadImage in getView, parsed back to a long to
				// fetch the MediaStore micro thumbnail.
				long id = Long.parseLong(String.valueOf(data));
				return MediaStore.Video.Thumbnails.getThumbnail(VideoAdapter.this.context.getContentResolver(), id,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
			}

		};
	}

	@Override
	protected int getLoadingResId() {
		return R.drawable.default_video_loading;
	}

	@Override
	public void stop() {
		super.stop();
		if (cursor != null)
			cursor.close();
	}

}
