// Stand-in for Cling 1.x's org.teleal.cling.support.model.container.MusicGenre: a Container whose
// class is jUPnP's org.jupnp.support.model.container.MusicGenre.CLASS.
package org.teleal.cling.support.model.container;

import org.teleal.cling.support.model.DIDLObject;

public class MusicGenre extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class(
			org.jupnp.support.model.container.MusicGenre.CLASS.getValue());

	public MusicGenre(String id, String parentID, String title, String creator, Integer childCount) {
		super(id, parentID, title, creator, CLASS, childCount);
	}
}
