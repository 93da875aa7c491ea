// Stand-in for Cling 1.x's org.teleal.cling.support.model.PositionInfo: wraps jUPnP's
// org.jupnp.support.model.PositionInfo (the GetPositionInfo outputs).
package org.teleal.cling.support.model;

public class PositionInfo {

	private final org.jupnp.support.model.PositionInfo jupnp;

	public PositionInfo(org.jupnp.support.model.PositionInfo jupnp) {
		this.jupnp = jupnp;
	}

	public String getRelTime() {
		return jupnp.getRelTime();
	}

	public String getTrackDuration() {
		return jupnp.getTrackDuration();
	}
}
