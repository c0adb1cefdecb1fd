package com.brireria.simulatorSNMPAgent.custom;

import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Scalar for one OID of a device type. Its scope starts at its own OID, so that records that share
 * a parent (table cells) do not overlap; with an upper bound scalar set, it reaches up to (and
 * excludes) the OID of the next loaded record, registered beside it.
 */
public class CustomMOScalar extends MOScalar<Variable> {

	private CustomMOScalar upperBound;

	public CustomMOScalar(OID id, MOAccess access, Variable value) {
		super(id, access, value);
	}

	public void setScalarAsUpperBound(CustomMOScalar scalar) {
		this.upperBound = scalar;
	}

	@Override
	public OID getLowerBound() {
		return getOid();
	}

	@Override
	public OID getUpperBound() {
		return upperBound == null ? getOid().nextPeer() : upperBound.getOid();
	}

	@Override
	public boolean isUpperIncluded() {
		return false;
	}
}
