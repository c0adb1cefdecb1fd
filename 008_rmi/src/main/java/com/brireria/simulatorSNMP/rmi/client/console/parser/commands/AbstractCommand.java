/*
 * Base for console commands that keeps a command keyword and the printer used for output;
 * subclasses reach the printer through getPrinter.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;

public abstract class AbstractCommand implements Command {
    private String command;
    private OutputPrinter printer;

    protected AbstractCommand(OutputPrinter printer, String command) {
        this.printer = printer;
        this.command = command;
    }

    @Override
    public boolean canParse(String command) {
        // Matching ignores case, so the input "STATUS" matches a command built with "status".
        return this.command.equalsIgnoreCase(command);
    }

    @Override
    public String getCommand() {
        return this.command;
    }

    public OutputPrinter getPrinter() {
        return this.printer;
    }
}
