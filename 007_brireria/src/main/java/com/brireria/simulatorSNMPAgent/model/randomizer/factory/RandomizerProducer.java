package com.brireria.simulatorSNMPAgent.model.randomizer.factory;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

/**
 * Class that can produce randomizers.
 *
 */
public interface RandomizerProducer {

    /**
     * Creates the randomizer.
     * @param args args of randomizer.
     * @return value randomizer in proper configuration.
     * @throws VRArgsException when arguments for randomizer are not correct.
     */
    IValueRandomizer getRandomizer(String[] args) throws VRArgsException;

}
