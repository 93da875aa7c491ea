/*
 * Stand-in for Cling 1.x's AnnotationLocalServiceBinder. jUPnP's AnnotationLocalServiceBinder
 * reads the class's (inherited) jUPnP annotations into a jUPnP LocalService.
 */
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;

public class AnnotationLocalServiceBinder {

	@SuppressWarnings("unchecked")
	public <T> LocalService<T> read(Class<T> clazz) {
		return new LocalService<T>(new org.jupnp.binding.annotations.AnnotationLocalServiceBinder().read(clazz));
	}
}
