// Stand-in for Cling 1.x's org.teleal.cling.support.model.item.AudioItem: an Item whose class is
// jUPnP's org.jupnp.support.model.item.AudioItem.CLASS.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class AudioItem extends Item {

	public static final DIDLObject.Class CLASS = new DIDLObject.Class(
			org.jupnp.support.model.item.AudioItem.CLASS.getValue());

	public AudioItem(String id, String parentID, String title, String creator) {
		super(id, parentID, title, creator, CLASS);
	}
}
