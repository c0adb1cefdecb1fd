/*
 * Builds a new Counter32ValueRandInTime from the split directive arguments on each call,
 * registered as "c32.tmr"; argument checks and any VRArgsException come from that constructor.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.counter.Counter32ValueRandInTime;

public class Counter32ValueRandInTimeFactory implements RandomizerProducer {

	@Override
	public IValueRandomizer getRandomizer(String[] args) throws VRArgsException {
		return new Counter32ValueRandInTime(args);
	}

}
