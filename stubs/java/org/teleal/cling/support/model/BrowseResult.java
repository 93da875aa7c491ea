// Stand-in for Cling 1.x's org.teleal.cling.support.model.BrowseResult: wraps jUPnP's
// org.jupnp.support.model.BrowseResult (DIDL result, number returned, total matches).
package org.teleal.cling.support.model;

public class BrowseResult {

	private final org.jupnp.support.model.BrowseResult jupnp;

	public BrowseResult(String result, long count, long totalMatches) {
		this.jupnp = new org.jupnp.support.model.BrowseResult(result, count, totalMatches);
	}

	public org.jupnp.support.model.BrowseResult getJupnp() {
		return jupnp;
	}
}
