/*
 * Groups matrix elements into a numbered set that carries its SetInfo bounds. Each new instance
 * takes the next number from a counter shared by all instances. Elements are added without
 * duplicates, and sets sort by their IP bounds first and then by their port bounds.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.setMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa opisujaca zbior; przechowuje liste elementow macierzy przynalezacych do danego zbioru
 */
public class Subset implements Comparable<Subset>{
	
	/**
	 * Numer zbioru
	 */
	private int no = 0;
	
	/**
	 * Parametry zbioru
	 */
	private SetInfo param;

	
	/**
	 * Shared by every instance and starting at 1, so the first set built gets number 1, the next
	 * gets 2, and so on.
	 */
	private static int lastNo = 1;
	
	/**
	 * Lista elementow
	 */
	private List<SetElement> elements = new ArrayList<SetElement>();
	
	public Subset(){
		no = lastNo++;
	}

	public int getNo() {
		return no;
	}
	
	/**
	 * SetElement does not override equals, so duplicates are judged by object identity.
	 */
	public void register(SetElement element){
		if(!elements.contains(element)){
			elements.add(element);
		}	
	}
	
	public void unregister(SetElement element){
		if(elements.contains(element)){
			elements.remove(element);
		}
	}
	
	public void setElements(List<SetElement> elements){
		this.elements = elements;
	}
	
	public List<SetElement> getElements(){
		return elements;
	}
	
	public void setParam(SetInfo parameter){
		this.param = parameter;
	}
	
	public SetInfo getParam(){
		return this.param;
	}

	@Override
	public int compareTo(Subset o) {
		SetInfo s1 = this.getParam();
		SetInfo s2 = o.getParam();
		if(s1.getIpMin() < s2.getIpMin()) return -1;
		if(s1.getIpMin() > s2.getIpMin()) return 1;
		if(s1.getIpMax() < s2.getIpMax()) return -1;
		if(s1.getIpMax() > s2.getIpMax()) return 1;
		if(s1.getPortMin() < s2.getPortMin()) return -1;
		if(s1.getPortMin() > s2.getPortMin()) return 1;
		if(s1.getPortMax() < s2.getPortMax()) return -1;
		if(s1.getPortMax() > s2.getPortMax()) return 1;
		return 0;
	}
}
