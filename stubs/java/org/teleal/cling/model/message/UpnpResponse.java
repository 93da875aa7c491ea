/*
 * Stand-in for Cling 1.x's UpnpResponse, wrapping a jUPnP UpnpResponse.
 */
package org.teleal.cling.model.message;

public class UpnpResponse {

	private final org.jupnp.model.message.UpnpResponse response;

	public UpnpResponse(org.jupnp.model.message.UpnpResponse response) {
		this.response = response;
	}

	public org.jupnp.model.message.UpnpResponse getJupnp() {
		return response;
	}

	public int getStatusCode() {
		return response.getStatusCode();
	}

	public String getStatusMessage() {
		return response.getStatusMessage();
	}

	@Override
	public String toString() {
		return response.getResponseDetails();
	}
}
