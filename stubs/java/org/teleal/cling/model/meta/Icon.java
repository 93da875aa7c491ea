/*
 * Stand-in for Cling 1.x's Icon, wrapping a jUPnP Icon (whose data jUPnP reads from the file and
 * serves with the device).
 */
package org.teleal.cling.model.meta;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class Icon {

	private final org.jupnp.model.meta.Icon icon;

	public Icon(String mimeType, int width, int height, int depth, File file) throws IOException {
		icon = new org.jupnp.model.meta.Icon(mimeType, width, height, depth, file);
	}

	public Icon(org.jupnp.model.meta.Icon icon) {
		this.icon = icon;
	}

	public org.jupnp.model.meta.Icon getJupnp() {
		return icon;
	}

	/**
	 * As given in the device description, often relative; see RemoteDevice.normalizeURI.
	 */
	public URI getUri() {
		return icon.getUri();
	}
}
