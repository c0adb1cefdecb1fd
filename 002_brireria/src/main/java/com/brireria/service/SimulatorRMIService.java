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

/**
 * Client-side facade over the remote simulator controller; most calls can throw RemoteException
 * when the link fails.
 */
public interface SimulatorRMIService {

	public void cmdShutdown() throws RemoteException;
	/**
	 * The overload without a count starts every device.
	 */
	public boolean cmdStartAll(Integer devicesCount) throws IOException;
	public boolean cmdStartAll() throws IOException;
	/**
	 * The overload without a count stops every device.
	 */
	void cmdStopAll(Integer devicesCount) throws RemoteException;
	void cmdStopAll() throws RemoteException;
	public Boolean cmdHasTypeWithID(int typeId) throws RemoteException;
	public Boolean cmdRemove(int typeId) throws RemoteException;
	public ExecutionStatus cmdAddType(String typeFilename) throws RemoteException;
	public String cmdGetWelcome() throws RemoteException;
	public TypeDTO cmdGetState(int typeId) throws RemoteException;
	public List<TypeDTO> cmdGetStates() throws RemoteException;
	public void cmdSave(String typesFilename) throws RemoteException;
	public String getVersionString() throws RemoteException;
	public String cmdGenerateHardwareLicenceRequest() throws RemoteException;
	public List<Type> getTypes() throws RemoteException;
	/**
	 * Returns a Boolean for success instead of throwing.
	 */
	public Boolean connect();
	/**
	 * Throws ConnectException when the simulator cannot be reached.
	 */
	public void checkConnection() throws ConnectException;
	public IRMIController getRmiServer();
	/**
	 * Copies a local file to the simulator under the output name.
	 */
	public Boolean uploadTypeFile(String inputFileName, String outputFileName) throws RemoteException;
	public String downloadTypeFile(int typeFileID) throws RemoteException;
	public BooleanExecutionStatus validateType(int typeFileID) throws RemoteException;
	public List<String> getAvailableTypes() throws RemoteException;
	public List<Type> getTypeAndFiles() throws RemoteException;
	public ExecutionStatus deleteFile(String pathAndfileName) throws RemoteException;
	/**
	 * Registers a type file path and returns the id assigned to it.
	 */
	public int addTypeId(String path) throws RemoteException; 
	public String cmdGetSimulatorHome() throws RemoteException;
	public boolean replaceTypeFile(int typeId, String typeFileName) throws RemoteException;
	boolean save() throws RemoteException;
}
