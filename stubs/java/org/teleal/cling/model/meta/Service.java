/*
 * Stand-in for Cling 1.x's Service: base of the wrappers around jUPnP's local and remote services.
 */
package org.teleal.cling.model.meta;

public abstract class Service {

	public abstract org.jupnp.model.meta.Service<?, ?> getJupnp();

	/**
	 * Null when the service has no such action.
	 */
	public Action getAction(String name) {
		org.jupnp.model.meta.Action<?> action = getJupnp().getAction(name);
		return action == null ? null : new Action(action);
	}
}
