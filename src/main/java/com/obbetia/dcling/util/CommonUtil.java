package com.obbetia.dcling.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class CommonUtil {

	/**
	 * get the local wifi address of the device
	 * 
	 * @param context
	 * @return the wifi address, or null if context is null
	 */
	public static InetAddress getLocalAddress(Context context) throws UnknownHostException {
		InetAddress ret = null;

		// A null context yields null rather than an exception.
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			int addr = wifiInfo.getIpAddress();

			ret = InetAddress.getByName(String.format("%d.%d.%d.%d", (addr & 0xff), (addr >> 8 & 0xff), (addr >> 16 & 0xff), (addr >> 24 & 0xff)));
		}

		return ret;
	}
	/**
	 * change milliseconds to String
	 * 
	 * @param milliseconds
	 * @return the time as [hh:]mm:ss
	 */
	public static String millisecondsToString(int milliseconds) {
		StringBuffer s = new StringBuffer();
		// Hours appear only from one hour up: 65000 gives "01:05" and 3725000 gives "01:02:05".
		// Leftover milliseconds are dropped.
		if ((milliseconds / 1000 / 3600) > 0) {
			if ((milliseconds / 1000 / 3600) < 10) {
				s.append("0"+(milliseconds / 1000 / 3600 + ":"));
			} else {
				s.append((milliseconds / 1000 / 3600) + ":");
			}
		}
		if ((milliseconds / 1000 % 3600 / 60) < 10) {
			s.append("0"+(milliseconds / 1000 % 3600 / 60 + ":"));
		} else {
			s.append((milliseconds / 1000 % 3600 / 60) + ":");
		}

		if ((milliseconds / 1000 % 60) < 10) {
			s.append("0"+(milliseconds / 1000 % 60));
		} else {
			s.append((milliseconds / 1000 % 60) + "");
		}

		return s.toString();
	}

	/**
	 * get bitmap through http
	 * 
	 * @param url
	 * @param timeout
	 *            connect timeout, 1000 if not positive
	 * @param scaleHeight
	 *            target height used to compute the sample size
	 * @return the decoded bitmap
	 * @throws IOException
	 */
	public static Bitmap getBitmap(URL url, int timeout, int scaleHeight) throws IOException {
		// instantiate a connection
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		// declare connection method to get
		connection.setRequestMethod("GET");
		// set timeout time
		connection.setConnectTimeout((timeout > 0 ? timeout : 1000));

		// open a input stream of connection
		InputStream is = connection.getInputStream();

		// declare a byte buffer
		byte[] buf = new byte[1024];

		// declare a byte array stream buffer
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// read the whole response into the buffer
		int len = 0;
		// The whole body is buffered because it is decoded twice and the stream can be read only
		// once.
		try {
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
		} finally {
			// closing the stream gives the connection back, also after a read error
			is.close();
		}

		// close the bytearray stream
		baos.close();

		// get byte array in stream
		byte[] bytes = baos.toByteArray();

		// get a option of bitmapfactory and judge the bitmap size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth/outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Calculate inSampleSize
		options.inJustDecodeBounds = false;

		// A zero target keeps full size. A negative target becomes 1, so the sample size equals
		// the full height.
		if (scaleHeight < 0) {
			scaleHeight = 1;
		} else if (scaleHeight == 0) {
			scaleHeight = options.outHeight;
		}

		// A 1080-high image with a 300 target gives 3. A result of 0, when the image is shorter
		// than the target, is raised to 1.
		int scaleValue = options.outHeight / scaleHeight;

		options.inSampleSize = (scaleValue == 0 ? 1 : scaleValue);

		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	/**
	 * get bitmap through local file path
	 * 
	 * @param filePath
	 * @param scaleHeight
	 *            target height used to compute the sample size
	 * @return null if the file cannot be decoded
	 */
	public static Bitmap getBitmap(String filePath, int scaleHeight) {
		// get a option of bitmapfactory and judge the bitmap size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Same two-pass sizing as the URL overload, so the file is read twice.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, options);

		options.inJustDecodeBounds = false;
		if (scaleHeight < 0) {
			scaleHeight = 1;
		} else if (scaleHeight == 0) {
			scaleHeight = options.outHeight;
		}

		int scaleValue = options.outHeight / scaleHeight;

		options.inSampleSize = (scaleValue == 0 ? 1 : scaleValue);

		return BitmapFactory.decodeFile(filePath, options);
	}

}
