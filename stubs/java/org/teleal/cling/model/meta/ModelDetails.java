/*
 * Stand-in for Cling 1.x's ModelDetails, wrapping jUPnP's ModelDetails.
 */
package org.teleal.cling.model.meta;

public class ModelDetails {

	private final org.jupnp.model.meta.ModelDetails details;

	public ModelDetails(String modelName, String modelDescription) {
		details = new org.jupnp.model.meta.ModelDetails(modelName, modelDescription);
	}

	public org.jupnp.model.meta.ModelDetails getJupnp() {
		return details;
	}
}
