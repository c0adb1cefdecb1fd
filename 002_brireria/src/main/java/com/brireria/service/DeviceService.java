/*
 * Contract for simulated device operations: add a Device, start, stop or remove one by type id and
 * device id, list all devices, and fetch filtered rows for a grid.
 */
package com.brireria.service;

import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.domain.Device;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.utils.GridResponse;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

public interface DeviceService {

	/**
	 * Reports the outcome as an ExecutionStatus rather than a Boolean.
	 */
	public ExecutionStatus cmdAddDevice(Device device) throws RemoteException;

	public Boolean cmdStartDevice(int typeId, int deviceId) throws IOException;

	public Boolean cmdStopDevice(int typeId, int deviceId) throws RemoteException;

	public Boolean cmdRemove(int typeId, int deviceId) throws RemoteException;

	List<Device> getDevices() throws RemoteException;

	GridResponse<Device> getFiltered(FilterSettingsDTO settings) throws RemoteException;
}
