// Stand-in for Cling 1.x's org.teleal.cling.support.model.item.VideoItem: an Item whose class is
// jUPnP's org.jupnp.support.model.item.VideoItem.CLASS.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class VideoItem extends Item {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class(
			org.jupnp.support.model.item.VideoItem.CLASS.getValue());

	public VideoItem(String id, String parentID, String title, String creator) {
		super(id, parentID, title, creator, CLASS);
	}
}
