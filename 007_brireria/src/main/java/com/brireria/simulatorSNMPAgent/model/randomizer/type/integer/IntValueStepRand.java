package com.brireria.simulatorSNMPAgent.model.randomizer.type.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Variable;

/**
 * Moves an Integer32 by a random step in [minDelta, maxDelta] on every call and wraps it within
 * [minFinal, maxFinal]. The arguments are min/max delta and min/max final.
 */
public class IntValueStepRand implements IValueRandomizer {

	private static final int ARG_COUNT = 4;

	private static final int MIN_DELTA_INDEX = 0;
	private static final int MAX_DELTA_INDEX = 1;
	private static final int MIN_FINAL_INDEX = 2;
	private static final int MAX_FINAL_INDEX = 3;

	private long minDelta;
	private long maxDelta;
	private long minFinal;
	private long maxFinal;

	public IntValueStepRand(String[] args) throws VRArgsException {
		try {
			if (args.length < ARG_COUNT) {
				throw new Exception("Arguments expected: " + ARG_COUNT + ", got: " + args.length);
			}
			minDelta = Long.parseLong(args[MIN_DELTA_INDEX].trim());
			maxDelta = Long.parseLong(args[MAX_DELTA_INDEX].trim());
			minFinal = Long.parseLong(args[MIN_FINAL_INDEX].trim());
			maxFinal = Long.parseLong(args[MAX_FINAL_INDEX].trim());
		} catch (Exception exp) {
			throw new VRArgsException(exp.getMessage(), exp);
		}
		if (minDelta > maxDelta || minFinal > maxFinal) {
			throw new VRArgsException("Minimum cannot be greater than maximum");
		}
	}

	@Override
	public Variable nextValue(Variable value) {
		long add = minDelta + Math.abs(GENERATOR.nextLong()) % (1 + maxDelta - minDelta);
		long newValue = value.toLong() + add;
		// As with the counters, the excess is not carried over.
		if (newValue > maxFinal) {
			newValue = minFinal;
		}
		if (newValue < minFinal) {
			newValue = maxFinal;
		}
		return new Integer32((int) newValue);
	}
}
