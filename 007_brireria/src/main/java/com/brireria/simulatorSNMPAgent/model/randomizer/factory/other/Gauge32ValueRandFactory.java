/*
 * Turns an argument array into a Gauge32ValueRand. Validation and VRArgsException come from that
 * class's constructor.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.other.Gauge32ValueRand;

/**
 * Factory to get Gauge32ValueRand
 * 
 *
 */
public class Gauge32ValueRandFactory implements RandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new Gauge32ValueRand(args);
    }
}
