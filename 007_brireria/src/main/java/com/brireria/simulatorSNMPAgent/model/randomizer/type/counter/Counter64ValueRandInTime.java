/*
 * Makes the stateful 64-bit counter follow elapsed time by applying one parent step per full
 * interval since the last change. The interval in milliseconds is an optional eighth argument,
 * 1000 if absent.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Variable;

public class Counter64ValueRandInTime extends Counter64ValueRand implements
		IValueRandomizer {

	private static final int ARG_COUNT = 8;

	private static final int INTERVAL_INDEX = 7;

	private static final int BASE_INTERVAL = 1000;

	private long lastChange = 0;
	private long interval = BASE_INTERVAL;

	public Counter64ValueRandInTime(String[] args) throws VRArgsException {
		super(args);

		// This parse runs outside any try block, so a non-numeric eighth argument throws
		// NumberFormatException directly.
		if (args.length >= ARG_COUNT) {
			interval = Long.parseLong(args[INTERVAL_INDEX]);
		}

		lastChange = System.currentTimeMillis();
	}

	@Override
	public Variable nextValue(Variable value) {
		Variable result = value;

		// After the first call the parent steps from its stored lastValue, so passing result back
		// in does not change the chain. With interval 1000, 1500 ms gives one step, and the reset
		// drops the remaining 500 ms.
		long count = (System.currentTimeMillis() - lastChange) / interval;

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				result = super.nextValue(result);
			}

			lastChange = System.currentTimeMillis();
		}

		return result;
	}

}
