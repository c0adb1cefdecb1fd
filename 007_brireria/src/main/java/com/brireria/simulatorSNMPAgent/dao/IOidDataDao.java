/*
 * Declares the store of OID records: records are loaded from text lines, found by a nearest-match
 * index search, and read singly, as a run from an index, or as the block starting at an OID.
 * Single OIDs or the whole set can be replaced, with problems reported through an ExecutionStatus.
 * The store also holds the network records object given to it.
 */
package com.brireria.simulatorSNMPAgent.dao;

import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.INetworkRecords;

import java.util.List;

/**
 * searchIdx returns a position even for an absent OID, so callers must compare the OID found there
 * before treating it as a match.
 */
public interface IOidDataDao {
	/**
	 * 
	 * @param oid
	 *            - searched oid
	 * @return index of the searched oid or of its nearest neighbour
	 */
	public int searchIdx(String oid);

	/**
	 * getting data from loaded records
	 * 
	 * @param idx
	 *            - first index
	 * @param count
	 *            - how many record is needed
	 * @return requested records
	 */
	public List<IOIDModel> get(int idx, int count);

	/**
	 * getting block with requested oid
	 * 
	 * @param oid
	 * @param count
	 * @return
	 */
	public List<IOIDModel> getCurrentBlock(String oid, int count);

	/**
	 * 
	 * @return all oids
	 */
	public List<IOIDModel> getAll();

	/**
	 * return single value
	 * 
	 * @param idx
	 *            - items idx
	 * @return
	 */
	public IOIDModel getSingle(int idx);

	/**
	 * initial data loading
	 * 
	 * @param lines
	 *            to load
	 */
	public void loadData(List<String> lines);

	/**
	 * 
	 * @return loaded data count
	 */
	public int dataCount();

	/**
	 * set network class
	 * 
	 * @param netSim
	 */
	public void setNetwork(INetworkRecords netSim);

	/**
	 * 
	 * @return network data class
	 */
	public INetworkRecords getNetwork();

	/**
	 * 
	 * @param oid
	 *            for update
	 * @param newValue
	 *            to set
	 * @return error when occurs
	 */
	public ExecutionStatus updateOid(String oid, String newValue);

	/**
	 * 
	 * @param newValues
	 * @return
	 */
	public ExecutionStatus updateOids(List<String> newValues);
}
