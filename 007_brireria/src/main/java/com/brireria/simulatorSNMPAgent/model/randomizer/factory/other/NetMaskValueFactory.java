/*
 * Returns the mask of a simulated network record as text. The record is chosen from the argument
 * "index" or "index,fallback", the same way IpaValueAgentFactory picks addresses.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory.other;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.StaticRandomizerProducer;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.INetworkRecords;

/**
 * Factory for randomizers with IPAddress type
 * 
 *
 */
public class NetMaskValueFactory implements StaticRandomizerProducer {
    private INetworkRecords networkSimulator;

    public NetMaskValueFactory(INetworkRecords networkSimulator) {
        this.networkSimulator = networkSimulator;
    }

    @Override
    public String parseArguments(String args) throws VRArgsException {
        String[] t = args.split(",");
        int idx = Integer.parseInt(t[0]);
        String result;
        // The fallback is used only when given and the index is past the last record. Otherwise
        // the index is taken modulo the record count, so with 2 records "3" reads the mask of
        // record 1.
        if (t.length > 1 && idx >= networkSimulator.getIpCount()) {
            result = t[1];
        } else {
            result = networkSimulator
                    .getMask(idx % networkSimulator.getIpCount()).toString();
        }
        return result;
    }
}
