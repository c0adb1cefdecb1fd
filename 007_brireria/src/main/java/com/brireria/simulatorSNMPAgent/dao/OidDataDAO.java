/*
 * Keeps the loaded OID records in one list ordered by SNMPTools.checkOid, which is used as a
 * three-way comparison. Every insertion position comes from the binary search in searchIdx, so
 * loadData, updateOid and updateOids keep that order. getCurrentBlock remembers its last block in
 * dataCache, which loads and updates empty. Parsed models are shared by all instances through a
 * static map, so a repeated line is parsed once and then copied with its own randomizer.
 */
package com.brireria.simulatorSNMPAgent.dao;

import com.brireria.simulatorSNMP.exceptions.OIDBindingException;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.tools.SNMPTools;
import com.brireria.simulatorSNMP.tools.licencing.DeviceLimit;
import com.brireria.simulatorSNMPAgent.controller.MainController;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;
import com.brireria.simulatorSNMPAgent.model.OIDModel;
import com.brireria.simulatorSNMPAgent.model.randomizer.ModelValueRand;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.INetworkRecords;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps and coordinates data operations
 */
public class OidDataDAO implements IOidDataDao {
	private Logger logger = LogManager.getLogger(OidDataDAO.class);
	/**
	 * Callers of getCurrentBlock receive this list object itself, so its contents change on the
	 * next cache miss, load or update.
	 */
	private List<IOIDModel> dataCache = new ArrayList<IOIDModel>();
	private List<IOIDModel> data = new ArrayList<IOIDModel>();
	/**
	 * Keyed by the parsed record line; the first instance creates it and every later instance
	 * shares it.
	 */
	private static Map<String, IOIDModel> oidModelCache = null;
	private int lastIdx = 0;
	private INetworkRecords network = null;

