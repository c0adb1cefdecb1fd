package com.brireria.simulatorSNMPAgent.custom;

import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;

/**
 * Scalar for one OID of a device type. With an upper bound scalar set, its scope reaches up to
 * (and excludes) the OID of the next loaded record, so that the scalar of that record, registered
 * beside it, does not overlap it.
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
	public OID getUpperBound() {
		return upperBound == null ? super.getUpperBound() : upperBound.getOid();
	}

	@Override
	public boolean isUpperIncluded() {
		return upperBound == null && super.isUpperIncluded();
	}
}
