/*
 * Returns a new number on each parseArguments call. It reads a class-wide counter as text, then
 * increments it, and ignores its argument string.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.StaticRandomizerProducer;

/**
 * Factory to get Unique randomizers
 * 
 *
 */
public class IntUniqueValueFactory implements StaticRandomizerProducer {

    /**
     * The counter is static, so every instance of this factory in the JVM shares one sequence. It
     * starts at 0 and wraps to negative after Integer.MAX_VALUE.
     */
    private static int unique = 0;

    @Override
    public String parseArguments(String args) throws VRArgsException {
        // Post-increment: the first call returns "0", the second "1", and so on.
        return (unique++) + "";
    }

}
