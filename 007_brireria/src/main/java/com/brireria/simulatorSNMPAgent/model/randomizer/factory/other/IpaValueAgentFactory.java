/*
 * Produces IP address values tied to the simulated networks. parseArguments takes "index" or
 * "index,fallback" and returns an address from the INetworkRecords given at construction.
 * getRandomizer returns an IpaValueAgent and uses neither its arguments nor the records.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.RandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.StaticRandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.INetworkRecords;
import com.brireria.simulatorSNMPAgent.model.randomizer.type.other.IpaValueAgent;

/**
 * Factory for randomizers with IPAddress type
 * 
 *
 */
public class IpaValueAgentFactory implements RandomizerProducer,
        StaticRandomizerProducer {
    /**
     * Read on every parseArguments call, so records added or removed later change which address an
     * index gives.
     */
    private INetworkRecords networkSimulator;

    public IpaValueAgentFactory(INetworkRecords networkSimulator) {
        this.networkSimulator = networkSimulator;
    }

    @Override
    public IValueRandomizer getRandomizer(String[] args)
            throws VRArgsException {
        return new IpaValueAgent();
    }

    @Override
    public String parseArguments(String args) throws VRArgsException {
        String[] t = args.split(",");
        String result;
        int idx = Integer.parseInt(t[0]);
        if (t.length > 1 && idx >= networkSimulator.getIpCount()) {
            result = t[1];
        } else if (networkSimulator.getIpCount() == 0) {
            throw new VRArgsException("No network to take IP address " + idx + " from");
        } else {
            result = networkSimulator.getIP(
                    idx % networkSimulator.getIpCount()).toString();
        }
        return result;
    }
}
