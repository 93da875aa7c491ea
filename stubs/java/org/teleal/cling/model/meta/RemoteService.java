/*
 * Stand-in for Cling 1.x's RemoteService, wrapping a jUPnP RemoteService.
 */
package org.teleal.cling.model.meta;

public class RemoteService extends Service {

	private final org.jupnp.model.meta.RemoteService service;

	public RemoteService(org.jupnp.model.meta.RemoteService service) {
		this.service = service;
	}

	@Override
	public org.jupnp.model.meta.RemoteService getJupnp() {
		return service;
	}
}
