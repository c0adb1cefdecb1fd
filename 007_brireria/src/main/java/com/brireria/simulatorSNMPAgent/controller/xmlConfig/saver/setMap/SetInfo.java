package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.setMap;

/**
 * Parametry zbioru, definiuja zakres p do k i i do p wyznaczonej macierzy zbiorow
 */
public class SetInfo {
	
	private int portMin;
	
	private int ipMin;
	
	private int portMax;
	
	private int ipMax;
	
	private int itemCount;
	
	/**
	 * @param portMin Minimalny port
	 * @param ipMin Minimalne IP
	 * @param portMax Maksymalny port
	 * @param ipMax Maksymalne IP
	 */
	public SetInfo(int portMin, int ipMin, int portMax, int ipMax){
		this.portMin = portMin;
		this.portMax = portMax;
		this.ipMin = ipMin;
		this.ipMax = ipMax;
		// The count always starts at zero and changes only through setItemCount.
		this.itemCount = 0;
	}
	
	
	public int getPortMin() {
		return portMin;
	}
	public void setPortMin(int portMin) {
		this.portMin = portMin;
	}
	public int getIpMin() {
		return ipMin;
	}
	public void setIpMin(int ipMin) {
		this.ipMin = ipMin;
	}
	public int getPortMax() {
		return portMax;
	}
	public void setPortMax(int portMax) {
		this.portMax = portMax;
	}
	public int getIpMax() {
		return ipMax;
	}
	public void setIpMax(int ipMax) {
		this.ipMax = ipMax;
	}
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

}
