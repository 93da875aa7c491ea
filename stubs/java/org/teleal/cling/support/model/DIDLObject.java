// Stand-in for Cling 1.x's org.teleal.cling.support.model.DIDLObject: the common DIDL-Lite fields.
// DIDLParser converts these objects to and from jUPnP's org.jupnp.support.model classes, which do
// the XML work. Two objects are equal when their ids are equal.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

	/** A upnp:class value such as "object.item.audioItem". */
	public static class Class {

		private final String value;

		public Class(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private String id;
	private String parentID;
	private String title;
	private String creator;
	private boolean restricted = true;
	private Class clazz;
	private List<Res> resources = new ArrayList<Res>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public List<Res> getResources() {
		return resources;
	}

	public void setResources(List<Res> resources) {
		this.resources = resources;
	}

	public DIDLObject addResource(Res resource) {
		resources.add(resource);
		return this;
	}

	/** The first resource, or null when there is none. */
	public Res getFirstResource() {
		return (resources == null || resources.isEmpty()) ? null : resources.get(0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DIDLObject) || id == null) {
			return false;
		}
		return id.equals(((DIDLObject) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
