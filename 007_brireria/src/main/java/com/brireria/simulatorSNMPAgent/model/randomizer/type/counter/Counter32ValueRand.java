/*
 * Generates successive values of a simulated 32-bit SNMP counter as runs of equal increments. The
 * constructor parses seven numeric arguments and checks their ranges. Each nextValue call adds the
 * current run's increment to the value passed in. When a run is used up, the call draws a new run
 * length and increment from the shared GENERATOR. A result that leaves the final range wraps to
 * the opposite end of that range.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.apache.log4j.Logger;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Variable;

public class Counter32ValueRand implements IValueRandomizer {

	private static Logger logger = Logger.getLogger(Counter32ValueRand.class);

	private static final int ARG_COUNT = 7;

	private static final int DIRECTION_INDEX = 0;
	private static final int MIN_STEPS_INDEX = 1;
	private static final int MAX_STEPS_INDEX = 2;
	private static final int MIN_DELTA_INDEX = 3;
	private static final int MAX_DELTA_INDEX = 4;
	private static final int MIN_FINAL_INDEX = 5;
	private static final int MAX_FINAL_INDEX = 6;

	private long direction;
	private long minSteps;
	private long maxSteps;
	private long minDelta;
	private long maxDelta;
	private long minFinal;
	private long maxFinal;

	/**
	 * These fields hold the run state. step starts at 0, so the first call adds 0 and only sets
	 * step to -1. The first random run begins on the second call.
	 */
	private long steps = 0;
	private long step = 0;
	private long add = 0;

	public Counter32ValueRand(String[] args) throws VRArgsException {
		try {
			if (args.length < ARG_COUNT) {
				throw new Exception("Arguments expected: " + ARG_COUNT
						+ ", got: " + args.length);
			}

			direction = Long.parseLong(args[DIRECTION_INDEX]);

			minSteps = Long.parseLong(args[MIN_STEPS_INDEX]);
			maxSteps = Long.parseLong(args[MAX_STEPS_INDEX]);

			minDelta = Long.parseLong(args[MIN_DELTA_INDEX]);
			maxDelta = Long.parseLong(args[MAX_DELTA_INDEX]);

			minFinal = Long.parseLong(args[MIN_FINAL_INDEX]);
			maxFinal = Long.parseLong(args[MAX_FINAL_INDEX]);

			checkMin();
		} catch (Exception exp) {
			throw new VRArgsException(exp.getMessage(), exp);
		}
	}

	@Override
	public Variable nextValue(Variable value) {
		// If steps is drawn as 2, step falls 2, 1, 0, -1 over three calls that share one add, so a
		// run lasts steps + 1 calls.
		if (step < 0) {
			steps = minSteps + GENERATOR.nextInt((int) (1 + maxSteps
					- minSteps));
			
			step = steps;

			long diffrenceAdd = 1 + maxDelta - minDelta;

			// With minDelta 5 and maxDelta 10, diffrenceAdd is 6 and the remainder is 0 to 5. That
			// makes add 5 to 10, negated when direction is -1.
			add = (minDelta + Math.abs(GENERATOR.nextLong()) % diffrenceAdd)
					* direction;
		}

		long newValue = value.toLong() + add;
		step--;

		// Results wrap instead of being clamped. With a final range of 0 to 100, value 98 and add
		// 5 give 103, which becomes 0.
		if (newValue > maxFinal) {
			newValue = minFinal;
		}

		if (newValue < minFinal) {
			newValue = maxFinal;
		}

		return new Counter32(newValue);
	}

	/**
	 * Negative step bounds are made positive before the comparison. A failed check reaches the
	 * caller through the constructor's catch, rewrapped as a VRArgsException with the same
	 * message.
	 */
	private void checkMin() throws VRArgsException {
		if (minSteps < 0) {
			minSteps = Math.abs(minSteps);
		}
		if (maxSteps < 0) {
			maxSteps = Math.abs(maxSteps);
		}

		if (minSteps > maxSteps || minDelta > maxDelta || minFinal > maxFinal) {
			throw new VRArgsException("Minimum cannot be greater than maximum");
		}
	}

}
