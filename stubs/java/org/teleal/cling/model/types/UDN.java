/*
 * Stand-in for Cling 1.x's UDN. The identifier it computes for a salt is its own (a name-based
 * UUID of the salt, this host's name and its interfaces' hardware addresses), not jUPnP's, which refuses to run on Android.
 */
package org.teleal.cling.model.types;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class UDN {

	private final String identifierString;

	/**
	 * @param identifierString without the "uuid:" prefix
	 */
	public UDN(String identifierString) {
		this.identifierString = identifierString;
	}

	/**
	 * Accepts the identifier with or without the "uuid:" prefix.
	 */
	public static UDN valueOf(String udnString) {
		return new UDN(org.jupnp.model.types.UDN.valueOf(udnString).getIdentifierString());
	}

	/**
	 * The same salt gives the same UDN on the same host, and another one on another host.
	 */
	public static UDN uniqueSystemIdentifier(String salt) {
		StringBuilder system = new StringBuilder(salt);
		try {
			system.append('@').append(InetAddress.getLocalHost().getHostName());
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null) {
					system.append('/').append(Arrays.toString(mac));
				}
			}
		} catch (Exception e) {
			system.append("@localhost");
		}
		return new UDN(UUID.nameUUIDFromBytes(system.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private UDN(UUID uuid) {
		this(uuid.toString());
	}

	public String getIdentifierString() {
		return identifierString;
	}

	public org.jupnp.model.types.UDN getJupnp() {
		return new org.jupnp.model.types.UDN(identifierString);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
	}

	@Override
	public int hashCode() {
		return identifierString.hashCode();
	}
}
