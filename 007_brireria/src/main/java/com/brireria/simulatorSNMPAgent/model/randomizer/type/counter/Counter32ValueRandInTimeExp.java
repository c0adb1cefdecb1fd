/*
 * Ties the exponential, noisy 32-bit counter to elapsed time. A call performs one parent step for
 * every full interval since the last change. The interval is in milliseconds, taken from an
 * optional eighth argument, with 1000 as the default.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Variable;

public class Counter32ValueRandInTimeExp extends Counter32ValueRandExp
		implements IValueRandomizer {
	private static final int ARG_COUNT = 8;

	private static final int INTERVAL_INDEX = 7;

	private static final int BASE_INTERVAL = 1000;

	private long lastChange = 0;
	private long interval = BASE_INTERVAL;

	public Counter32ValueRandInTimeExp(String[] args) throws VRArgsException {
		super(args);

		// A bad eighth argument throws NumberFormatException directly, because only the parent
		// constructor wraps parse failures.
		if (args.length >= ARG_COUNT) {
			interval = Long.parseLong(args[INTERVAL_INDEX]);
		}

		lastChange = System.currentTimeMillis();
	}

	@Override
	public Variable nextValue(Variable value) {
		Variable result = value;

		// With interval 1000 and 3200 ms since lastChange, count is 3 and the parent runs three
		// times, each drawing fresh noise. Resetting lastChange to the current time discards the
		// remaining 200 ms.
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
