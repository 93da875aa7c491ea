/*
 * Stand-in for Cling 1.x's Registry, wrapping jUPnP's registry. Devices come out as fresh
 * LocalDevice/RemoteDevice wrappers (equal by UDN); each added RegistryListener gets its own jUPnP
 * listener, kept in a map so removeListener finds it again.
 */
package org.teleal.cling.registry;

import java.util.HashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

/**
 * Cling's Registry is an interface; here it is a concrete class with only these members.
 */
public class Registry {

	private final org.jupnp.registry.Registry registry;
	private final Map<RegistryListener, org.jupnp.registry.RegistryListener> listeners =
			new HashMap<RegistryListener, org.jupnp.registry.RegistryListener>();

	public Registry(org.jupnp.registry.Registry registry) {
		this.registry = registry;
	}

	public org.jupnp.registry.Registry getJupnp() {
		return registry;
	}

	/**
	 * jUPnP then advertises the device and answers description, control and event requests.
	 */
	public void addDevice(LocalDevice localDevice) {
		registry.addDevice(localDevice.getJupnp());
	}

	public boolean removeDevice(LocalDevice localDevice) {
		return registry.removeDevice(localDevice.getJupnp());
	}

	public void removeAllRemoteDevices() {
		registry.removeAllRemoteDevices();
	}

	public Device getDevice(UDN udn, boolean rootOnly) {
		return Device.wrap(registry.getDevice(udn.getJupnp(), rootOnly));
	}

	public RemoteDevice getRemoteDevice(UDN udn, boolean rootOnly) {
		org.jupnp.model.meta.RemoteDevice device = registry.getRemoteDevice(udn.getJupnp(), rootOnly);
		return device == null ? null : new RemoteDevice(device);
	}

	public synchronized void addListener(final RegistryListener listener) {
		if (listeners.containsKey(listener)) {
			return;
		}
		// The bridge forwards no remoteDeviceDiscoveryStarted or remoteDeviceDiscoveryFailed
		// events, which jUPnP raises and Cling's listeners receive.
		org.jupnp.registry.RegistryListener bridge = new org.jupnp.registry.DefaultRegistryListener() {
			@Override
			public void remoteDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device) {
				listener.remoteDeviceAdded(Registry.this, new RemoteDevice(device));
			}

			@Override
			public void remoteDeviceUpdated(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device) {
				listener.remoteDeviceUpdated(Registry.this, new RemoteDevice(device));
			}

			@Override
			public void remoteDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.RemoteDevice device) {
				listener.remoteDeviceRemoved(Registry.this, new RemoteDevice(device));
			}

			@Override
			public void localDeviceAdded(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice device) {
				listener.localDeviceAdded(Registry.this, new LocalDevice(device));
			}

			@Override
			public void localDeviceRemoved(org.jupnp.registry.Registry r, org.jupnp.model.meta.LocalDevice device) {
				listener.localDeviceRemoved(Registry.this, new LocalDevice(device));
			}

			@Override
			public void beforeShutdown(org.jupnp.registry.Registry r) {
				listener.beforeShutdown(Registry.this);
			}

			@Override
			public void afterShutdown() {
				listener.afterShutdown();
			}
		};
		listeners.put(listener, bridge);
		registry.addListener(bridge);
	}

	public synchronized void removeListener(RegistryListener listener) {
		org.jupnp.registry.RegistryListener bridge = listeners.remove(listener);
		if (bridge != null) {
			registry.removeListener(bridge);
		}
	}
}
