package com.obbetia.dcling.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Loads bitmaps into ImageViews off the UI thread. Subclasses say how a bitmap is made from an
 * item (processBitmap); results are kept in the ImageCache under String.valueOf(data).
 */
public abstract class ImageWorker {

	private static final String SONG_TAG = "SONG_ImageWorker";

	protected Context context;
	private ImageCache imageCache;
	private ImageWorkerAdapter imageWorkerAdapter;
	private int loadingResId;
	private volatile boolean exitTasksEarly = false;
	/**
	 * The task that currently loads into each view. A recycled view forgets its older task.
	 */
	private WeakHashMap<ImageView, BitmapWorkerTask> tasks = new WeakHashMap<ImageView, BitmapWorkerTask>();

	public ImageWorker(Context context) {
		this.context = context;
	}

	/**
	 * Shows the loading image, then the bitmap for data once it is made. A null data keeps the
	 * loading image.
	 */
	public void loadImage(Object data, ImageView imageView) {
		BitmapWorkerTask oldTask = tasks.remove(imageView);
		if (oldTask != null) {
			oldTask.cancel(true);
		}
		if (data == null) {
			imageView.setImageResource(loadingResId);
			return;
		}
		String key = String.valueOf(data);
		Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(loadingResId);
		BitmapWorkerTask task = new BitmapWorkerTask(imageView, data);
		tasks.put(imageView, task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		imageWorkerAdapter = adapter;
	}

	public void setLoadingImage(int resId) {
		loadingResId = resId;
	}

	public void setImageCache(ImageCache cache) {
		imageCache = cache;
	}

	/**
	 * While true, tasks do no work and set nothing.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/**
	 * Makes the bitmap for one item; runs on a background thread. Null means none.
	 */
	protected abstract Bitmap processBitmap(Object data);

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private final Object data;

		BitmapWorkerTask(ImageView imageView, Object data) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.data = data;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			if (exitTasksEarly || isCancelled()) {
				return null;
			}
			Bitmap bitmap = null;
			try {
				bitmap = processBitmap(data);
			} catch (RuntimeException e) {
				Log.e(SONG_TAG, "processBitmap " + data + ": " + e);
			}
			if (bitmap != null && imageCache != null) {
				imageCache.addBitmapToCache(String.valueOf(data), bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			if (imageView == null || tasks.get(imageView) != this) {
				return;
			}
			tasks.remove(imageView);
			if (bitmap != null && !exitTasksEarly) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * The list the worker loads for: its size and the item at a position.
	 */
	public static interface ImageWorkerAdapter {
		int getSize();

		Object getItem(int num);
	}
}
