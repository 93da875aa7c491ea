// Stand-in for Cling 1.x's org.teleal.cling.model.types.ErrorCode: the UPnP action error codes,
// each one handed to the jUPnP org.jupnp.model.types.ErrorCode of the same name.
package org.teleal.cling.model.types;

public enum ErrorCode {

	INVALID_ACTION,
	INVALID_ARGS,
	ACTION_FAILED,
	ARGUMENT_VALUE_INVALID,
	ARGUMENT_VALUE_OUT_OF_RANGE,
	OPTIONAL_ACTION,
	OUT_OF_MEMORY,
	HUMAN_INTERVENTION_REQUIRED,
	ARGUMENT_TOO_LONG,
	ACTION_NOT_AUTHORIZED,
	SIGNATURE_FAILURE,
	SIGNATURE_MISSING,
	NOT_ENCRYPTED,
	INVALID_SEQUENCE,
	INVALID_CONTROL_URL,
	NO_SUCH_SESSION;

	public org.jupnp.model.types.ErrorCode getJupnp() {
		return org.jupnp.model.types.ErrorCode.valueOf(name());
	}

	public int getCode() {
		return getJupnp().getCode();
	}

	public String getDescription() {
		return getJupnp().getDescription();
	}
}
