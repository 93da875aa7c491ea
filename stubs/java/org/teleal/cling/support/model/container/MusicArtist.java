// Stand-in for Cling 1.x's org.teleal.cling.support.model.container.MusicArtist: a Container whose
// class is jUPnP's org.jupnp.support.model.container.MusicArtist.CLASS.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class MusicArtist extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class(
			org.jupnp.support.model.container.MusicArtist.CLASS.getValue());
}
