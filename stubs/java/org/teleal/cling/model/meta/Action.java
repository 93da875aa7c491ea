/*
 * Stand-in for Cling 1.x's Action, wrapping a jUPnP Action.
 */
package org.teleal.cling.model.meta;

public class Action {

	private final org.jupnp.model.meta.Action<?> action;

	public Action(org.jupnp.model.meta.Action<?> action) {
		this.action = action;
	}

	public org.jupnp.model.meta.Action<?> getJupnp() {
		return action;
	}
}
