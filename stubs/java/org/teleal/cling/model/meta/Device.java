/*
 * Stand-in for Cling 1.x's Device: base of the wrappers around jUPnP's local and remote devices.
 * Two wrappers of the same kind are equal when their UDNs are, so a device reached twice through
 * the registry compares equal.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public abstract class Device {

	protected final org.jupnp.model.meta.Device<?, ?, ?> device;

	protected Device(org.jupnp.model.meta.Device<?, ?, ?> device) {
		this.device = device;
	}

	/**
	 * Wraps a jUPnP device into a LocalDevice or RemoteDevice; null stays null.
	 */
	public static Device wrap(org.jupnp.model.meta.Device<?, ?, ?> device) {
		if (device instanceof org.jupnp.model.meta.LocalDevice) {
			return new LocalDevice((org.jupnp.model.meta.LocalDevice) device);
		} else if (device instanceof org.jupnp.model.meta.RemoteDevice) {
			return new RemoteDevice((org.jupnp.model.meta.RemoteDevice) device);
		}
		return null;
	}

	public org.jupnp.model.meta.Device<?, ?, ?> getJupnp() {
		return device;
	}

	public DeviceIdentity getIdentity() {
		return new DeviceIdentity(device.getIdentity());
	}

	public DeviceType getType() {
		return device.getType() == null ? null : new DeviceType(device.getType());
	}

	public DeviceDetails getDetails() {
		return device.getDetails() == null ? null : new DeviceDetails(device.getDetails());
	}

	public String getDisplayString() {
		return device.getDisplayString();
	}

	public Icon[] getIcons() {
		org.jupnp.model.meta.Icon[] icons = device.getIcons();
		Icon[] result = new Icon[icons.length];
		for (int i = 0; i < icons.length; i++) {
			result[i] = new Icon(icons[i]);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
				&& device.getIdentity().getUdn().equals(((Device) o).device.getIdentity().getUdn());
	}

	@Override
	public int hashCode() {
		return device.getIdentity().getUdn().hashCode();
	}
}
