/*
 * Stand-in for Cling 1.x's LocalService, wrapping a jUPnP LocalService (built by
 * AnnotationLocalServiceBinder).
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;

public class LocalService<T> extends Service {

	private final org.jupnp.model.meta.LocalService<T> service;

	public LocalService(org.jupnp.model.meta.LocalService<T> service) {
		this.service = service;
	}

	@Override
	public org.jupnp.model.meta.LocalService<T> getJupnp() {
		return service;
	}

	public void setManager(DefaultServiceManager<T> manager) {
		service.setManager(manager.getJupnp());
	}
}
