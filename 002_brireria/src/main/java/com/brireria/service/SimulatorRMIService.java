/*
 * Client-side contract for the remote simulator reached through Java RMI, with most calls
 * declaring RemoteException. It covers the connection (connect, checkConnection, getRmiServer),
 * type registration and state, and starting and stopping devices per type or for all types. It
 * also handles uploading, downloading, replacing, validating and deleting type files, along with
 * saving and shutdown. Device's JSON constructor relies on addTypeId to get the id for a type
 * path.
 */
package com.brireria.service;

import com.brireria.domain.Type;
import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.List;

public interface SimulatorRMIService {

	public void cmdShutdown() throws RemoteException;
	/**
	 * The overload without a type id starts the devices of every type.
	 */
	public boolean cmdStartAll(Integer typeId) throws IOException;
	public boolean cmdStartAll() throws IOException;
	/**
	 * The overload without a type id stops the devices of every type.
	 */
	void cmdStopAll(Integer typeId) throws RemoteException;
	void cmdStopAll() throws RemoteException;
	public Boolean cmdHasTypeWithID(int typeId) throws RemoteException;
	public Boolean cmdRemove(int typeId) throws RemoteException;
	public ExecutionStatus cmdAddType(String filepath) throws RemoteException;
	public String cmdGetWelcome() throws RemoteException;
	public TypeDTO cmdGetState(int typeId) throws RemoteException;
	/**
	 * Returns raw TypeDTOs; Type and Device have constructors that turn them into domain objects.
	 */
	public List<TypeDTO> cmdGetStates() throws RemoteException;
	public void cmdSave(String path) throws RemoteException;
	public String getVersionString() throws RemoteException;
	public String cmdGenerateHardwareLicenceRequest() throws RemoteException;
	public List<Type> getTypes() throws RemoteException;
	public Boolean connect();
	/**
	 * Signals a lost connection by throwing, where connect reports through its Boolean result.
	 */
	public void checkConnection() throws ConnectException;
	public IRMIController getRmiServer();
	/**
	 * Writes the content to the simulator as a type file of that name.
	 */
	public Boolean uploadTypeFile(String name, String content) throws RemoteException;
	public String downloadTypeFile(int typeId) throws RemoteException;
	public BooleanExecutionStatus validateType(int typeId) throws RemoteException;
	public List<String> getAvailableTypes() throws RemoteException;
	public List<Type> getTypeAndFiles() throws RemoteException;
	public ExecutionStatus deleteFile(String path) throws RemoteException;
	public int addTypeId(String path) throws RemoteException; 
	public String cmdGetSimulatorHome() throws RemoteException;
	public boolean replaceTypeFile(int typeId, String content) throws RemoteException;
	boolean save() throws RemoteException;
}
