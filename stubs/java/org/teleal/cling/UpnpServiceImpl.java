/*
 * Stand-in for Cling 1.x's UpnpServiceImpl. It creates and starts a jUPnP UpnpServiceImpl on the
 * given configuration and wraps its registry and control point.
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {

	private final UpnpServiceConfiguration configuration;
	private final org.jupnp.UpnpServiceImpl upnpService;
	private final Registry registry;
	private final ControlPoint controlPoint;

	public UpnpServiceImpl(UpnpServiceConfiguration configuration) {
		this.configuration = configuration;
		upnpService = new org.jupnp.UpnpServiceImpl(configuration.getJupnp());
		upnpService.startup();
		registry = new Registry(upnpService.getRegistry());
		controlPoint = new ControlPoint(upnpService.getControlPoint());
	}

	public org.jupnp.UpnpService getJupnp() {
		return upnpService;
	}

	public UpnpServiceConfiguration getConfiguration() {
		return configuration;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void shutdown() {
		upnpService.shutdown();
	}
}
