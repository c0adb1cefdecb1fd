/*
 * Generates successive values of a simulated 32-bit SNMP counter with the same arguments, run
 * bookkeeping, validation and wrapping as Counter32ValueRand. The difference is that each run's
 * increment is drawn from an exponential curve, so most runs stay at the minimum delta. Every call
 * also scales that increment by fresh noise.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Variable;

public class Counter32ValueRandExp implements IValueRandomizer {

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

	private long steps = 0;
	/**
	 * step starts at 0, so the first call adds nothing: add is 0 and the noise multiplies 0. The
	 * first drawn run starts on the second call.
	 */
	private long step = 0;
	private long add = 0;

	private static final double XMULTIPLY = 0.3;
	private static final double YMULTIPLY = 1.26e-13;

	private static final double NOISE_STRENGTH = 0.1;

	private static final int BASE = 100;

	public Counter32ValueRandExp(String[] args) throws VRArgsException {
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

		if (step < 0) {
			steps = minSteps + GENERATOR.nextInt((int) (1 + maxSteps - minSteps));
			
			step = steps;

			long diffrenceAdd = 1 + maxDelta - minDelta;

			// The draw r is 0 to 99, and exp(0.3r) - 1 times YMULTIPLY is 0 for r = 0 and about
			// 0.067 for r = 90. With delta bounds 5 and 10, r = 90 gives 5.4, rounded to 5. Only r
			// = 99 reaches about 0.997, giving 10.98, rounded to 11, so nearly every run uses
			// minDelta.
			add = Math.round((minDelta
					+ (Math.exp(GENERATOR.nextInt(BASE) * XMULTIPLY) - 1)
					* YMULTIPLY * diffrenceAdd)
					* direction);

		}

		// The noise is redrawn on every call while add stays fixed for the run. With add 100, a
		// uniform draw of 0 gives 90 and one near 1 gives 110, so the increments average 100.
		long newValue = value.toLong()
				+ Math.round(add * (1 + NOISE_STRENGTH
						* (2 * GENERATOR.nextDouble() - 1)));
		step--;

		// The wrap test applies to the noisy value, so one noisy increment can push the counter
		// past maxFinal and back to minFinal.
		if (newValue > maxFinal) {
			newValue = minFinal;
		}

		if (newValue < minFinal) {
			newValue = maxFinal;
		}

		return new Counter32(newValue);
	}

	/**
	 * Negative step bounds become positive. A min-greater-than-max failure is caught by the
	 * constructor and rethrown with the same message.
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
