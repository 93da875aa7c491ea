// Stand-in for Cling 1.x's org.teleal.cling.support.connectionmanager.ConnectionManagerService: it
// is jUPnP's annotated org.jupnp.support.connectionmanager.ConnectionManagerService, which answers
// GetProtocolInfo, GetCurrentConnectionIDs and GetCurrentConnectionInfo.
package org.teleal.cling.support.connectionmanager;

public class ConnectionManagerService extends org.jupnp.support.connectionmanager.ConnectionManagerService {

	public ConnectionManagerService() {
		super();
	}
}
