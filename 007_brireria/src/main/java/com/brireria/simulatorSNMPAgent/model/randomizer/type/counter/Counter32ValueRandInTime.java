/*
 * Advances a 32-bit counter in step with wall-clock time. A nextValue call applies the parent's
 * run-based step once for each full interval elapsed since the last change. The interval is given
 * in milliseconds as an optional eighth argument and defaults to 1000.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Variable;

public class Counter32ValueRandInTime extends Counter32ValueRand implements
		IValueRandomizer {
	private static final int ARG_COUNT = 8;

	private static final int INTERVAL_INDEX = 7;

	private static final int BASE_INTERVAL = 1000;

	private long lastChange = 0;
	private long interval = BASE_INTERVAL;

	public Counter32ValueRandInTime(String[] args) throws VRArgsException {
		super(args);

		// This parse sits outside the parent's try block, so a non-numeric eighth argument escapes
		// as a NumberFormatException rather than a VRArgsException.
		if (args.length >= ARG_COUNT) {
			interval = Long.parseLong(args[INTERVAL_INDEX]);
		}

		lastChange = System.currentTimeMillis();
	}

	@Override
	public Variable nextValue(Variable value) {
		Variable result = value;

		// With interval 1000 and 2500 ms elapsed, count is 2 and two steps are applied. lastChange
		// is then reset to now, which drops the leftover 500 ms. When count is 0, the input is
		// returned unchanged.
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
