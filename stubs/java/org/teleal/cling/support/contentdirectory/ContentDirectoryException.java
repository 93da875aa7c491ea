// Stand-in for Cling 1.x's org.teleal.cling.support.contentdirectory.ContentDirectoryException: it
// is a jUPnP org.jupnp.support.contentdirectory.ContentDirectoryException, so when a Browse or
// Search throws it, jUPnP returns it to the control point as a UPnP error.
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.model.types.ErrorCode;

public class ContentDirectoryException extends org.jupnp.support.contentdirectory.ContentDirectoryException {

	private static final long serialVersionUID = 1L;

	public ContentDirectoryException(ErrorCode errorCode, String message) {
		super(errorCode.getJupnp(), message);
	}
}
