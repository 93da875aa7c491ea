/*
 * Stand-in for Cling 1.x's UDADeviceType (urn:schemas-upnp-org:device:TYPE:VERSION), built on
 * jUPnP's UDADeviceType.
 */
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

	public UDADeviceType(String type, int version) {
		super(new org.jupnp.model.types.UDADeviceType(type, version));
	}
}
