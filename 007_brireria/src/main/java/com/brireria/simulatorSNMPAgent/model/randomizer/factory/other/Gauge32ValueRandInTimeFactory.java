/*
 * Turns an argument array into a Gauge32ValueRandInTime. Any VRArgsException from that constructor
 * passes through to the caller.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.other.Gauge32ValueRandInTime;

/**
 * Factory to get Gauge32ValueRandInTime
 * 
 *
 */
public class Gauge32ValueRandInTimeFactory implements RandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new Gauge32ValueRandInTime(args);
    }
}
