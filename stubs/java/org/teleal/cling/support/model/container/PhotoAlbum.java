// Stand-in for Cling 1.x's org.teleal.cling.support.model.container.PhotoAlbum: a Container whose
// class is jUPnP's org.jupnp.support.model.container.PhotoAlbum.CLASS.
package org.teleal.cling.support.model.container;

import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class PhotoAlbum extends Container {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class(
			org.jupnp.support.model.container.PhotoAlbum.CLASS.getValue());

	/** The photos become the album's items. */
	public PhotoAlbum(String id, String parentID, String title, String creator, Integer childCount,
			List<? extends Item> photos) {
		super(id, parentID, title, creator, CLASS, childCount);
		if (photos != null) {
			getItems().addAll(photos);
		}
	}
}
