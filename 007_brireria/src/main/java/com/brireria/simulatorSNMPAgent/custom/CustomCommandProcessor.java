/*
 * Extends the SNMP4J CommandProcessor so managed objects are built from an IOidDataService for
 * each request before the base class answers it. For GET, GETNEXT and GETBULK it replaces the
 * agent's registered objects with scalars for each requested OID and the chain of OIDs that follow
 * it. For SET it registers scalars for the requested OIDs, writes each new value into the data
 * service and passes it to a stateful randomizer. setBaseAgent and setDataService must be called
 * before requests are processed, since both are dereferenced there.
 */
package com.brireria.simulatorSNMPAgent.custom;

import com.brireria.simulatorSNMPAgent.Agent;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.StatefulRandomizer;
import com.brireria.simulatorSNMPAgent.service.IOidDataService;

import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.agent.RequestHandler;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.snmp.CoexistenceInfo;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class CustomCommandProcessor extends CommandProcessor {

	private Agent agent;
	private Logger logger = LogManager.getLogger(CustomCommandProcessor.class);

	private IOidDataService dataService;

	/**
	 * Max-repetitions of the request being processed, passed to every dataService.find; held in a
	 * field, so it carries over between calls.
	 */
	private int repetitions = 1;

	public CustomCommandProcessor(OctetString contextEngineID) {
		super(contextEngineID);
	}

	public void setBaseAgent(Agent agent){
		this.agent = agent;
	}

	public void setDataService(IOidDataService dataService){
		this.dataService = dataService;
	}

	private void registerData(OID oidRequest){
		try{
			IOIDModel model = dataService.find(oidRequest.toString(), repetitions);

			if(model != null)
				registerScalar(model, true);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Recurses along getNextOid, registering one scalar per link. Each scalar gets an upper bound
	 * built from the next model with next set to false. The deeper links are registered before the
	 * current one.
	 */
	private void registerScalar(IOIDModel model, Boolean next){
		CustomMOScalar scalar = buildCustomMOScalar(model, next);
		IOIDModel subModel = model.getNextOid();

		if (subModel != null) {
			scalar.setScalarAsUpperBound(buildCustomMOScalar(subModel, false));
			registerScalar(subModel, true);
		}
		agent.registerManagedObject(scalar);
	}

	private CustomMOScalar buildCustomMOScalar(IOIDModel model, Boolean next){
		return new CustomMOScalar
				(
						new OID(model.getOid()),
						MOAccessImpl.ACCESS_READ_WRITE,
						model.getVariableValue(next)
				);
	}

	private void unregisterData(){
		agent.unregisterManagedObject();
	}


	@Override
	protected void processRequest(CommandResponderEvent command, CoexistenceInfo cinfo,  RequestHandler handler) {
		PDU pdu = command.getPDU();
		try{
			// PDU types that do not support max-repetitions throw here, and 0 is used instead.
			this.repetitions = pdu.getMaxRepetitions();
		} catch (UnsupportedOperationException e) {
			this.repetitions = 0;
		}

		switch (pdu.getType()) {
			case PDU.SET:
				// store the new values and keep stateful randomizers in sync with them; the SET is
				// answered from scalars for its own OIDs, built without advancing their randomizers
				Iterator<? extends VariableBinding> setIterator = pdu
						.getVariableBindings().iterator();
				unregisterData();
				while (setIterator.hasNext()) {
					VariableBinding binding = setIterator.next();
					String oid = binding.getOid().toString();
					Variable value = binding.getVariable();

					IOIDModel model = dataService.find(oid, this.repetitions);
					if (model == null) {
						continue;
					}
					agent.registerManagedObject(buildCustomMOScalar(model, false));
					String type = model.getParsedType();
					if(!oid.startsWith(".")) {
						oid = "." + oid;
					}
					// Stored as "type: value" in the form the type's parser reads, e.g. "INTEGER: 5",
					// "TIMETICKS: (5000) 0:00:50.00" or "HEX-STRING: 00 11 AA".
					String text = value.toString();
					if (value instanceof TimeTicks) {
						text = "(" + value.toLong() + ") " + text;
					} else if (value instanceof OctetString && "HEX-STRING".equals(type)) {
						text = ((OctetString) value).toHexString(' ');
					}
					dataService.setValue(oid, type + ": " + text);

					IValueRandomizer randomizer = model.getRandomizer();
					if (randomizer instanceof StatefulRandomizer) {
						((StatefulRandomizer)randomizer).setValue(value);
					}
					dataService.find(oid.substring(1), this.repetitions).setRandomizer(randomizer);
				}
				break;
			case PDU.GETBULK:
			case PDU.GETNEXT:
			case PDU.GET:
				// replace the registered managed objects with those for the requested OIDs
				Iterator<? extends VariableBinding> iterator = pdu
						.getVariableBindings().iterator();
				// Unregistering first means the objects registered next come from this request's
				// OIDs only.
				unregisterData();
				while (iterator.hasNext()) {
					String oid = iterator.next().getOid().toString();
					logger.info("Processing OID {}", oid);
					registerData(new OID(oid));
				}
				break;
		}

		// Runs after registration so the base class answers from the objects just built; other PDU
		// types pass through with no changes.
		super.processRequest(command, cinfo, handler);
	}
}
