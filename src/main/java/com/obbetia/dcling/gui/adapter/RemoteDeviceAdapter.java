/*
 * Keeps an in-memory list of Cling remote devices and renders each as a row with its icon, a name
 * and a time. Callers change the list through insert, add, remove and clear, which call
 * notifyDataSetChanged so attached views redraw; contains and indexOf only read it. Device
 * identity rests on the list's equals-based contains and indexOf. getView picks a display name by
 * fallback and passes the first icon's URL to the inherited image worker, which getImageWorker
 * supplies as an ImageFetcher.
 */
package com.obbetia.dcling.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.dcling.R;
import com.obbetia.dcling.util.ImageFetcher;
import com.obbetia.dcling.util.ImageWorker;
import com.obbetia.dcling.util.Log;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * 存放设备列表时,采用的adapter
 * 
 */
public class RemoteDeviceAdapter extends AsyncLoadAdapter {

	private static final String SONG_TAG = "SONG_VideoAdapter";

	private ArrayList<RemoteDevice> remoteDevices = new ArrayList<RemoteDevice>();

	public RemoteDeviceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		View result = null;

		// 保证position的范围是合法的
		if (i >= 0 && remoteDevices != null && i <= (remoteDevices.size() - 1)) {

			// A new row is inflated on every call and the passed-in view is not reused, so no
			// Holder is read back from a tag.
			result = LayoutInflater.from(context).inflate(R.layout.device_item, null);
			Holder holder = new Holder();
			holder.image = (ImageView) result.findViewById(R.id.device_image);
			holder.name = (TextView) result.findViewById(R.id.device_name);
			holder.time = (TextView) result.findViewById(R.id.device_time);

			RemoteDevice device = remoteDevices.get(i);
			DeviceDetails details = device.getDetails();
			String deviceName = null;
			if (details != null) {
				deviceName = details.getFriendlyName();
			}
			// The name falls back from the friendly name to the device's display string, then to
			// the fixed text UNKNOWN_DEVICE, treating null and empty alike.
			if (deviceName == null || "".equals(deviceName))
				deviceName = device.getDisplayString();

			if (deviceName == null || "".equals(deviceName))
				deviceName = "UNKNOWN_DEVICE";

			URL iconUrl = null;
			Icon[] icons = device.getIcons();
			// Only the first icon is used, turned into a URL for this device; with no icons,
			// iconUrl stays null and is still passed to loadImage.
			if (icons != null && icons.length > 0) {
				iconUrl = device.normalizeURI(icons[0].getUri());
				Log.i(SONG_TAG, "icon url:" + iconUrl);
			}
			imageWorker.loadImage(iconUrl, holder.image);

			holder.name.setText(deviceName);

			// Shows the clock time at which the row was drawn, in 24-hour HH:mm:ss form.
			String nowTime = new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis()));
			holder.time.setText(nowTime);
		}
		return result;
	}

	@Override
	public int getCount() {
		return remoteDevices == null ? 0 : remoteDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return (i >= 0 && remoteDevices != null && i <= (remoteDevices.size() - 1)) ? remoteDevices.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 在指定位置插入设备,若设备已存在则先移除
	 * 
	 * @param device
	 *            被插入的设备
	 * @param index
	 *            指定插入的位置
	 */
	public void insert(RemoteDevice device, int index) {

		// An existing equal device is removed first, so index applies to the shortened list: with
		// [A, B, C], insert(A, 2) gives [B, C, A]; an index above the list size throws
		// IndexOutOfBoundsException.
		if (remoteDevices != null && device != null && index >= 0) {

			if (remoteDevices.contains(device))
				remoteDevices.remove(device);

			remoteDevices.add(index, device);

			notifyDataSetChanged();
		}
	}

	public void add(RemoteDevice device) {

		if (remoteDevices != null && device != null && !remoteDevices.contains(device)) {
			remoteDevices.add(device);

			notifyDataSetChanged();
		}
	}

	public void add(ArrayList<RemoteDevice> devices) {
		if (remoteDevices != null && devices != null) {
			// A device already present is replaced in its current slot, keeping its position;
			// notifyDataSetChanged runs once per element of devices.
			for (RemoteDevice device : devices) {
				if (remoteDevices.contains(device)) {
					int index = remoteDevices.indexOf(device);
					remoteDevices.set(index, device);
				} else
					remoteDevices.add(device);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 删除一个设备节点
	 * 
	 * @param device
	 *            被删除的设备
	 * @return 被删除的设备所在的位置
	 */
	public int remove(RemoteDevice device) {
		int result = -1;
		if (remoteDevices != null && device != null) {
			// The index is read before removal, so it is the removed device's old position, or -1
			// if absent; the change is notified either way.
			result = remoteDevices.indexOf(device);
			remoteDevices.remove(device);
			notifyDataSetChanged();
		}
		return result;
	}

	/**
	 * 如果指定的设备在列表中存在
	 */
	public boolean contains(RemoteDevice device) {
		return remoteDevices != null && device != null ? remoteDevices.contains(device) : false;
	}

	/**
	 * 如果指定的设备在列表中存在,则返回他的位置
	 * 
	 * @return 在列表中,返回他的位置;不存在 return -1
	 */
	public int indexOf(RemoteDevice device) {
		int result = -1;
		if (remoteDevices != null && device != null)
			result = remoteDevices.indexOf(device);
		return result;
	}

	public void clear() {
		remoteDevices.clear();
		notifyDataSetChanged();
	}

	public static class Holder {
		public ImageView image;
		public TextView name;
		public TextView time;
	}

	@Override
	protected String getCachePath() {
		return "device_icon_cache";
	}

	@Override
	protected long getItemResId(int num) {
		return getItemId(num);
	}

	@Override
	protected ImageWorker getImageWorker() {
		return new ImageFetcher(context, 48, 48);
	}

	@Override
	protected int getLoadingResId() {
		return R.drawable.dlna_icon;
	}

}
