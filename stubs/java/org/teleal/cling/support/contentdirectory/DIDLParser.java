// Stand-in for Cling 1.x's org.teleal.cling.support.contentdirectory.DIDLParser: converts the
// stand-in DIDL model to and from jUPnP's org.jupnp.support.model classes and hands the XML work to
// jUPnP's org.jupnp.support.contentdirectory.DIDLParser. Parsed objects come back as plain
// Containers and Items that carry their upnp:class.
package org.teleal.cling.support.contentdirectory;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLParser {

	/** DIDL-Lite XML without nested items in containers. */
	public String generate(DIDLContent content) throws Exception {
		return generate(content, false);
	}

	/** DIDL-Lite XML; with nestedItems, a container's items are written inside it. */
	public String generate(DIDLContent content, boolean nestedItems) throws Exception {
		org.jupnp.support.model.DIDLContent j = new org.jupnp.support.model.DIDLContent();
		if (content.getContainers() != null) {
			for (Container c : content.getContainers()) {
				j.addContainer(toJupnp(c));
			}
		}
		if (content.getItems() != null) {
			for (Item i : content.getItems()) {
				j.addItem(toJupnp(i));
			}
		}
		return new org.jupnp.support.contentdirectory.DIDLParser().generate(j, nestedItems);
	}

	public DIDLContent parse(String xml) throws Exception {
		org.jupnp.support.model.DIDLContent j = new org.jupnp.support.contentdirectory.DIDLParser().parse(xml);
		DIDLContent content = new DIDLContent();
		for (org.jupnp.support.model.container.Container c : j.getContainers()) {
			content.addContainer(fromJupnp(c));
		}
		for (org.jupnp.support.model.item.Item i : j.getItems()) {
			content.addItem(fromJupnp(i));
		}
		return content;
	}

	/**
	 * Only these fields cross over in either direction; properties such as artist or album, desc
	 * metadata, write status and an item's refID are dropped, which Cling's DIDLParser writes and
	 * reads.
	 */
	private static void copy(DIDLObject from, org.jupnp.support.model.DIDLObject to) {
		to.setId(from.getId());
		to.setParentID(from.getParentID());
		to.setTitle(from.getTitle());
		to.setCreator(from.getCreator());
		to.setRestricted(from.isRestricted());
		if (from.getClazz() != null) {
			to.setClazz(new org.jupnp.support.model.DIDLObject.Class(from.getClazz().getValue()));
		}
		if (from.getResources() != null) {
			for (Res r : from.getResources()) {
				to.addResource(r.getJupnp());
			}
		}
	}

	private static void copy(org.jupnp.support.model.DIDLObject from, DIDLObject to) {
		to.setId(from.getId());
		to.setParentID(from.getParentID());
		to.setTitle(from.getTitle());
		to.setCreator(from.getCreator());
		to.setRestricted(from.isRestricted());
		if (from.getClazz() != null) {
			to.setClazz(new DIDLObject.Class(from.getClazz().getValue()));
		}
		List<Res> resources = new ArrayList<Res>();
		for (org.jupnp.support.model.Res r : from.getResources()) {
			resources.add(new Res(r));
		}
		to.setResources(resources);
	}

	private static org.jupnp.support.model.container.Container toJupnp(Container c) {
		org.jupnp.support.model.container.Container j = new org.jupnp.support.model.container.Container();
		copy(c, j);
		j.setChildCount(c.getChildCount());
		j.setSearchable(c.isSearchable());
		if (c.getContainers() != null) {
			for (Container child : c.getContainers()) {
				j.addContainer(toJupnp(child));
			}
		}
		if (c.getItems() != null) {
			for (Item child : c.getItems()) {
				j.addItem(toJupnp(child));
			}
		}
		return j;
	}

	private static org.jupnp.support.model.item.Item toJupnp(Item i) {
		org.jupnp.support.model.item.Item j = new org.jupnp.support.model.item.Item();
		copy(i, j);
		return j;
	}

	private static Container fromJupnp(org.jupnp.support.model.container.Container j) {
		Container c = new Container();
		copy(j, c);
		c.setChildCount(j.getChildCount());
		c.setSearchable(j.isSearchable());
		for (org.jupnp.support.model.container.Container child : j.getContainers()) {
			c.getContainers().add(fromJupnp(child));
		}
		for (org.jupnp.support.model.item.Item child : j.getItems()) {
			c.getItems().add(fromJupnp(child));
		}
		return c;
	}

	private static Item fromJupnp(org.jupnp.support.model.item.Item j) {
		Item i = new Item();
		copy(j, i);
		return i;
	}
}
