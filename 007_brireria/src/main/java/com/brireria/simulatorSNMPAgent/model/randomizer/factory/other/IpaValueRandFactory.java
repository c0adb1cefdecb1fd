/*
 * Builds IpaValueRand randomizers and reports bad arguments only as VRArgsException.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.other.IpaValueRand;

public class IpaValueRandFactory implements RandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        try {
            return new IpaValueRand(args);
        } catch (IllegalArgumentException e) {
            throw new VRArgsException("Invalid arguments", e);
        }
    }
}
