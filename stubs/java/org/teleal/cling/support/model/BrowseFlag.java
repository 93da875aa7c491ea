// Stand-in for Cling 1.x's org.teleal.cling.support.model.BrowseFlag: each constant hands the work
// to the jUPnP org.jupnp.support.model.BrowseFlag of the same name.
package org.teleal.cling.support.model;

public enum BrowseFlag {

	METADATA,
	DIRECT_CHILDREN;

	public org.jupnp.support.model.BrowseFlag getJupnp() {
		return org.jupnp.support.model.BrowseFlag.valueOf(name());
	}

	/** null for null. */
	public static BrowseFlag fromJupnp(org.jupnp.support.model.BrowseFlag flag) {
		return flag == null ? null : valueOf(flag.name());
	}

	/** The protocol string, "BrowseMetadata" or "BrowseDirectChildren". */
	@Override
	public String toString() {
		return getJupnp().toString();
	}
}
