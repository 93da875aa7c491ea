// Stand-in for Cling 1.x's org.teleal.cling.support.model.MediaInfo: wraps jUPnP's
// org.jupnp.support.model.MediaInfo (the GetMediaInfo outputs).
package org.teleal.cling.support.model;

public class MediaInfo {

	private final org.jupnp.support.model.MediaInfo jupnp;

	public MediaInfo(org.jupnp.support.model.MediaInfo jupnp) {
		this.jupnp = jupnp;
	}

	public String getCurrentURI() {
		return jupnp.getCurrentURI();
	}

	public String getCurrentURIMetaData() {
		return jupnp.getCurrentURIMetaData();
	}

	public String getMediaDuration() {
		return jupnp.getMediaDuration();
	}
}
