// Stand-in for Cling 1.x's org.teleal.cling.support.model.TransportAction: the AVTransport actions,
// named as in jUPnP's org.jupnp.support.model.TransportAction.
package org.teleal.cling.support.model;

public enum TransportAction {

	Play,
	Stop,
	Pause,
	Seek,
	Next,
	Previous,
	Record;

	/** null for null. */
	public static TransportAction[] fromJupnp(org.jupnp.support.model.TransportAction[] actions) {
		if (actions == null) {
			return null;
		}
		TransportAction[] result = new TransportAction[actions.length];
		for (int i = 0; i < actions.length; i++) {
			result[i] = valueOf(actions[i].name());
		}
		return result;
	}
}
