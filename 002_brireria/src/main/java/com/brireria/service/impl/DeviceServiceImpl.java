/*
 * Turns device requests into calls on the simulator's RMI controller, reached through
 * SimulatorRMIService. Each command method first calls checkConnection, then issues the remote
 * command, then asks the simulator to save, so the save runs even when the command reports
 * failure. Start, stop and remove turn a failed ExecutionStatus into a RuntimeException carrying
 * its message, while add hands the status back unchecked. Reads flatten the per-type state lists
 * into Device objects, and getFiltered passes them through a lazily built filter helper.
 */
package com.brireria.service.impl;

import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.domain.Device;
import com.brireria.service.DeviceService;
import com.brireria.service.SimulatorRMIService;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.usercontrol.filters.CollectionFilterHelper;
import com.brireria.utils.GridResponse;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceServiceImpl implements DeviceService {

	@Autowired
	private SimulatorRMIService simulatorRMIService;
	
	/**
	 * Created on first use in getFiltered and reused for every later call.
	 */
	private CollectionFilterHelper<Device> filterHelper;
	
	@Override
	public ExecutionStatus cmdAddDevice(Device device) throws RemoteException {
		simulatorRMIService.checkConnection();
		ExecutionStatus result = simulatorRMIService.getRmiServer().cmdAddDevice(device.getType().getId(),
				device.getAddress(), device.getNetmask(), device.getPort(), DeviceState.valueOf(device.getState()));
		simulatorRMIService.save();
		return result;
	}

	@Override
	public Boolean cmdStartDevice(int typeId, int deviceId) throws IOException {
		simulatorRMIService.checkConnection();
		ExecutionStatus status = simulatorRMIService.getRmiServer().cmdStartDevice(typeId, deviceId);
		simulatorRMIService.save();
		if (status.isExecutedCorrectly()) {
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public Boolean cmdStopDevice(int typeId, int deviceId) throws RemoteException {
		simulatorRMIService.checkConnection();
		ExecutionStatus status = simulatorRMIService.getRmiServer().cmdStopDevice(typeId, deviceId);
		simulatorRMIService.save();
		if (status.isExecutedCorrectly()) {
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}

	@Override
	public Boolean cmdRemove(int typeId, int deviceId) throws RemoteException {
		simulatorRMIService.checkConnection();
		ExecutionStatus status = simulatorRMIService.getRmiServer().cmdRemove(typeId, deviceId);
		simulatorRMIService.save();
		if (status.isExecutedCorrectly()) {
			return true;
		} else {
			throw new RuntimeException(status.getMessage());
		}
	}
	
	@Override
	public List<Device> getDevices() throws RemoteException {
		// cmdGetStates performs the connection check itself, so none is done here.
		List<TypeDTO> typeDTO = simulatorRMIService.cmdGetStates();
		List<Device> devices = new ArrayList<Device>();
		for(TypeDTO type : typeDTO) {
			for(DeviceDTO device : type.getDevices()) {
				// Each device is paired with its owning type, so two types of three devices each
				// yield six Device entries.
				devices.add(new Device(type, device));
			}
		}
		return devices;
	}

	@Override
	public GridResponse<Device> getFiltered(final FilterSettingsDTO filterSettings) throws RemoteException {
		List<Device> devices = getDevices();
		GridResponse<Device> result = new GridResponse<Device>();
		
		if (filterHelper == null) {
			filterHelper = new CollectionFilterHelper<>(Device.class);
		}
		// Both the data and the count are computed from the same full device list, in two separate
		// passes.
		result.setData(filterHelper.filterCollection(devices, filterSettings));
		result.setCount(filterHelper.filterCollectionCount(devices, filterSettings));
		
		return result;
	}

}
