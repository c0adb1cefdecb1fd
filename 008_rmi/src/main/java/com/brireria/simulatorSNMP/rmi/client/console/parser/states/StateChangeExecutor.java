/*
 * Callback interface for moving to a given State or for shutting down.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.states;

public interface StateChangeExecutor {
	void doChangeState(State state);
	void doShutDown();
}
