/*
 * Stand-in for Cling 1.x's UpnpService: the running UPnP stack. The work is handed to jUPnP
 * (see UpnpServiceImpl).
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

	UpnpServiceConfiguration getConfiguration();

	ControlPoint getControlPoint();

	Registry getRegistry();

	void shutdown();
}