	public OidDataDAO(INetworkRecords netSim) {
		if (oidModelCache == null) {
			oidModelCache = new ConcurrentHashMap<String, IOIDModel>();
		}
		this.network = netSim;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#dataCount()
	 */
	public int dataCount() {
		return data.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#get(int, int)
	 */
	public List<IOIDModel> get(int idx, int count) {
		List<IOIDModel> checkData = new ArrayList<IOIDModel>();
		// The item at idx is always included. Up to count more follow, with count 0 treated as 1;
		// idx 3 and count 2 on ten records gives indexes 3, 4 and 5.
		checkData.add(data.get(idx));
		for (int j = 1; j <= (count != 0 ? count : 1) && idx + j < data.size(); j++) {
			checkData.add(data.get(idx + j));
		}
		return checkData;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#getAll()
	 */
	public List<IOIDModel> getAll() {
		return data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#getCurrentBlock
	 * (java.lang.String, int)
	 */
	public List<IOIDModel> getCurrentBlock(String oid, int count) {
		// is in cached data
		if (dataCache.size() > 0)
			for (int i = 0; i < dataCache.size(); i++) {
				// Stored OIDs carry a leading dot and the argument does not. The cache is reused
				// only when the OID heads the block and the block holds the count asked for; a
				// match further in, or a shorter block, forces a new search.
				if (dataCache.get(i).getOid().equals("." + oid)) {
					if (i == 0 && dataCache.size() > count) {
						return dataCache;
					} else {
						break;
					}
				}
			}
		// cache was not matched
		dataCache.clear();
		if (data.isEmpty()) {
			return dataCache;
		}
		// For an OID not loaded, the block starts at the next greater OID, or at the last record
		// if none is greater.
		lastIdx = searchIdx("." + oid);
		dataCache.addAll(get(lastIdx, count));
		return dataCache;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#getSingle
	 * (int)
	 */
	public IOIDModel getSingle(int idx) {
		return idx < data.size() ? data.get(idx) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#loadData(java.util
	 * .List)
	 */
	public synchronized void loadData(List<String> lines) {
		loadData(lines, null);
	}

	public synchronized void loadData(List<String> lines, Map<String, String> errors) {
		data.clear();
		dataCache.clear();
		lastIdx = 0;
		ModelValueRand modelValueRand = new ModelValueRand(this);
		IOIDModel model = null;
		int oidLimit = DeviceLimit.getOIDLimit();
		String line = "";
		logger.debug("Data procesing");
		Iterator<String> it = lines.iterator();
		while (it.hasNext()) {
			// Checked before each line against records kept, so a limit of 5 ends the loop once
			// six are held; a limit of 0 or less loads everything.
			if (oidLimit > 0 && this.data.size() > oidLimit) {
				logger.warn("Limit of " + oidLimit + " available OIDs is exceeded. No next OIDs will be loaded.");
				break;
			}
			model = null;
			try {
				line = it.next();
				// prepare proper randomizer to model
				modelValueRand.parseRandomSettings(line);
				// get modified line
				line = modelValueRand.getParsedLine();
				// A cached model serves as a template: the copy takes its OID, type and value but
				// this line's randomizer.
				if (!oidModelCache.containsKey(line)) {
					model = new OIDModel(line, modelValueRand.getRandomizer());
					oidModelCache.put(line, model);
				} else {
					model = new OIDModel(oidModelCache.get(line), modelValueRand.getRandomizer());
				}
				if (!model.isError()) {
					// Ordered input is appended directly; otherwise the record is inserted at the
					// searched position, and an OID already present is dropped, so the first
					// occurrence wins.
					if (this.data.size() == 0 || SNMPTools.checkOid(model.getOid(), data.get(this.data.size() - 1).getOid()) > 0) {
						this.data.add(model);
					} else {
						// keep data sorted, skip duplicated oids
						int idx = searchIdx(model.getOid());
						if (!model.getOid().equals(this.data.get(idx).getOid())) {
							this.data.add(idx, model);
						}
					}
				} else {
					throw new OIDBindingException("Unknown error");
				}
			} catch (OIDBindingException e) {
				if (logger.isDebugEnabled()) {
					logger.error(e.getMessage() + " Line: " + line, e);
				} else {
					logger.error(e.getMessage() + " Line: " + line);
				}
				if (errors != null) {
					// A failing constructor leaves model null, so such lines are recorded under the
					// line text with oid.not.found.
					if (model != null && model.getOid() != null) {
						errors.put(model.getOid(), e.getLabel());
					} else {
						errors.put(line, MainController.OID_NOT_FOUND);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#searchIdx(java
	 * .lang.String)
	 */
	public int searchIdx(String oid) {
		int min = 0;
		int max = data.size() - 1;
		int idx;
		int i;
		// An empty list makes data.get(0) throw, so callers check the size first. With .1, .3, .5,
		// searching .4 returns 2 (.5), and .6 also returns 2, which is why callers recheck the
		// last index.
		while (min != max) {
			idx = min + (max - min) / 2;
			i = SNMPTools.checkOid(oid, data.get(idx).getOid());
			if (i == 0) {
				return idx;
			} else if (i < 0) {
				max = idx;
			} else {
				min = idx + 1;
			}
		}
		return min;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao
	 * #getNetwork()
	 */
	public INetworkRecords getNetwork() {
		return network;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao
	 * #setNetwork
	 * (com.brireria.simulatorSNMPAgent.model.randomizer
	 * .network.simulator.INetworkRecords)
	 */
	public void setNetwork(INetworkRecords network) {
		this.network = network;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#updateOid
	 * (java.lang.String, java.lang.String)
	 */
	public ExecutionStatus updateOid(String oid, String newValue) {
		dataCache.clear();// clear oid cache
		int index = 0;
		if (data.size() > 0) {
			index = searchIdx(oid);
			// oid greater than all loaded ones goes to the end
			if (index == data.size() - 1 && SNMPTools.checkOid(oid, data.get(index).getOid()) > 0) {
				index++;
			}
		}
		// The line is built as "oid = newValue", so newValue must supply the "TYPE: value" part.
		String line = oid + " = " + newValue;
		ExecutionStatus executionStatus = new ExecutionStatus();
		OIDModel model = prepareModel(line, executionStatus);
		if (executionStatus.isExecutedCorrectly()) {
			// A parse failure leaves data untouched and is reported only through the status.
			if (index < this.data.size() && this.data.get(index).getOid().equals(oid)) {
				this.data.set(index, model);
			} else {
				this.data.add(index, model);
			}
		}
		return executionStatus;
	}

	/**
	 * Returns null with status 51 when the line cannot be parsed.
	 */
	private OIDModel prepareModel(String line, ExecutionStatus executionStatus) {
		ModelValueRand modelValueRand = new ModelValueRand(this);
		// get proper randomizer to model
		modelValueRand.parseRandomSettings(line);
		// get modified line
		String parsedLine = modelValueRand.getParsedLine();

		OIDModel model = null;
		try {
			model = new OIDModel(parsedLine, modelValueRand.getRandomizer());
		} catch (OIDBindingException e) {
			executionStatus.addMessage("oid", e.getMessage());
			executionStatus.setStatus(51);
		}
		if (model != null && model.isError()) {
			executionStatus.addMessage("newValue", "cannot.build.oidmodel");
			executionStatus.setStatus(-1);
		}
		return model;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brireria.simulatorSNMPAgent.dao.IOidDataDao#updateOids
	 * (java.util.List)
	 */
	public ExecutionStatus updateOids(List<String> newValues) {
		dataCache.clear();// clear oid cache
		data.clear();
		ExecutionStatus executionStatus = new ExecutionStatus();
		OIDModel model;
		for (String line : newValues) {
			ExecutionStatus tempStatus = new ExecutionStatus();
			model = prepareModel(line, tempStatus);
			if (model != null && !model.isError()) {
				String oid = model.getOid();
				int index = 0;
				if (data.size() > 0) {
					index = searchIdx(oid);
					// oid greater than all loaded ones goes to the end
					if (index == data.size() - 1 && SNMPTools.checkOid(oid, data.get(index).getOid()) > 0) {
						index++;
					}
				}
				if (index < data.size() && data.get(index).getOid().equals(oid)) {
					data.set(index, model);
				} else {
					data.add(index, model);
				}
			}
			// Status 51 failures are skipped unreported; any other failure sets the result status,
			// the last one winning, and adds its message under the line text.
			if (!tempStatus.isExecutedCorrectly() && tempStatus.getStatus() != 51) {
				executionStatus.setStatus(tempStatus.getStatus());
				if (tempStatus.getErrors().size() > 0) {
					executionStatus.addMessage(line, tempStatus.getMessage());
				}
			}
		}
		return executionStatus;
	}
}
