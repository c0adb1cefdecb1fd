/*
 * Creates a device of a given type on the simulator by passing positional console parameters to
 * the remote controller. Address, netmask and port are required, and an optional fourth parameter
 * sets the initial state. The exact parameter count selects which cmdAddDevice overload is used
 * and which community and security values it receives. Problems are collected as messages in the
 * returned status rather than printed, and each is also logged.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class represents command which adds device to type. In general it
 * creates real devices that will respond to SNMP queries.
 * 
 *
 */
public class AddDevice extends AbstractCommand {
	private static final String CMD = "ADD";
	private static final int REQUIRED_PARAM_COUNT = 3;

	/**
	 * Positions in the parameter array; index 3 and above are optional and are only read when the
	 * array is long enough.
	 */
	private static final int ADDRESS_INDEX = 0;
	private static final int NETMASK_INDEX = 1;
	private static final int PORT_INDEX = 2;
	private static final int STATE_INDEX = 3;

	private static final int COMMUNITY_INDEX = 4;
	private static final int WRITE_COMMUNITY_INDEX = 5;

	private static final int SECURITY_ENTRY_INDEX = 6;

	private static Logger logger = LogManager.getLogger(AddDevice.class);

	private IRMIController controller;

	/**
	 * Device type that new devices are created in, fixed when the command is built.
	 */
	private int typeId;

	/**
	 * Instantiates a new {@link AddDevice} command with default parameters.
	 */
	public AddDevice(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	/**
	 * Adds device with specified configuration in specified type.
	 */
	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();

		if (parameters.length >= REQUIRED_PARAM_COUNT) {
			try {
				ExecutionStatus executionStatus;
				DeviceState state = DeviceState.running;
				// With exactly three parameters the device starts as running; the state text is
				// lower-cased first, so RUNNING and running are parsed the same.
				if (parameters.length >= REQUIRED_PARAM_COUNT + 1) {
					state = DeviceState.parseState(parameters[STATE_INDEX].toLowerCase());
				}

				for (int i = 0; i < parameters.length; i++) {
					getPrinter().print("[ADD] Param #" + i + " = " + parameters[i]);
				}

				// Exactly seven parameters add the security entry as the last argument.
				if (parameters.length == (SECURITY_ENTRY_INDEX + 1)) {

					getPrinter().print("[ADD] Snmpv3");

					executionStatus = controller.cmdAddDevice(typeId, parameters[ADDRESS_INDEX],
							parameters[NETMASK_INDEX], parameters[PORT_INDEX], state, parameters[COMMUNITY_INDEX],
							parameters[WRITE_COMMUNITY_INDEX], parameters[SECURITY_ENTRY_INDEX]);

				} else
				// cas snmpV2
				{
					// Exactly six parameters pass separate read and write communities.
					if (parameters.length == (WRITE_COMMUNITY_INDEX + 1)) {

						getPrinter().print("[ADD] c + w ");

						executionStatus = controller.cmdAddDevice(typeId, parameters[ADDRESS_INDEX],
								parameters[NETMASK_INDEX], parameters[PORT_INDEX], state, parameters[COMMUNITY_INDEX],
								parameters[WRITE_COMMUNITY_INDEX]);

					} else {

						// With exactly five parameters the single community is passed as both the
						// read and the write community.
						if (parameters.length == (COMMUNITY_INDEX + 1)) {

							getPrinter().print("[ADD] c");

							executionStatus = controller.cmdAddDevice(typeId, parameters[ADDRESS_INDEX],
									parameters[NETMASK_INDEX], parameters[PORT_INDEX], state, parameters[COMMUNITY_INDEX],
									parameters[COMMUNITY_INDEX]);
						} else {
							// Reached with three or four parameters, and also with any length
							// above seven, such as eight, since only exact lengths select the
							// community overloads.
							executionStatus = controller.cmdAddDevice(typeId, parameters[ADDRESS_INDEX],
									parameters[NETMASK_INDEX], parameters[PORT_INDEX], state);
						}
					}
				}

				if (executionStatus.isExecutedCorrectly()) {
					getPrinter().print("[ADD] Device added successfully");
				} else {
					status.addMessage("[ADD] Failed to create device, cause: " + executionStatus.getMessage());
				}

			} catch (NumberFormatException e) {
				status.addMessage(e.getMessage());
				logger.error(e.getMessage(), e);
			} catch (RemoteException e) {
				status.addMessage(e.getMessage());
				logger.error(e.getMessage(), e);
			} catch (IllegalArgumentException e) {
				String msg = "[ADD] Invalid device state. Allowed values are: RUNNING|STOPPED|DISABLED";
				status.addMessage(msg);
				logger.error(msg, e);
			}

		} else {
			// For example, two parameters produce "Expected parameters: 3, got: 2".
			String msg = "[ADD] Failed to create device. Expected parameters: " + REQUIRED_PARAM_COUNT + ", got: "
					+ parameters.length;

			status.addMessage(msg);
			logger.error(msg);
		}

		return status;
	}
}
