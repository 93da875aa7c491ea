// Stand-in for Cling 1.x's org.teleal.cling.support.model.DIDLContent: the containers and items of
// one DIDL-Lite document. DIDLParser converts it to and from jUPnP's
// org.jupnp.support.model.DIDLContent.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContent {

	private List<Container> containers = new ArrayList<Container>();
	private List<Item> items = new ArrayList<Item>();

	public DIDLContent addContainer(Container container) {
		containers.add(container);
		return this;
	}

	public List<Container> getContainers() {
		return containers;
	}

	public void setContainers(List<Container> containers) {
		this.containers = containers;
	}

	public DIDLContent addItem(Item item) {
		items.add(item);
		return this;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
