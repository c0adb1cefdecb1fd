package com.brireria.simulatorSNMPAgent.model;

import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Variable;

/**
 * Interface that specifies model.
 * 
 */
public interface IOIDModel {

	/**
	 * Returns oid.
	 * 
	 * @return Oid
	 */
	String getOid();

	/**
	 * Returns variable type.
	 * 
	 * @return Variable type
	 */
	int getVariableType();

	/**
	 * Returns parsed type description.
	 * 
	 * @return Type description
	 */
	String getParsedType();

	/**
	 * Returns variable object.
	 * 
	 * @return Variable value
	 */
	Variable getVariableValue(Boolean next);

	/**
	 * Sets next oid model in queue.
	 * 
	 * @param nextOid
	 *            Next oid model in queue
	 */
	void setNextOid(IOIDModel nextOid);

	/**
	 * Returns next oid model in queue.
	 * 
	 * @return Next oid model
	 */
	IOIDModel getNextOid();

	/**
	 * Sets oid.
	 * 
	 * @param oid
	 *            Oid
	 */
	void setOid(String oid);

	/**
	 * Checks if error has occured during parsing model
	 * 
	 * @return true if error has occured false otherwise
	 */
	boolean isError();

	/**
	 * Set value randomizer
	 * 
	 * @param randomizer
	 */
	void setRandomizer(IValueRandomizer randomizer);

	/**
	 * returns current randomizer
	 * 
	 * @return
	 */
	IValueRandomizer getRandomizer();
}
