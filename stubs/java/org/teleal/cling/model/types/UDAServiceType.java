/*
 * Stand-in for Cling 1.x's UDAServiceType (urn:schemas-upnp-org:service:TYPE:1), built on jUPnP's
 * UDAServiceType.
 */
package org.teleal.cling.model.types;

public class UDAServiceType {

	private final org.jupnp.model.types.UDAServiceType type;

	public UDAServiceType(String type) {
		this.type = new org.jupnp.model.types.UDAServiceType(type);
	}

	public org.jupnp.model.types.UDAServiceType getJupnp() {
		return type;
	}
}
