package com.brireria.simulatorSNMPAgent.model.randomizer.type.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * Gives a MAC address text as an OctetString: the prefix followed by the given number of random
 * octets in two hex digits, joined by the separator. The arguments are prefix, separator, number
 * of random octets and the interval in milliseconds for which one address is kept (0: a new one
 * on every call).
 */
public class MacValueRand implements IValueRandomizer {

	private static final int ARG_COUNT = 4;

	private String prefix;
	private String separator;
	private int count;
	private long interval;

	private long lastChange;
	private OctetString last;

	public MacValueRand(String[] args) throws VRArgsException {
		try {
			if (args.length < ARG_COUNT) {
				throw new Exception("Arguments expected: " + ARG_COUNT + ", got: " + args.length);
			}
			prefix = args[0];
			separator = args[1];
			count = Integer.parseInt(args[2].trim());
			interval = Long.parseLong(args[3].trim());
		} catch (Exception exp) {
			throw new VRArgsException(exp.getMessage(), exp);
		}
	}

	@Override
	public Variable nextValue(Variable value) {
		long now = System.currentTimeMillis();
		if (last == null || now - lastChange >= interval) {
			StringBuilder sb = new StringBuilder(prefix);
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(String.format("%02X", GENERATOR.nextInt(256)));
			}
			last = new OctetString(sb.toString());
			lastChange = now;
		}
		return last;
	}
}
