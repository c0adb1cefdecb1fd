/*
 * Builds IntValueOpr randomizers from argument arrays. Each one gets the IOidDataDao passed to
 * this factory's constructor, so every randomizer built here holds the same store reference.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.integer.IntValueOpr;

/**
 * Factory to get Operation randomizers
 * 
 *
 */
public class IntValueOprFactory implements RandomizerProducer {
    /**
     * Set once in the constructor and never replaced. No null check is made here.
     */
    private IOidDataDao storage;

    public IntValueOprFactory(IOidDataDao storage) {
        this.storage = storage;
    }

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new IntValueOpr(args, storage);
    }
}
