package com.brireria.simulatorSNMPAgent.model.randomizer.type.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

/**
 * Gives random bytes as an OctetString on every call. The optional argument is the number of
 * bytes; without it the length of the current value is kept.
 */
public class HexValueRand implements IValueRandomizer {

	private int length = -1;

	public HexValueRand(String[] args) throws VRArgsException {
		if (args.length > 0 && args[0].trim().length() > 0) {
			try {
				length = Integer.parseInt(args[0].trim());
			} catch (NumberFormatException exp) {
				throw new VRArgsException(exp.getMessage(), exp);
			}
			if (length < 0) {
				throw new VRArgsException("Length cannot be negative");
			}
		}
	}

	@Override
	public Variable nextValue(Variable value) {
		int count = length;
		if (count < 0) {
			count = value instanceof OctetString ? ((OctetString) value).length() : 0;
		}
		byte[] bytes = new byte[count];
		GENERATOR.nextBytes(bytes);
		return new OctetString(bytes);
	}
}
