// Stand-in for Cling 1.x's org.teleal.cling.support.model.TransportInfo: wraps jUPnP's
// org.jupnp.support.model.TransportInfo (the GetTransportInfo outputs).
package org.teleal.cling.support.model;

public class TransportInfo {

	private final org.jupnp.support.model.TransportInfo jupnp;

	public TransportInfo(org.jupnp.support.model.TransportInfo jupnp) {
		this.jupnp = jupnp;
	}

	public TransportState getCurrentTransportState() {
		return TransportState.fromJupnp(jupnp.getCurrentTransportState());
	}
}
