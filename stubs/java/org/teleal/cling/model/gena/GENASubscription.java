/*
 * Stand-in for Cling 1.x's GENASubscription, wrapping a jUPnP GENASubscription.
 */
package org.teleal.cling.model.gena;

import java.util.Map;

public class GENASubscription {

	private final org.jupnp.model.gena.GENASubscription<?> subscription;

	public GENASubscription(org.jupnp.model.gena.GENASubscription<?> subscription) {
		this.subscription = subscription;
	}

	/**
	 * State variable name to value; each value's toString() is the variable's string form.
	 */
	public Map<String, ?> getCurrentValues() {
		return subscription.getCurrentValues();
	}
}
