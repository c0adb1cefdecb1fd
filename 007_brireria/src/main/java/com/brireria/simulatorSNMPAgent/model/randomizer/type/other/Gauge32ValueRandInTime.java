/*
 * Moves a Gauge32 by the parent's clamped random delta once for each whole interval since the last
 * change, so the gauge drifts with time rather than with the polling rate. A call made less than
 * one interval after the last change returns the value untouched and keeps lastChange, so that
 * time still counts toward the next step.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.type.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;

import org.snmp4j.smi.Variable;

/**
 * Gauge randomizer that takes one step for each full interval (milliseconds, optional fifth
 * argument, default 1000) since the last change.
 */
public class Gauge32ValueRandInTime extends Gauge32ValueRand {

	private static final int ARG_COUNT = 5;

	private static final int INTERVAL_INDEX = 4;

	private static final int BASE_INTERVAL = 1000;

	private long lastChange;

	private long interval = BASE_INTERVAL;

	public Gauge32ValueRandInTime(String[] args) throws VRArgsException {
		super(args);
		if (args.length >= ARG_COUNT) {
			try {
				interval = Long.parseLong(args[INTERVAL_INDEX].trim());
			} catch (NumberFormatException exp) {
				throw new VRArgsException(exp.getMessage(), exp);
			}
		}
		lastChange = System.currentTimeMillis();
	}

	@Override
	public Variable nextValue(Variable value) {
		Variable result = value;
		// With the default 1000 ms and 3500 ms elapsed, count is 3: three parent steps run, each
		// clamped to [minFinal, maxFinal], and the unused 500 ms is dropped when lastChange is
		// reset.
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
