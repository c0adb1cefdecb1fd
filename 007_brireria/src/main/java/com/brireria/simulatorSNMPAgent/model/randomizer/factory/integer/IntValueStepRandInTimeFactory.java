/*
 * Turns an argument array into an IntValueStepRandInTime. Any VRArgsException from that
 * constructor reaches the caller unchanged.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.integer.IntValueStepRandInTime;

/**
 * Factory to getting randomizer with steps with time interval
 * 
 *
 */
public class IntValueStepRandInTimeFactory implements RandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new IntValueStepRandInTime(args);
    }
}
