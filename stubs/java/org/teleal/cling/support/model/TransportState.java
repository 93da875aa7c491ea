// Stand-in for Cling 1.x's org.teleal.cling.support.model.TransportState: the AVTransport states,
// named as in jUPnP's org.jupnp.support.model.TransportState.
package org.teleal.cling.support.model;

public enum TransportState {

	STOPPED,
	PLAYING,
	TRANSITIONING,
	PAUSED_PLAYBACK,
	PAUSED_RECORDING,
	RECORDING,
	NO_MEDIA_PRESENT,
	CUSTOM;

	/** null for null. */
	public static TransportState fromJupnp(org.jupnp.support.model.TransportState state) {
		return state == null ? null : valueOf(state.name());
	}
}
