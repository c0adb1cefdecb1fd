/*
 * Declares the remote operations a simulator server exposes over Java RMI, which a console client
 * calls to manage device types and devices, start and stop them, save configuration and move type
 * files. Every operation returns an execution status object. The typed variants carry a boolean,
 * string, string list, type or type list result. The port constant serves as the client's default
 * port when no port option is given.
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

	/**
	 * Interface fields are implicitly public, static and final, so this name and the port below
	 * are shared constants for both sides.
	 */
	String SERVICE_NAME = "SimulatorSNMP";

	int SERVICE_PORT = 43500;
	
	ExecutionStatus cmdShutdown() throws RemoteException;

	/**
	 * The start operations declare IOException, a supertype of RemoteException, which still meets
	 * the RMI rule that each remote method declare RemoteException or a supertype of it.
	 */
	ExecutionStatus cmdStartAll(Integer typeId) throws IOException;

	ExecutionStatus cmdStopAll(Integer typeId) throws RemoteException;

	BooleanExecutionStatus cmdHasTypeWithID(int typeId)
			throws RemoteException;

	ExecutionStatus cmdRemove(int typeId, int deviceId)
			throws RemoteException;

	ExecutionStatus cmdRemove(int typeId) throws RemoteException;

	ExecutionStatus cmdAddType(String typeFile) throws RemoteException;

	ExecutionStatus cmdAddDevice(int typeId, String address,
			String netmask, String port, DeviceState state)
			throws RemoteException;

	/**
	 * The add-device overloads share the same first five arguments and add trailing string
	 * parameters, so the caller picks one by how many values it supplies.
	 */
	ExecutionStatus cmdAddDevice(int typeId, String address,
			String netmask, String port, DeviceState state,
			String community, String writeCommunity) throws RemoteException;

	ExecutionStatus cmdAddDevice(int typeId, String address,
			String netmask, String port, DeviceState state,
			String community, String writeCommunity, String securityEntry)
			throws RemoteException;

	ExecutionStatus cmdStartDevice(int typeId, int deviceId)
			throws IOException;

	ExecutionStatus cmdStopDevice(int typeId, int deviceId)
			throws RemoteException;

	StringExecutionStatus cmdGetWelcome() throws RemoteException;

	TypeExecutionStatus cmdGetState(int typeId) throws RemoteException;

	TypeListExecutionStatus cmdGetStates() throws RemoteException;

	ExecutionStatus cmdSave(String filename) throws RemoteException;

	ExecutionStatus cmdSave(String path, boolean backup)
			throws RemoteException;

	StringExecutionStatus getVersionString() throws RemoteException;

	StringExecutionStatus cmdGenerateHardwareLicenceRequest()
			throws RemoteException;

	ExecutionStatus cmdUploadTypeFile(String fileName, String content)
			throws RemoteException;

	StringExecutionStatus cmdDownloadTypeFile(int typeId)
			throws RemoteException;

	BooleanExecutionStatus cmdValidateType(int typeId)
			throws RemoteException;

	StringListExecutionStatus cmdGetAvailableTypes()
			throws RemoteException;

	StringExecutionStatus cmdGetSimulatorHome()
			throws RemoteException;

	ExecutionStatus cmdDeleteTypeFile(String fileName)
			throws RemoteException;

	ExecutionStatus cmdUpdateOid(int typeId, String oid,
			String value) throws RemoteException;

	ExecutionStatus cmdReplaceType(int typeId, String content)
			throws RemoteException;

}
