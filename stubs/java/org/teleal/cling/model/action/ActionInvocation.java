/*
 * Stand-in for Cling 1.x's ActionInvocation, wrapping a jUPnP ActionInvocation. After success the
 * outputs are read from getJupnp().
 */
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {

	private final org.jupnp.model.action.ActionInvocation<?> invocation;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ActionInvocation(Action action) {
		invocation = new org.jupnp.model.action.ActionInvocation(action.getJupnp());
	}

	public org.jupnp.model.action.ActionInvocation<?> getJupnp() {
		return invocation;
	}

	/**
	 * The value's string form is parsed by the argument's jUPnP datatype, so String, Boolean,
	 * Integer, Long and the unsigned integer types all end up as what the datatype wants.
	 */
	public void setInput(String argumentName, Object value) {
		invocation.setInput(argumentName, value == null ? null : value.toString());
	}
}
