/*
 * Describes a state by the array of commands it offers and an integer id.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.states;

import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.Command;

public interface State {
	Command[] getCommands();
	int getId();
}
