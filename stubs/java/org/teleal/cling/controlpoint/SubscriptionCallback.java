/*
 * Stand-in for Cling 1.x's SubscriptionCallback. The GENA subscription is driven by a jUPnP
 * SubscriptionCallback whose events are passed on to the abstract methods here. A requested
 * duration of Integer.MAX_VALUE goes out as "Second-infinite", which jUPnP handles.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

public abstract class SubscriptionCallback {

	private final org.jupnp.controlpoint.SubscriptionCallback callback;

	protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
		callback = new org.jupnp.controlpoint.SubscriptionCallback(service.getJupnp(), requestedDurationSeconds) {
			@Override
			protected void failed(org.jupnp.model.gena.GENASubscription subscription,
					org.jupnp.model.message.UpnpResponse responseStatus, Exception exception, String defaultMsg) {
				SubscriptionCallback.this.failed(wrap(subscription), wrap(responseStatus), exception, defaultMsg);
			}

			@Override
			protected void established(org.jupnp.model.gena.GENASubscription subscription) {
				SubscriptionCallback.this.established(wrap(subscription));
			}

			@Override
			protected void ended(org.jupnp.model.gena.GENASubscription subscription,
					org.jupnp.model.gena.CancelReason reason, org.jupnp.model.message.UpnpResponse responseStatus) {
				SubscriptionCallback.this.ended(wrap(subscription),
						reason == null ? null : CancelReason.valueOf(reason.name()), wrap(responseStatus));
			}

			@Override
			protected void eventReceived(org.jupnp.model.gena.GENASubscription subscription) {
				SubscriptionCallback.this.eventReceived(wrap(subscription));
			}

			@Override
			protected void eventsMissed(org.jupnp.model.gena.GENASubscription subscription, int numberOfMissedEvents) {
				SubscriptionCallback.this.eventsMissed(wrap(subscription), numberOfMissedEvents);
			}
		};
	}

	public org.jupnp.controlpoint.SubscriptionCallback getJupnp() {
		return callback;
	}

	/**
	 * Unsubscribes; does nothing when no subscription is established.
	 */
	public void end() {
		callback.end();
	}

	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus,
			Exception exception, String defaultMsg);

	protected abstract void established(GENASubscription subscription);

	protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	protected abstract void eventReceived(GENASubscription subscription);

	protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	/**
	 * A new wrapper is made for each call, so established, eventReceived and ended get different
	 * GENASubscription objects for one subscription, unlike Cling, which passes the same instance
	 * to each; compare their values, not identity.
	 */
	private static GENASubscription wrap(org.jupnp.model.gena.GENASubscription<?> subscription) {
		return subscription == null ? null : new GENASubscription(subscription);
	}

	private static UpnpResponse wrap(org.jupnp.model.message.UpnpResponse response) {
		return response == null ? null : new UpnpResponse(response);
	}
}
