package com.brireria.simulatorSNMPAgent.model.randomizer.type.other;

import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;

import org.snmp4j.smi.Variable;

/**
 * The agent's address does not change while it runs: the value that the static ipa.adr
 * directive wrote is given back as it is.
 */
public class IpaValueAgent implements IValueRandomizer {

	@Override
	public Variable nextValue(Variable value) {
		return value;
	}
}
