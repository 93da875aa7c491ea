// Stand-in for Cling 1.x's org.teleal.cling.model.types.ErrorCode: the UPnP action error code the
// app uses, handed to the jUPnP org.jupnp.model.types.ErrorCode of the same name.
package org.teleal.cling.model.types;

public enum ErrorCode {

	ACTION_FAILED;

	public org.jupnp.model.types.ErrorCode getJupnp() {
		return org.jupnp.model.types.ErrorCode.valueOf(name());
	}
}
