// Stand-in for Cling 1.x's org.teleal.cling.support.model.container.Container: a DIDL-Lite
// container with its child count and its child containers and items. DIDLParser converts it to and
// from jUPnP's org.jupnp.support.model.container.Container.
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {

	private Integer childCount;
	private boolean searchable;
	private List<Container> containers = new ArrayList<Container>();
	private List<Item> items = new ArrayList<Item>();

	public Container() {
	}

	protected Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz,
			Integer childCount) {
		setId(id);
		setParentID(parentID);
		setTitle(title);
		setCreator(creator);
		setClazz(clazz);
		this.childCount = childCount;
	}

	public Integer getChildCount() {
		return childCount;
	}

	public void setChildCount(Integer childCount) {
		this.childCount = childCount;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public List<Container> getContainers() {
		return containers;
	}

	public void setContainers(List<Container> containers) {
		this.containers = containers;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
