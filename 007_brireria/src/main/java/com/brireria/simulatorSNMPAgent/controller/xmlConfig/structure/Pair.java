package com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure;

/**
 * Two values of one type, such as the start and end of a range.
 */
public class Pair<T> {

	private T v1;

	private T v2;

	public Pair(T v1, T v2) {
		this.v1 = v1;
		this.v2 = v2;
	}

	public T getV1() {
		return v1;
	}

	public void setV1(T v1) {
		this.v1 = v1;
	}

	public T getV2() {
		return v2;
	}

	public void setV2(T v2) {
		this.v2 = v2;
	}
}
