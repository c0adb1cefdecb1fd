package com.brireria.simulatorSNMP.customTypes;

import org.apache.commons.cli.MissingArgumentException;

/**
 * IPv4 address in dotted form, ordered and stepped as one unsigned 32-bit number.
 */
public class IPv4 implements Comparable<IPv4> {

	private static final long MAX = 0xFFFFFFFFL;

	private final long value;

	/**
	 * @param address address as a.b.c.d
	 * @throws MissingArgumentException when the text is no IPv4 address
	 */
	public IPv4(String address) throws MissingArgumentException {
		String[] parts = address == null ? new String[0] : address.trim().split("\\.", -1);
		if (parts.length != 4) {
			throw new MissingArgumentException("Invalid IPv4 address: " + address);
		}
		long result = 0;
		for (String part : parts) {
			int octet;
			try {
				octet = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				throw new MissingArgumentException("Invalid IPv4 address: " + address);
			}
			if (octet < 0 || octet > 255) {
				throw new MissingArgumentException("Invalid IPv4 address: " + address);
			}
			result = (result << 8) | octet;
		}
		this.value = result;
	}

	private IPv4(long value) {
		this.value = value;
	}

	/**
	 * @return the following address
	 * @throws MissingArgumentException when this is 255.255.255.255
	 */
	public IPv4 next() throws MissingArgumentException {
		if (value >= MAX) {
			throw new MissingArgumentException("No IPv4 address after " + this);
		}
		return new IPv4(value + 1);
	}

	public boolean greaterThan(IPv4 other) {
		return compareTo(other) > 0;
	}

	@Override
	public int compareTo(IPv4 other) {
		return Long.compare(value, other.value);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IPv4 && ((IPv4) obj).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return ((value >> 24) & 255) + "." + ((value >> 16) & 255) + "." + ((value >> 8) & 255) + "." + (value & 255);
	}
}
