/*
 * Stand-in for Cling 1.x's RegistryListener. Registry.addListener bridges a jUPnP listener to it.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Lacks Cling's remoteDeviceDiscoveryStarted and remoteDeviceDiscoveryFailed callbacks.
 */
public interface RegistryListener {

	void remoteDeviceAdded(Registry registry, RemoteDevice device);

	void remoteDeviceUpdated(Registry registry, RemoteDevice device);

	void remoteDeviceRemoved(Registry registry, RemoteDevice device);

	void localDeviceAdded(Registry registry, LocalDevice device);

	void localDeviceRemoved(Registry registry, LocalDevice device);

	void beforeShutdown(Registry registry);

	void afterShutdown();
}
