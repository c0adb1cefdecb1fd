package com.brireria.simulatorSNMPAgent.controller;

import java.io.IOException;

/**
 * 
 * Interface of the simulator controller.
 * 
 */
public interface IController {

	/**
	 * Starts the controller.
	 */
	public void begin();

	/**
	 * Loads the given configuration file.
	 */
	public void loadfile(String fileName) throws IOException;

}
