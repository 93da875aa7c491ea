/*
 * Stand-in for Cling 1.x's UpnpServiceConfiguration. It only carries the jUPnP configuration the
 * stack runs on.
 */
package org.teleal.cling;

public interface UpnpServiceConfiguration {

	org.jupnp.UpnpServiceConfiguration getJupnp();
}
