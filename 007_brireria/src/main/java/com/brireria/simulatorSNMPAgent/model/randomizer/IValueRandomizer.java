package com.brireria.simulatorSNMPAgent.model.randomizer;

import java.util.Random;

import org.snmp4j.smi.Variable;

/**
 * Interface wrapper for different randomizer types.
 * Value argument is initial Variable value, and
 * for each randomizer implementation is taken as
 * base (minimum) value for generation in step, timer and other
 * randomizer types, where relative entity generation took place.
 *
 */
public interface IValueRandomizer {

    /**
     * Shared Random.
     */
    public static final Random GENERATOR = new Random();


    /**
     * @param value Variable value which is taken as base of randomizer.
     * @return next value to be returned.
     */
    public Variable nextValue(Variable value);
}
