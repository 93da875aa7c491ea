// Stand-in for Cling 1.x's org.teleal.cling.model.ModelUtil: the time string helpers, handed to
// jUPnP's org.jupnp.model.ModelUtil.
package org.teleal.cling.model;

public class ModelUtil {

	/** Seconds to "HH:MM:SS". */
	public static String toTimeString(long seconds) {
		return org.jupnp.model.ModelUtil.toTimeString(seconds);
	}

	/** "H:MM:SS" (optionally with ".mmm") to seconds. */
	public static long fromTimeString(String s) {
		return org.jupnp.model.ModelUtil.fromTimeString(s);
	}
}
