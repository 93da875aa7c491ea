// Stand-in for Cling 1.x's org.teleal.cling.support.model.ProtocolInfo: wraps jUPnP's
// org.jupnp.support.model.ProtocolInfo.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {

	private final org.jupnp.support.model.ProtocolInfo jupnp;

	/** "http-get:*:type/subtype:*". */
	public ProtocolInfo(MimeType contentFormatMimeType) {
		this(new org.jupnp.support.model.ProtocolInfo(contentFormatMimeType.getJupnp()));
	}

	public ProtocolInfo(org.jupnp.support.model.ProtocolInfo jupnp) {
		this.jupnp = jupnp;
	}

	public MimeType getContentFormatMimeType() {
		org.jupnp.util.MimeType m = jupnp.getContentFormatMimeType();
		return new MimeType(m.getType(), m.getSubtype());
	}

	public org.jupnp.support.model.ProtocolInfo getJupnp() {
		return jupnp;
	}
}
