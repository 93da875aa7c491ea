// Stand-in for Cling 1.x's org.teleal.common.util.MimeType: a type/subtype pair that hands the work
// to jUPnP's org.jupnp.util.MimeType.
package org.teleal.common.util;

public class MimeType {

	private final String type;
	private final String subtype;

	public MimeType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
	}

	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public org.jupnp.util.MimeType getJupnp() {
		return new org.jupnp.util.MimeType(type, subtype);
	}

	@Override
	public String toString() {
		return getJupnp().toString();
	}
}
