/*
 * Stand-in for Cling 1.x's ActionCallback. ControlPoint.execute runs the wrapped jUPnP invocation
 * through a jUPnP ActionCallback and reports back here.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ActionCallback {

	protected final ActionInvocation actionInvocation;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public abstract void success(ActionInvocation invocation);

	/**
	 * operation is null when no response arrived.
	 */
	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
