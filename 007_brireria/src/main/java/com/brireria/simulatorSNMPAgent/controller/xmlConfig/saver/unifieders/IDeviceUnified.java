/*
 * Contract for building a mapping from device attribute values to compact int keys, then
 * converting in both directions.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders;

import com.brireria.simulatorSNMPAgent.controller.ISimulatorDevice;

import java.util.Collection;

public interface IDeviceUnified {
	public abstract void generateHash(Collection<ISimulatorDevice> devicesCollection);
	
	public abstract int getHash(Object o);
	
	public abstract Object getObject(int hash);
	
	public abstract int getValuesCount();
}
