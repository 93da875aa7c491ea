/*
 * Stand-in for Cling 1.x's AndroidUpnpService, the binder interface of AndroidUpnpServiceImpl.
 */
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * Gives access to the Cling UPnP service and to its configuration, control point and registry.
 */
public interface AndroidUpnpService {
	
	public UpnpService get();

    public UpnpServiceConfiguration getConfiguration();

    public ControlPoint getControlPoint();
    
    public Registry getRegistry();
    
}
