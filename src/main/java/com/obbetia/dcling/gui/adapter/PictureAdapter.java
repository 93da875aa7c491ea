/*
 * Shows image rows from a MediaStore cursor as grid cells, each with a thumbnail loaded by the
 * inherited image worker and a tick mark. The constructor walks the cursor once and records in
 * itemsState which rows' file paths appear in SkyDMSStore's resource file list. getView later
 * reads that array by position to show or hide the tick. getView, getItem and getItemResId each
 * move the one shared cursor to the row they need, and stop closes it after the base class stops.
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

import com.obbetia.dcling.R;
import com.obbetia.dcling.gui.Constant;
import com.obbetia.dcling.mediaserver.database.SkyDMSStore;
import com.obbetia.dcling.util.ImageWorker;

import java.util.ArrayList;

/**
 * 供图片文件夹使用的adapter
 * 
 */
public class PictureAdapter extends AsyncLoadAdapter {

	private static final String SONG_TAG = "SONG_PictureAdapter";

	/**
	 * 数据集
	 */
	private Cursor cursor;

	/**
	 * 对应的每条记录是否被选中
	 */
	private boolean[] itemsState;

	public PictureAdapter(Context context, Cursor data) {
		super(context);

		cursor = data;
		if (cursor != null) {
			// One flag per cursor row, all false to start; if the store lookup below throws, they
			// stay false.
			itemsState = new boolean[cursor.getCount()];
			for (int i = 0; i < itemsState.length; i++) {
				itemsState[i] = false;
			}
			try {
				SkyDMSStore store = SkyDMSStore.getInstance();
				ArrayList<String> files = store.getAllResFile();
				if (files != null && cursor != null) {
					// The loop reads on from the cursor's current position, so a fresh cursor is
					// read from its first row; e.g. paths /a.jpg and /b.jpg with the store listing
					// only /b.jpg give [false, true].
					int i = 0;
					// 更新itemsState
					while (cursor.moveToNext()) {
						int filePathColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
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
	public View getView(int i, View view, ViewGroup viewgroup) {

		View result = null;

		// 保证position的范围是合法的
		if (i >= 0 && cursor != null && i <= (cursor.getCount() - 1)) {

			Holder holder = null;
			if (view == null) {
				result = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
				ImageView image = (ImageView) result.findViewById(R.id.imageview);
				ImageView tick = (ImageView) result.findViewById(R.id.i_tickimage);
				holder = new Holder();
				holder.image = image;
				ViewGroup.LayoutParams params = holder.image.getLayoutParams();
				// Cell size is set only when a cell is inflated; recycled cells keep the size set
				// then.
				params.width = Constant.GRID_CELL_WIDTH;
				params.height = Constant.GRID_CELL_HEIGHT;
				holder.image.setLayoutParams(params);

				holder.tick = tick;
				result.setTag(holder);
			} else {
				result = view;
				holder = (Holder) result.getTag();
			}
			// getView moves the shared cursor itself, since the constructor loop and getItem leave
			// it at other rows.
			cursor.moveToPosition(i);

			int thumbColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			String resId = cursor.getString(thumbColumnIndex);

			imageWorker.loadImage(resId, holder.image);

			if (itemsState[i]) {
				holder.tick.setVisibility(View.VISIBLE);
			} else {
				holder.tick.setVisibility(View.INVISIBLE);
			}
		}

		return result;
	}

	public int getCount() {
		return cursor == null ? 0 : cursor.getCount() >= 0 ? cursor.getCount() : 0;
	}

	public Object getItem(int i) {
		// Returns the shared cursor positioned at row i, not a copy of the row, so its values must
		// be read before any other call moves it.
		return i >= 0 && cursor != null && i <= (cursor.getCount() - 1) && cursor.moveToPosition(i) ? cursor : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public boolean[] getItemsState() {
		return itemsState;
	}

	public static class Holder {
		public ImageView image;
		public ImageView tick;
	}

	@Override
	protected String getCachePath() {
		return "image_cache";
	}

	@Override
	protected long getItemResId(int num) {
		Cursor cursor = (Cursor) getItem(num);
		return cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
	}

	@Override
	protected ImageWorker getImageWorker() {
		return new ImageWorker(context) {

			@Override
			protected Bitmap processBitmap(Object data) {
				// data is the _ID string passed to loadImage in getView, parsed back to a long;
				// the MediaStore mini thumbnail for that image id is returned.
				long id = Long.parseLong(String.valueOf(data));
				return MediaStore.Images.Thumbnails.getThumbnail(PictureAdapter.this.context.getContentResolver(), id,
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}

		};
	}

	@Override
	protected int getLoadingResId() {
		return R.drawable.defaule_iamge_loading;
	}

	@Override
	public void stop() {
		super.stop();
		if (cursor != null)
			cursor.close();
	}

}
