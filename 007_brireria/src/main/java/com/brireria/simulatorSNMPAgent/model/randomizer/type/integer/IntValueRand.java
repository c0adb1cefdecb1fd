package com.brireria.simulatorSNMPAgent.model.randomizer.type.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

/**
 * Gives a new Integer32 from min inclusive up to max exclusive on every call, the same range as
 * the static int.rnd directive. The arguments are min and max.
 */
public class IntValueRand implements IValueRandomizer {

	private int min;
	private int max;

	public IntValueRand(String[] args) throws VRArgsException {
		try {
			min = Integer.parseInt(args[0].trim());
			max = Integer.parseInt(args[1].trim());
		} catch (Exception exp) {
			throw new VRArgsException(exp.getMessage(), exp);
		}
		if (min >= max) {
			throw new VRArgsException("Minimum must be lower than maximum");
		}
	}

	@Override
	public Variable nextValue(Variable value) {
		return new Integer32(min + GENERATOR.nextInt(max - min));
	}
}
