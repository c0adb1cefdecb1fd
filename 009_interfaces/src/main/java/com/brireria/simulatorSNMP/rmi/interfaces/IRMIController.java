/*
 * Declares the Java RMI remote interface a client uses to send commands to the simulator. Devices
 * are addressed by an int type id, plus a device id within that type. Besides start, stop, add and
 * remove commands, there are commands for type files, OID values, saving and information queries.
 * Each result comes wrapped in ExecutionStatus or a subtype carrying a boolean, string, string
 * list or type payload. Each method can throw RemoteException because every call crosses RMI.
 */
package com.brireria.simulatorSNMP.rmi.interfaces;

import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.TypeExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.TypeListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRMIController extends Remote {

	public ExecutionStatus cmdShutdown() throws RemoteException;

	/**
	 * The type id is a boxed Integer rather than an int, so a caller can pass null. The method
	 * declares IOException, a supertype of RemoteException, so callers must catch the broader
	 * type.
	 */
	public ExecutionStatus cmdStartAll(Integer typeId)
			throws IOException;

	public ExecutionStatus cmdStopAll(Integer typeId)
			throws RemoteException;

	/**
	 * The boolean answer arrives inside a status object, not as a raw boolean.
	 */
	public BooleanExecutionStatus cmdHasTypeWithID(int typeId)
			throws RemoteException;

	public ExecutionStatus cmdRemove(int typeId, int deviceId)
			throws RemoteException;

	public ExecutionStatus cmdRemove(int typeId) throws RemoteException;

	public ExecutionStatus cmdAddType(String typeFile) throws RemoteException;

	public ExecutionStatus cmdAddDevice(int typeId, String address, String netmask,
			String port, DeviceState state) throws RemoteException;

	/**
	 * Overload adding the read and write communities; the shorter overload leaves both to the
	 * default settings.
	 */
	public ExecutionStatus cmdAddDevice(int typeId, String address, String netmask,
			String port, DeviceState state, String community,
			String writeCommunity) throws RemoteException;

	/**
	 * Like cmdStartAll, this declares IOException rather than only RemoteException.
	 */
	public ExecutionStatus cmdStartDevice(int typeId, int deviceId)
			throws IOException;

	public ExecutionStatus cmdStopDevice(int typeId, int deviceId)
			throws RemoteException;

	public StringExecutionStatus cmdGetWelcome() throws RemoteException;

	public TypeExecutionStatus cmdGetState(int typeId)
			throws RemoteException;

	public TypeListExecutionStatus cmdGetStates() throws RemoteException;

	public ExecutionStatus cmdSave(String fileName) throws RemoteException;

	public ExecutionStatus cmdSave(String fileName, boolean backup)
			throws RemoteException;

	public StringExecutionStatus getVersionString() throws RemoteException;

	public StringExecutionStatus cmdGenerateHardwareLicenceRequest()
			throws RemoteException;

	public ExecutionStatus cmdUploadTypeFile(String fileName, String content)
			throws RemoteException;

	public StringExecutionStatus cmdDownloadTypeFile(int typeId)
			throws RemoteException;

	public BooleanExecutionStatus cmdValidateType(int typeId)
			throws RemoteException;

	public StringListExecutionStatus cmdGetAvailableTypes()
			throws RemoteException;

	public StringExecutionStatus cmdGetSimulatorHome() throws RemoteException;

	public ExecutionStatus cmdDeleteTypeFile(String file) throws RemoteException;

	public ExecutionStatus cmdUpdateOid(int typeId, String oid, String value)
			throws RemoteException;

	public ExecutionStatus cmdReplaceType(int typeId, String content)
			throws RemoteException;

	/**
	 * Interface fields are implicitly public static final, and both are compile-time constants.
	 * Client code compiled against them inlines the values, so it must be recompiled if either
	 * changes.
	 */
	public static final String SERVICE_NAME = "SimulatorSNMP";
	public static final int SERVICE_PORT = 43500;

}
