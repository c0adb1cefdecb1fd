package com.brireria.simulatorSNMPAgent.model.validator;

import com.brireria.simulatorSNMPAgent.dao.OidDataDAO;
import com.brireria.simulatorSNMPAgent.dao.loader.SnmpFileWatcher;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.NetworkRecords;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for validating data files.
 * 
 */

public class TypeValidator{
	private List<String> lines;
	
	public TypeValidator(String filePath) throws IOException {
		// Lines are read once here, so validate checks the file as it was when this validator was
		// built.
		lines = (new SnmpFileWatcher(filePath)).getLines();
	}
	
	/**
	 * Method result true means no violations, false otherwise
	 * 
	 * @param errorMessages collects the errors found while loading the data lines
	 * @return
	 * true if data lines are compatible with provider model, false otherwise
	 * 
	 */
	public boolean validate(Map<String, String> errorMessages) {
		// A fixed loopback network is passed only so the loader can run; the data is parsed, never
		// served.
		OidDataDAO oidDataDAO = new OidDataDAO(new NetworkRecords("127.0.0.1/255.255.255.0"));
		
		oidDataDAO.loadData(lines, errorMessages);
		
		// The map is not cleared first, so entries already in it make validation fail.
		if(errorMessages.isEmpty()) {
			return true;
		} else {
			return false;
		}
	
	}

}
