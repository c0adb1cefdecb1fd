package com.brireria.simulatorSNMPAgent.model.randomizer.type.other;

import com.brireria.simulatorSNMP.customTypes.IPv4;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.apache.commons.cli.MissingArgumentException;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Variable;

/**
 * Gives a random IpAddress between the first and the last address of its arguments, both
 * included, on every call.
 */
public class IpaValueRand implements IValueRandomizer {

	private final long first;
	private final long count;

	/**
	 * @throws IllegalArgumentException when the arguments are not two addresses in order
	 */
	public IpaValueRand(String[] args) {
		if (args.length < 2) {
			throw new IllegalArgumentException("Expected: first address, last address");
		}
		try {
			first = toLong(new IPv4(args[0]));
			count = toLong(new IPv4(args[1])) - first + 1;
		} catch (MissingArgumentException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		if (count < 1) {
			throw new IllegalArgumentException("Minimum cannot be greater than maximum");
		}
	}

	private static long toLong(IPv4 address) {
		long result = 0;
		for (String part : address.toString().split("\\.")) {
			result = (result << 8) | Long.parseLong(part);
		}
		return result;
	}

	@Override
	public Variable nextValue(Variable value) {
		long v = first + Math.abs(GENERATOR.nextLong() % count);
		return new IpAddress(((v >> 24) & 255) + "." + ((v >> 16) & 255) + "." + ((v >> 8) & 255) + "." + (v & 255));
	}
}
