/*
 * Turns an argument array into an IntValueStepRand. Argument checks are left to that class's
 * constructor, whose VRArgsException passes straight through.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.integer.IntValueStepRand;

/**
 * Factory to get step randomizers
 * 
 *
 */
public class IntValueStepRandFactory implements RandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new IntValueStepRand(args);
    }
}
