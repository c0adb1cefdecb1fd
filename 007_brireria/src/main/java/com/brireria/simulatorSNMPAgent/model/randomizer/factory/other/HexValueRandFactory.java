/*
 * Turns an argument array into a HexValueRand. Argument checks and VRArgsException belong to that
 * class's constructor.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.other.HexValueRand;

/**
 * Factory to getting Hex randomizer
 * 
 *
 */
public class HexValueRandFactory implements RandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new HexValueRand(args);
    }

}
