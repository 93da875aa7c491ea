// Stand-in for Cling 1.x's org.teleal.cling.support.model.container.MusicAlbum: a Container whose
// class is jUPnP's org.jupnp.support.model.container.MusicAlbum.CLASS.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class MusicAlbum extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class(
			org.jupnp.support.model.container.MusicAlbum.CLASS.getValue());
}
