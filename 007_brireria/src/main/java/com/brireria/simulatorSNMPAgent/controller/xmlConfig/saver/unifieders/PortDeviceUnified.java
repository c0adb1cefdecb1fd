/*
 * Assigns compact int keys to the distinct port values of a device collection and converts between
 * keys and values. generateHash must run first, because it fills ranges, which getHash, getObject
 * and getValuesCount then search in order. The toLong, toObject and getHashBase hooks let a
 * subclass change which attribute is read and how it becomes a number.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders;

import com.brireria.simulatorSNMPAgent.controller.ISimulatorDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PortDeviceUnified implements IDeviceUnified {
	private List<LongRange> ranges = new ArrayList<LongRange>();
	
	public PortDeviceUnified(){
		
	}
	
	public PortDeviceUnified(Collection<ISimulatorDevice> devices){
		this.generateHash(devices);
	}
	
	// Groups the sorted distinct values into ranges of consecutive values, each mapped to a block of keys
	public final void generateHash(Collection<ISimulatorDevice> devicesCollection){
		// Repeated values are skipped; an empty collection makes values.get(idx) below throw
		// IndexOutOfBoundsException.
		ArrayList<Long> values = new ArrayList<Long>();
		for(ISimulatorDevice dev : devicesCollection){
			Long val = toLong(getHashBase(dev)); 
			if(!values.contains(val))
				values.add(val);
		}
		Collections.sort(values);
		Integer idx = 0;
		Integer key = 0;
		// For sorted values 161, 162, 163, 170, this loop adds a range at 161 with key 0 and count
		// 4, then the last line adds one at 170 with key 4 and count 2.
		for(int i=1; i<values.size(); i++){
			if(values.get(i)-values.get(i-1)>1){
				ranges.add(new LongRange(values.get(idx), key, i-idx+1));
				key += i-idx+1;
				idx = i;
			}
		}
		ranges.add(new LongRange(values.get(idx), key, values.size()-idx+1));
	}
	
	public int getHash(Object o){
		for(LongRange range: ranges){
			if(range.isValueInRange(toLong(o.toString())))
				return range.getKey(toLong(o.toString()));
		}
		// Returned when no range holds the value.
		return 0;
	}
	
	public Object getObject(int hash){
		for(LongRange range: ranges){
			if(range.isKeyInRange(hash))
				return toObject(range.getValue(hash));
		}
		return null;
	}
	
	public int getValuesCount(){
		if(ranges.size()>0){
			LongRange lastRange = ranges.get(ranges.size()-1);
			// Keys are numbered without gaps, so the last range's start key plus its count gives
			// the total; with the ranges above, this is 6.
			return lastRange.getStartKey() + lastRange.getCount();
		}
		// Reached only while ranges is empty, which is the case before generateHash has run.
		return -1;
	}
	
	protected Long toLong(String object){
		return Long.parseLong(object);
	}
	
	protected Object toObject(Long val){
		return val;
	}
	
	protected String getHashBase(ISimulatorDevice simulatorDevice){
		return simulatorDevice.getPort();
	}
}
