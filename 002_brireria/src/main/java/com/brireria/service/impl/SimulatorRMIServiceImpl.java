/*
 * Holds one RMI stub for the simulator's controller and forwards commands to it, unwrapping the
 * typed ExecutionStatus results. The stub is looked up at startup from the address and port in
 * ConfigLoader, and the remote methods call checkConnection, which repeats that lookup while the
 * stub is still null. Commands that change state mostly end with save, which asks the simulator to
 * persist; several also convert a failed status into a RuntimeException. getTypeAndFiles merges
 * the active types with the type files the simulator reports as available.
 */
package com.brireria.service.impl;

import com.brireria.domain.Type;
import com.brireria.service.SimulatorRMIService;
import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.TypeExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.TypeListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;
import com.brireria.utils.ConfigLoader;

import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class SimulatorRMIServiceImpl implements SimulatorRMIService {

	private static Logger logger = Logger.getLogger(SimulatorRMIServiceImpl.class);

	/**
	 * Null until a lookup succeeds; no code here resets it to null, so a connection lost later
	 * surfaces as a RemoteException from the call rather than a reconnect.
	 */
	private IRMIController rmiServer;
	private String serverAddress;
	private int serverPort;

	@PostConstruct
	private void initialize() {
		serverAddress = ConfigLoader.getInstance().getRmiConnectionAddress();
		serverPort = ConfigLoader.getInstance().getRmiConnectionPort();
		// The boolean from connect is ignored; a failed lookup is only logged and leaves rmiServer
		// null for checkConnection to retry.
		connect();
	}

	@Override
	public IRMIController getRmiServer() {
		return rmiServer;
	}
	
	@Override
	public void checkConnection() throws ConnectException {
		if (rmiServer == null) {
			// connect only logs its errors, so the second null test is what reports the failure to
			// the caller.
			initialize();
			if (rmiServer == null) {
				throw new ConnectException("No connection to simulator established.");
			}
		}
	}

	@Override
	public Boolean connect() {
		logger.info("Connecting to " + serverAddress + ":" + serverPort);
		try {
			Registry registry = LocateRegistry.getRegistry(serverAddress, serverPort);
			// The bound name is SERVICE_NAME, a colon and the port, so with port 1099 the
			// looked-up name ends in ":1099".
			rmiServer = (IRMIController) registry.lookup(IRMIController.SERVICE_NAME + ":" + serverPort);
			// cmdGetWelcome passes its connection check because rmiServer was just set; a
			// RemoteException here is caught below, making connect return false although the stub
			// stays assigned.
			logger.info(cmdGetWelcome());

			return true;
		} catch (RemoteException e) {
			logger.error("Connection error");
			logger.error(e.getMessage(), e);
		} catch (NotBoundException e) {
			logger.error("Service not found");
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	@Override
	public void cmdSave(String path) throws RemoteException {
		checkConnection();
		rmiServer.cmdSave(path);
	}

	@Override
	public void cmdShutdown() throws RemoteException {
		checkConnection();
		rmiServer.cmdShutdown();
	}

	@Override
	public boolean cmdStartAll(Integer typeId) throws IOException {
		checkConnection();
		ExecutionStatus status = rmiServer.cmdStartAll(typeId);
		if (status.isExecutedCorrectly()) {
			save();
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public boolean cmdStartAll() throws IOException {
		checkConnection();
		// Passes null as the type id to the same remote method that cmdStartAll(Integer) calls
		// with a given id.
		ExecutionStatus status = rmiServer.cmdStartAll(null);
		if (status.isExecutedCorrectly()) {
			save();
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}


	@Override
	public void cmdStopAll(Integer typeId) throws RemoteException {
		checkConnection();
		// Unlike the start variants, the returned status is not checked, and save runs regardless.
		rmiServer.cmdStopAll(typeId);
		save();
	}

	@Override
	public void cmdStopAll() throws RemoteException {
		checkConnection();
		rmiServer.cmdStopAll(null);
		save();
	}

	@Override
	public Boolean cmdHasTypeWithID(int typeId) throws RemoteException {
		checkConnection();
		BooleanExecutionStatus status = rmiServer.cmdHasTypeWithID(typeId);
		return status.getResult();
	}

	@Override
	public Boolean cmdRemove(int typeId) throws RemoteException {
		checkConnection();
		ExecutionStatus status = rmiServer.cmdRemove(typeId);
		if (status.isExecutedCorrectly()) {
			save();
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public ExecutionStatus cmdAddType(String filepath) throws RemoteException {
		checkConnection();
		ExecutionStatus status = rmiServer.cmdAddType(filepath);
		save();
		return status;
	}

	@Override
	public String cmdGetWelcome() throws RemoteException {
		checkConnection();
		StringExecutionStatus status = rmiServer.cmdGetWelcome();
		return status.getResult();
	}

	@Override
	public TypeDTO cmdGetState(int typeId) throws RemoteException {
		checkConnection();
		TypeExecutionStatus status = rmiServer.cmdGetState(typeId);
		return status.getResult();
	}

	@Override
	public List<TypeDTO> cmdGetStates() throws RemoteException {
		checkConnection();
		TypeListExecutionStatus status = rmiServer.cmdGetStates();
		return status.getResult();
	}

	@Override
	public String getVersionString() throws RemoteException {
		checkConnection();
		StringExecutionStatus status = rmiServer.getVersionString();
		return status.getResult();
	}

	@Override
	public String cmdGenerateHardwareLicenceRequest() throws RemoteException {
		checkConnection();
		StringExecutionStatus status = rmiServer.cmdGenerateHardwareLicenceRequest();
		return status.getResult();
	}

	@Override
	public List<Type> getTypes() throws RemoteException {
		List<TypeDTO> typeDTO = cmdGetStates();
		List<Type> types = new ArrayList<Type>();
		for (TypeDTO type : typeDTO) {
			types.add(new Type(type));
		}
		return types;
	}

	@Override
	public Boolean uploadTypeFile(String name, String content) throws RemoteException {
		checkConnection();
		ExecutionStatus status = rmiServer.cmdUploadTypeFile(name, content);
		if (status.isExecutedCorrectly()) {
			save();
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public String downloadTypeFile(int typeId) throws RemoteException {
		checkConnection();
		StringExecutionStatus status = rmiServer.cmdDownloadTypeFile(typeId);
		if (status.isExecutedCorrectly()) {
			return status.getResult();
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public BooleanExecutionStatus validateType(int typeId) throws RemoteException {
		checkConnection();
		return rmiServer.cmdValidateType(typeId);
	}

	@Override
	public List<String> getAvailableTypes() throws RemoteException {
		checkConnection();
		StringListExecutionStatus status = rmiServer.cmdGetAvailableTypes();
		if (status.isExecutedCorrectly()) {
			return status.getResult();
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public List<Type> getTypeAndFiles() throws RemoteException {
		List<Type> types = getTypes();
		List<String> files = getAvailableTypes();
		for (String file : files) {
			if (!isActiveType(file, types))
				types.add(new Type(file, 0));
		}
		return types;
	}

	private Boolean isActiveType(String path, List<Type> types) {

		for (Type type : types) {
			// Exact string comparison; a type whose getPath returns null throws
			// NullPointerException here.
			if (type.getPath().equals(path))
				return true;
		}
		return false;
	}

	@Override
	public ExecutionStatus deleteFile(String path) throws RemoteException {
		checkConnection();
		ExecutionStatus status = this.rmiServer.cmdDeleteTypeFile(path);
		save();
		return status;
	}

	@Override
	public int addTypeId(String name) throws RemoteException {
		checkConnection();
		// The name is prefixed with a device directory and a backslash, so a name of router.xml is
		// sent as device\router.xml.
		ExecutionStatus status = rmiServer.cmdAddType("device\\" + name);
		save();

		if (status.isExecutedCorrectly()) {
			List<Type> types = getTypes();
			// Finds the id by matching each active type's name against the given name; if the add
			// failed or no name matches, the exception below is thrown.
			for (Type type : types) {
				if (type.getTypeName().equals(name))
					return type.getId();
			}
		}

		throw new RuntimeException("Could not bind to disabled type, please enable type and try again.");

	}

	@Override
	public String cmdGetSimulatorHome() throws RemoteException {
		checkConnection();
		StringExecutionStatus status = rmiServer.cmdGetSimulatorHome();
		return status.getResult();
	}

	@Override
	public boolean replaceTypeFile(int typeId, String content) throws RemoteException {
		checkConnection();
		ExecutionStatus status = rmiServer.cmdReplaceType(typeId, content);
		if (status.isExecutedCorrectly()) {
			save();
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public boolean save() throws RemoteException {
		checkConnection();
		// Passes a null path and false to the simulator's two-argument save; a failed status comes
		// back as false rather than an exception, so callers that ignore the result carry on.
		ExecutionStatus status = rmiServer.cmdSave(null, false);
		if (status.isExecutedCorrectly()) {
			return true;
		} else {
			return false;
		}
	}
}
