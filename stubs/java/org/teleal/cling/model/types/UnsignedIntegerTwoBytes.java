/*
 * Stand-in for Cling 1.x's UnsignedIntegerTwoBytes (UPnP ui2). ActionInvocation passes its string
 * form to jUPnP, which parses it into its own ui2 type.
 */
package org.teleal.cling.model.types;

public class UnsignedIntegerTwoBytes {

	private final Long value;

	public UnsignedIntegerTwoBytes(long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
