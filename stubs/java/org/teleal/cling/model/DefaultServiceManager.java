/*
 * Stand-in for Cling 1.x's DefaultServiceManager, built on jUPnP's DefaultServiceManager, which
 * creates the service implementation from its class (public no-argument constructor).
 */
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> {

	private final org.jupnp.model.DefaultServiceManager<T> manager;

	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
		manager = new org.jupnp.model.DefaultServiceManager<T>(service.getJupnp(), serviceClass);
	}

	public org.jupnp.model.DefaultServiceManager<T> getJupnp() {
		return manager;
	}
}
