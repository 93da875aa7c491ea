/*
 * Makes the bitmap for an item of the image worker by downloading it from the item's URL, with a
 * timeout of 5000 and the configured height.
 */
package com.obbetia.dcling.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.net.URL;

/**
 * Fetches device icons over HTTP; each item is the icon's URL.
 */
public class ImageFetcher extends ImageWorker {

	private static final String SONG_TAG = "SONG_ImageFetcher";
	private static final int TIMEOUT = 5000;

	protected int imageWidth;
	protected int imageHeight;

	public ImageFetcher(Context context, int width, int height) {
		super(context);
		imageWidth = width;
		imageHeight = height;
	}

	@Override
	protected Bitmap processBitmap(Object data) {
		try {
			return CommonUtil.getBitmap((URL) data, TIMEOUT, imageHeight);
		} catch (IOException e) {
			// A failed download yields null, so the view keeps its loading image.
			Log.e(SONG_TAG, "fetch " + data + ": " + e.getMessage());
			return null;
		}
	}
}
