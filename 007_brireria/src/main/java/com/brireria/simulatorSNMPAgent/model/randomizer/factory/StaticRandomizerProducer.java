package com.brireria.simulatorSNMPAgent.model.randomizer.factory;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;

/**
 * Class that can modify line in order to create randomizer directive.
 *
 */
public interface StaticRandomizerProducer {

    /**
     * Creates random modification directive.
     * @param args args of randomizer.
     * @return String(modified line).
     * @throws VRArgsException when arguments for randomizer are not correct.
     */
    String parseArguments(String args) throws VRArgsException;

}
