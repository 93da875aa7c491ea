// Stand-in for Cling 1.x's org.teleal.cling.support.model.item.Item: a DIDL-Lite item. DIDLParser
// converts it to and from jUPnP's org.jupnp.support.model.item.Item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {

	public Item() {
	}

	protected Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz) {
		setId(id);
		setParentID(parentID);
		setTitle(title);
		setCreator(creator);
		setClazz(clazz);
	}
}
