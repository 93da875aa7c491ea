// Stand-in for Cling 1.x's org.teleal.cling.support.lastchange.LastChange: jUPnP's
// org.jupnp.support.lastchange.LastChange parses the XML; getEventedValue converts the jUPnP value
// into the requested stand-in EventedValue.
package org.teleal.cling.support.lastchange;

import java.lang.reflect.Constructor;

public class LastChange {

	private final org.jupnp.support.lastchange.LastChange jupnp;

	public LastChange(LastChangeParser parser, String xml) throws Exception {
		this.jupnp = new org.jupnp.support.lastchange.LastChange(parser.getJupnp(), xml);
	}

	/**
	 * The value of the given type for that instance, or null when the event does not carry it. The
	 * type's constructor with one jUPnP EventedValue parameter names the jUPnP type to look up.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends EventedValue<?>> T getEventedValue(int instanceID, Class<T> type) {
		for (Constructor<?> ctor : type.getConstructors()) {
			Class<?>[] params = ctor.getParameterTypes();
			if (params.length == 1
					&& org.jupnp.support.lastchange.EventedValue.class.isAssignableFrom(params[0])) {
				Object value = jupnp.getEventedValue(instanceID, (Class) params[0]);
				if (value == null) {
					return null;
				}
				try {
					return (T) ctor.newInstance(value);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new IllegalArgumentException("Not a LastChange variable: " + type);
	}
}
