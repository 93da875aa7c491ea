/*
 * Stand-in for Cling 1.x's DeviceIdentity, wrapping a jUPnP DeviceIdentity.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {

	private final org.jupnp.model.meta.DeviceIdentity identity;

	public DeviceIdentity(UDN udn, Integer maxAgeSeconds) {
		identity = new org.jupnp.model.meta.DeviceIdentity(udn.getJupnp(), maxAgeSeconds);
	}

	public DeviceIdentity(org.jupnp.model.meta.DeviceIdentity identity) {
		this.identity = identity;
	}

	public org.jupnp.model.meta.DeviceIdentity getJupnp() {
		return identity;
	}

	/**
	 * Each call builds a new UDN, unlike Cling, which returns its stored instance.
	 */
	public UDN getUdn() {
		return new UDN(identity.getUdn().getIdentifierString());
	}
}
