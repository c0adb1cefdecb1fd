/*
 * Offers random integers two ways. getRandomizer wraps the arguments in an IntValueRand for later
 * use. parseArguments draws one value at once from the text "min,max" and returns it as a string.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.StaticRandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.integer.IntValueRand;

/**
 * Factory to get Random randomizers
 * 
 *
 */
public class IntValueRandFactory implements RandomizerProducer,
        StaticRandomizerProducer {

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new IntValueRand(args);
    }

    @Override
    public String parseArguments(String args) throws VRArgsException {
        // Needs at least two comma-separated integers. If a part is missing or not numeric, split
        // or parseInt throws an unchecked exception rather than VRArgsException.
        String[] t = args.split(",");
        int min = Integer.parseInt(t[0]);
        int max = Integer.parseInt(t[1]);
        // For "5,10" the bound passed to GENERATOR.nextInt is 5, and the draw is added to 5.
        return (min + IValueRandomizer.GENERATOR.nextInt(max - min)) + "";
    }

}
