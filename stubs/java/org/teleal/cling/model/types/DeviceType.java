/*
 * Stand-in for Cling 1.x's DeviceType, wrapping a jUPnP DeviceType.
 */
package org.teleal.cling.model.types;

public class DeviceType {

	private final org.jupnp.model.types.DeviceType type;

	public DeviceType(org.jupnp.model.types.DeviceType type) {
		this.type = type;
	}

	public org.jupnp.model.types.DeviceType getJupnp() {
		return type;
	}

	/**
	 * The simple type name, e.g. "MediaServer".
	 */
	public String getType() {
		return type.getType();
	}
}
