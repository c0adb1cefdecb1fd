/*
 * Generates successive values of a simulated 64-bit SNMP counter as runs of equal increments,
 * keeping its own last value. The first nextValue call seeds that state from the caller's value.
 * Later calls ignore their argument and step from the stored value, which setValue can overwrite.
 * Run drawing, validation and wrapping at the final range follow the 32-bit uniform scheme, and
 * each call logs the new value at info level.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.StatefulRandomizer;

import org.apache.log4j.Logger;
import org.snmp4j.smi.Counter64;
import org.snmp4j.smi.Variable;

public class Counter64ValueRand implements IValueRandomizer, StatefulRandomizer {
	private static final int ARG_COUNT = 7;

	private static final int DIRECTION_INDEX = 0;
	private static final int MIN_STEPS_INDEX = 1;
	private static final int MAX_STEPS_INDEX = 2;
	private static final int MIN_DELTA_INDEX = 3;
	private static final int MAX_DELTA_INDEX = 4;
	private static final int MIN_FINAL_INDEX = 5;
	private static final int MAX_FINAL_INDEX = 6;

	private static Logger logger = Logger.getLogger(Counter64ValueRand.class);

	/**
	 * This is null until the first nextValue or setValue call. Once it is set, it, not the
	 * argument, is the base of every step.
	 */
	private Counter64 lastValue;

	private long direction;
	private long minSteps;
	private long maxSteps;
	private long minDelta;
	private long maxDelta;
	private long minFinal;
	private long maxFinal;

	private int steps = 0;
	private int step = 0;
	private long add = 0;

	public Counter64ValueRand(String[] args) throws VRArgsException {
		try {
			logger.info("Initializing C64 randomizer");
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
			logger.info("C64 randomizer initialized");
		} catch (Exception exp) {
			throw new VRArgsException(exp.getMessage(), exp);
		}
	}

	@Override
	public Variable nextValue(Variable value) {
		// The seed is parsed from the value's text form, whereas setValue uses toLong().
		if (lastValue == null) {
			// inicializacia poslednej hodnoty
			lastValue = new Counter64(Long.parseLong(value.toString()));
		}

		// Because step starts at 0, the first call returns the seed unchanged and sets step to -1.
		// After that, a run drawn as steps serves steps + 1 calls with one add.
		if (step < 0) {
			logger.info("Genereting new random step value and count of steps");
			// The step bounds are cast to int here because steps and step are ints in this class.
			steps = (int) minSteps + GENERATOR.nextInt(1 + (int) maxSteps
					- (int) minSteps);

			step = steps;

			long diffrenceAdd = 1 + maxDelta - minDelta;

			// Here the raw draw is an int. The remainder of its absolute value by diffrenceAdd
			// gives the offset, for example 0 to 5 for delta bounds 5 and 10.
			add = (minDelta + Math.abs(GENERATOR.nextInt()) % diffrenceAdd)
					* direction;
		}

		long newValue = lastValue.getValue() + add;
		step--;

		if (newValue > maxFinal) {
			newValue = minFinal;
		}

		if (newValue < minFinal) {
			newValue = maxFinal;
		}
		logger.info("New value: " + newValue);
		// Storing the result makes it the base of the next call, so consecutive calls chain even
		// when callers pass older values.
		lastValue = new Counter64(newValue); 
		return lastValue;
	}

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

	/**
	 * Only the stored value is replaced. The current run's remaining step count and add carry on
	 * unchanged.
	 */
	public void setValue(Variable v) {
		lastValue = new Counter64(v.toLong());
	}

}
