/*
 * Stand-in for Cling 1.x's DefaultRegistryListener: a RegistryListener whose methods do nothing.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * Every method is empty, unlike Cling's, whose added and removed callbacks forward to
 * deviceAdded/deviceRemoved hooks.
 */
public class DefaultRegistryListener implements RegistryListener {

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}

	public void localDeviceAdded(Registry registry, LocalDevice device) {
	}

	public void localDeviceRemoved(Registry registry, LocalDevice device) {
	}

	public void beforeShutdown(Registry registry) {
	}

	public void afterShutdown() {
	}
}
