/*
 * Stand-in for Cling 1.x's DeviceDetails, wrapping jUPnP's DeviceDetails.
 */
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final org.jupnp.model.meta.DeviceDetails details;

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
		details = new org.jupnp.model.meta.DeviceDetails(friendlyName,
				manufacturerDetails == null ? null : manufacturerDetails.getJupnp(),
				modelDetails == null ? null : modelDetails.getJupnp());
	}

	public DeviceDetails(org.jupnp.model.meta.DeviceDetails details) {
		this.details = details;
	}

	public org.jupnp.model.meta.DeviceDetails getJupnp() {
		return details;
	}

	public String getFriendlyName() {
		return details.getFriendlyName();
	}
}
