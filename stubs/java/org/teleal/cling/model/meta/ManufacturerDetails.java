/*
 * Stand-in for Cling 1.x's ManufacturerDetails, wrapping jUPnP's ManufacturerDetails.
 */
package org.teleal.cling.model.meta;

public class ManufacturerDetails {

	private final org.jupnp.model.meta.ManufacturerDetails details;

	public ManufacturerDetails(String manufacturer, String manufacturerURI) {
		details = new org.jupnp.model.meta.ManufacturerDetails(manufacturer, manufacturerURI);
	}

	public org.jupnp.model.meta.ManufacturerDetails getJupnp() {
		return details;
	}
}
