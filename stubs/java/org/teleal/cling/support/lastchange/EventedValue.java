// Stand-in for Cling 1.x's org.teleal.cling.support.lastchange.EventedValue: one variable of a
// LastChange event. Each subclass has a public constructor taking its jUPnP evented value (the
// org.jupnp.support.lastchange.EventedValue subclass of the same name); LastChange uses it.
package org.teleal.cling.support.lastchange;

public abstract class EventedValue<V> {

	private final V value;

	protected EventedValue(V value) {
		this.value = value;
	}

	public V getValue() {
		return value;
	}
}
