/*
 * Reuses the port mapping for IPv4 addresses, reading each dotted address as a base-256 number so
 * that consecutive addresses fall into one key range.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders;

import com.brireria.simulatorSNMPAgent.controller.ISimulatorDevice;

import java.util.Collection;

public class IpDeviceUnified extends PortDeviceUnified implements IDeviceUnified{
	private static final int MASK = 256;
	private static final int PARTS = 4;
	
	public IpDeviceUnified(){
		super();
	}
	
	public IpDeviceUnified(Collection<ISimulatorDevice> devices){
		super.generateHash(devices);
	}
	
	@Override
	protected Object toObject(Long val){
		StringBuilder builder = new StringBuilder();
		// Takes octets from the highest down: 3232235777 yields 192, 168 and 1, then val%256 adds
		// the low octet 1, giving 192.168.1.1.
		for(long value = val, i = PARTS-1; i > 0; i--){
			long curMask = (long)Math.pow(MASK, i);
			
			builder.append(value/curMask);
			builder.append('.');
			value = value%curMask;
		}
		builder.append(val%MASK);
		return builder.toString();
	}
	
	@Override
	protected Long toLong(String object){
		String[] ip = object.split("\\.");
		Long out = 0l;
		for(int i=PARTS-1; i>=0; i--){
			out += Long.parseLong(ip[i])*(long)Math.pow(MASK, PARTS-1-i);
		}
		return out;
	}
	
	@Override
	protected String getHashBase(ISimulatorDevice simulatorDevice){
		return simulatorDevice.getIpAddress();
	}
}
