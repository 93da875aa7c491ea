/*
 * Stand-in for Cling 1.x's UnsignedIntegerFourBytes (UPnP ui4). ActionInvocation passes its string
 * form to jUPnP, which parses it into its own ui4 type.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes {

	private final Long value;

	public UnsignedIntegerFourBytes(long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
