/*
 * Stand-in for Cling 1.x's RemoteDevice, wrapping a jUPnP RemoteDevice found on the network.
 */
package org.teleal.cling.model.meta;

import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.types.UDAServiceType;

public class RemoteDevice extends Device {

	public RemoteDevice(org.jupnp.model.meta.RemoteDevice device) {
		super(device);
	}

	@Override
	public org.jupnp.model.meta.RemoteDevice getJupnp() {
		return (org.jupnp.model.meta.RemoteDevice) device;
	}

	/**
	 * Resolves a URI relative to the device's descriptor location.
	 */
	public URL normalizeURI(URI relativeOrAbsoluteURI) {
		return getJupnp().normalizeURI(relativeOrAbsoluteURI);
	}

	/**
	 * Null when neither the device nor its embedded devices offer the service type.
	 */
	public RemoteService findService(UDAServiceType serviceType) {
		org.jupnp.model.meta.RemoteService service = getJupnp().findService(serviceType.getJupnp());
		return service == null ? null : new RemoteService(service);
	}
}
