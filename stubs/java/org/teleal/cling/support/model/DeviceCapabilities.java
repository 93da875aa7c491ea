// Stand-in for Cling 1.x's org.teleal.cling.support.model.DeviceCapabilities: wraps jUPnP's
// org.jupnp.support.model.DeviceCapabilities (the GetDeviceCapabilities outputs).
package org.teleal.cling.support.model;

public class DeviceCapabilities {

	private final org.jupnp.support.model.DeviceCapabilities jupnp;

	public DeviceCapabilities(org.jupnp.support.model.DeviceCapabilities jupnp) {
		this.jupnp = jupnp;
	}

	@Override
	public String toString() {
		return "PlayMedia: " + jupnp.getPlayMediaString() + ", RecMedia: " + jupnp.getRecMediaString()
				+ ", RecQualityModes: " + jupnp.getRecQualityModesString();
	}
}
