package com.brireria.simulatorSNMPAgent.service;

import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;

import java.util.ArrayList;
import java.util.List;

public class OidDataService implements IOidDataService {

    private List<IOIDModel> errors;
    private IOidDataDao dataDAO;

    public OidDataService(IOidDataDao dataDAO) {

        this.dataDAO = dataDAO;
        this.errors = new ArrayList<IOIDModel>();
    }

    /**
     * Finds the block for a given OID and links its elements in order.
     *
     * @param oid
     * @param repetitions
     * @return first OID model of the block or null if the block is empty
     */
    public IOIDModel find(String oid, int repetitions) {
        List<IOIDModel> list = this.dataDAO.getCurrentBlock(oid, repetitions);

        // getCurrentBlock must not return null, because a null list throws NullPointerException
        // here.
        if (list.isEmpty()) {
            return null;
        }

        IOIDModel model = list.get(0);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isError()) {
                this.errors.add(list.get(i));
            }
            if (i < list.size() - 1) {
                list.get(i).setNextOid(list.get(i + 1));
            } else {
                // Clearing the last model's link makes a walk from the head stop at the end of
                // this block.
                list.get(i).setNextOid(null);
            }
        }

        return model;
    }

    /**
     * Returns the collected error OIDs and clears them.
     *
     * @return list of collected error OIDs
     */
    public List<IOIDModel> getErrors() {
        // A copy is returned so the caller's list survives the clear, and errors start empty again
        // for later find calls.
        List<IOIDModel> list = new ArrayList<IOIDModel>(errors);

        this.errors.clear();

        return list;
    }


    @Override
    public void setValue(String oid, String value) {
        this.dataDAO.updateOid(oid, value);
    }
}
