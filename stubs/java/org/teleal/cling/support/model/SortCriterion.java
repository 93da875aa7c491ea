// Stand-in for Cling 1.x's org.teleal.cling.support.model.SortCriterion: wraps jUPnP's
// org.jupnp.support.model.SortCriterion ("+dc:title" style).
package org.teleal.cling.support.model;

public class SortCriterion {

	private final org.jupnp.support.model.SortCriterion jupnp;

	public SortCriterion(org.jupnp.support.model.SortCriterion jupnp) {
		this.jupnp = jupnp;
	}
}
