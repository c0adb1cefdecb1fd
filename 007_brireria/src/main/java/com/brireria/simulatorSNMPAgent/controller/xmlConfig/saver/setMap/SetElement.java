package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.setMap;

/**
 * Klasa opisujaca element w macierzy zbiorow
 */
public class SetElement {
	/**
	 * Coordinates are fixed at construction and have no setters; only the owning subset can
	 * change.
	 */
	private int xPos = 0;
	private int yPos = 0;
	private Subset subset;
	
	/**
	 * @param x pozycja X elementu w macierzy
	 * @param y pozycja Y elementu w macierzy
	 */
	public SetElement(int x, int y) {
		xPos = x;
		yPos = y;
	}
	
	/**
	 * Ustawia zbior do jakiego przynalezy element
	 * @param subset ZBior do jakiego przynalezy element
	 */
	public void setSubset(Subset subset){
		this.subset = subset;
	}
	
	/**
	 * Zwraca zbior do jakiego przynalezy element
	 * @return
	 */
	public Subset getSubset(){
		return subset;
	}
	
	/**
	 * Informacja czy element powinien byc wykreslony
	 * @return
	 */
	public boolean isEnabled(){
		// True only while the element has no subset, because instanceof is false for null.
		return !(subset instanceof Subset);
	}
	
	/**
	 * Pozycja X elementu w matierzy zbiorow
	 * @return
	 */
	public int getXPos() {
		return xPos;
	}
	
	/**
	 * Pozycja Y elementu w macierzy zbiorow
	 * @return
	 */
	public int getYPos(){
		return yPos;
	}
	
}
