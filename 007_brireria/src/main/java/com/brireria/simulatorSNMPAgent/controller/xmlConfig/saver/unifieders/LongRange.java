/*
 * Maps a run of count consecutive Long values, starting at startValue, onto the same number of
 * consecutive int keys starting at startKey, in both directions.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders;

public class LongRange {
	private Long startValue = 0l;
	private int startKey = 0;
	private int count = 0;
	
	public LongRange(Long startValue, int startKey, int count) {
		super();
		this.startValue = startValue;
		this.startKey = startKey;
		this.count = count;
	}
	
	public LongRange(){
		
	}
	
	public void setStartValue(Long startValue) {
		this.startValue = startValue;
	}
	public Long getStartValue() {
		return startValue;
	}
	public void setStartKey(int startKey) {
		this.startKey = startKey;
	}
	public Integer getStartKey() {
		return startKey;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public Integer getCount() {
		return count;
	}
	
	/**
	 * The upper bound is exclusive: with startValue 161 and count 3, the range holds 161 to 163.
	 */
	public boolean isValueInRange(Long value){
		return startValue <= value && value < startValue + count;
	}
	
	public boolean isKeyInRange(int key){
		return startKey <= key && key < startKey+count;
	}
	
	/**
	 * With startValue 161 and startKey 4, value 162 gives key 5; a value outside the range throws
	 * IllegalArgumentException.
	 */
	public int getKey(Long value){
		if(this.isValueInRange(value))
			return (int) (startKey + (value - startValue));
		throw new IllegalArgumentException();
	}
	
	public Long getValue(int key){
		if(this.isKeyInRange(key))
			return startValue + (key - startKey);
		throw new IllegalArgumentException();
	}
}
