/*
 * Adds to the command base a StateChangeExecutor passed in at construction, which subclasses reach
 * through getExecutor alongside the printer and keyword held by the superclass.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;

public abstract class StateChangeAbstractCommand extends AbstractCommand {
    private StateChangeExecutor executor;

    protected StateChangeAbstractCommand(OutputPrinter printer, String command, StateChangeExecutor executor) {
        super(printer, command);
        this.executor = executor;
    }

    public StateChangeExecutor getExecutor() {
        return executor;
    }

}
