package com.brireria.simulatorSNMPAgent.service;

import com.brireria.simulatorSNMPAgent.model.IOIDModel;

import java.util.List;

public interface IOidDataService {
    public IOIDModel find(String oid, int repetitions);
    /**
     * In OidDataService, each call returns and clears the errors collected by find.
     */
    public List<IOIDModel> getErrors();

    /**
     * Replaces the value of one OID.
     *
     * @param oid the OID, with its leading dot
     * @param value the new value as "TYPE: value"
     */
    public void setValue(String oid, String value);
}
