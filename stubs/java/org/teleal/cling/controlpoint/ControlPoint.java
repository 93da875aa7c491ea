/*
 * Stand-in for Cling 1.x's ControlPoint. It hands searches, actions and subscriptions to jUPnP's
 * control point.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.message.UpnpResponse;

public class ControlPoint {

	private final org.jupnp.controlpoint.ControlPoint controlPoint;

	public ControlPoint(org.jupnp.controlpoint.ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	/**
	 * Searches for all devices (ssdp:all), replies spread over mxSeconds.
	 */
	public void search(int mxSeconds) {
		controlPoint.search(mxSeconds);
	}

	/**
	 * Sends the invocation asynchronously; success or failure is called on jUPnP's thread.
	 */
	public void execute(final ActionCallback callback) {
		controlPoint.execute(new org.jupnp.controlpoint.ActionCallback(callback.getActionInvocation().getJupnp()) {
			@Override
			public void success(org.jupnp.model.action.ActionInvocation invocation) {
				callback.success(callback.getActionInvocation());
			}

			@Override
			public void failure(org.jupnp.model.action.ActionInvocation invocation,
					org.jupnp.model.message.UpnpResponse operation, String defaultMsg) {
				callback.failure(callback.getActionInvocation(),
						operation == null ? null : new UpnpResponse(operation), defaultMsg);
			}
		});
	}

	public void execute(SubscriptionCallback callback) {
		controlPoint.execute(callback.getJupnp());
	}
}
