/*
 * Stand-in for Cling 1.x's LocalDevice, wrapping a jUPnP LocalDevice; jUPnP's validation errors
 * come out as this stand-in's ValidationException.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon,
			LocalService[] services) throws ValidationException {
		super(create(identity, type, details, icon, services));
	}

	public LocalDevice(org.jupnp.model.meta.LocalDevice device) {
		super(device);
	}

	@Override
	public org.jupnp.model.meta.LocalDevice getJupnp() {
		return (org.jupnp.model.meta.LocalDevice) device;
	}

	private static org.jupnp.model.meta.LocalDevice create(DeviceIdentity identity, DeviceType type,
			DeviceDetails details, Icon icon, LocalService[] services) throws ValidationException {
		org.jupnp.model.meta.LocalService[] jupnpServices = new org.jupnp.model.meta.LocalService[services.length];
		for (int i = 0; i < services.length; i++) {
			jupnpServices[i] = services[i] == null ? null : services[i].getJupnp();
		}
		try {
			return new org.jupnp.model.meta.LocalDevice(identity.getJupnp(), type.getJupnp(), details.getJupnp(),
					icon == null ? null : icon.getJupnp(), jupnpServices);
		} catch (org.jupnp.model.ValidationException e) {
			// Here the validation errors end up only in the message text, unlike Cling, whose
			// ValidationException returns them as a list from getErrors.
			throw new ValidationException(e.getMessage() + ": " + e.getErrors(), e);
		}
	}
}
