/*
 * Looks up randomizer directive names in two maps: one yields IValueRandomizer objects for the
 * trailing //$ directive, the other yields replacement text for each //^ ... ^// directive.
 * ModelValueRand builds one factory per IOidDataDao and calls createStaticValue inside its
 * prerandomizer loop. It calls createRandomizer both while parsing and on every getRandomizer
 * call, so each call asks the producer again. Lookups are exact matches on the name that
 * ModelValueRand has lowercased.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.factory;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.model.randomizer.IValueRandomizer;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter.Counter32ValueRandExpFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter.Counter32ValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter.Counter32ValueRandInTimeExpFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter.Counter32ValueRandInTimeFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter.Counter64ValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.counter.Counter64ValueRandInTimeFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer.IntUniqueValueFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer.IntValueOprFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer.IntValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer.IntValueStepRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.integer.IntValueStepRandInTimeFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.Gauge32ValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.Gauge32ValueRandInTimeFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.HexValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.IpaValueAgentFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.IpaValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.MacValueRandFactory;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.other.NetMaskValueFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates randomizer according to method signature.
 *
 */
public class ValueRandomizerFactory {

	/**
	 * Dynamic producers, keyed by directive name such as "c32.tmr" and filled only in the
	 * constructor.
	 */
	private Map<String, RandomizerProducer> producers = new HashMap<String, RandomizerProducer>();
	/**
	 * Static producers; a name may sit in both maps, and which map is used depends only on whether
	 * the directive came in //^ or //$ form.
	 */
	private Map<String, StaticRandomizerProducer> staticProducers;	

	/**
	 * Registers dynamic and static producers by directive name.
	 * 
	 * @param storage data storage used by producers that need it
	 */
	public ValueRandomizerFactory(IOidDataDao storage) {
		
		// Both "int.rnd" and "int.stp" map to the step factory here, while the static map sends
		// "int.rnd" to IntValueRandFactory.
		producers.put("int.rnd", new IntValueStepRandFactory());
		producers.put("int.stp", new IntValueStepRandFactory());
		producers.put("int.tmr", new IntValueStepRandInTimeFactory());
		producers.put("hex.rnd", new HexValueRandFactory());
		producers.put("c32.rnd", new Counter32ValueRandFactory());
		producers.put("c64.rnd", new Counter64ValueRandFactory());
		producers.put("ipa.rnd", new IpaValueRandFactory());
		producers.put("mac.rnd", new MacValueRandFactory());
		producers.put("int.opr", new IntValueOprFactory(storage));
		producers.put("c32.tmr", new Counter32ValueRandInTimeFactory());
		producers.put("c32.rde", new Counter32ValueRandExpFactory());
		producers.put("c32.tme", new Counter32ValueRandInTimeExpFactory());
		producers.put("c64.tmr", new Counter64ValueRandInTimeFactory());
		producers.put("g32.rnd", new Gauge32ValueRandFactory());
		producers.put("g32.tmr", new Gauge32ValueRandInTimeFactory());
		
		staticProducers = new HashMap<String, StaticRandomizerProducer>();
		
		// MacValueRandFactory implements both producer interfaces; a separate instance is
		// registered here.
		staticProducers.put("mac.rnd", new MacValueRandFactory());
		staticProducers.put("int.rnd", new IntValueRandFactory());
		staticProducers.put("int.unq", new IntUniqueValueFactory());
		// getNetwork is called at construction, so storage must be non-null, and the two ipa
		// producers get whatever it returns at that moment.
		staticProducers.put("ipa.adr", new IpaValueAgentFactory(storage.getNetwork()));
		staticProducers.put("ipa.net", new NetMaskValueFactory(storage.getNetwork()));
	}

    /**
     * Creates dynamic value randomizer according to methodSignature and
     * methodArguments.
     * 
     * @param methodSignature randomizer type name
     * @param methodArguments randomizer arguments
     * @return IValueRandomizer interface(null) when signature is not proper 
     * @throws VRArgsException when arguments for randomizer are not correct
     */
    public IValueRandomizer createRandomizer(String methodSignature, String[] methodArguments) throws VRArgsException {
		// An unknown name yields null rather than an exception; selectRnd in ModelValueRand passes
		// that null on, so isRandom stays false and the line is logged as an error.
		RandomizerProducer producer = producers.get(methodSignature);
		IValueRandomizer randomizer = null;
		
		if(producer != null) {
			// A VRArgsException from the producer propagates to selectRnd, which logs it and also
			// returns null.
			randomizer = producer.getRandomizer(methodArguments);
		}
		
    	return randomizer;
    }
    
    /**
     * Creates static value randomizer according to methodSignature and
     * methodArguments.
     * 
     * @param methodSignature randomizer type name
     * @param methodArguments randomizer arguments
     * @return empty String when signature is not proper and formated String otherwise
     * @throws VRArgsException when arguments for randomizer are not correct
     */
    public String createStaticValue(String methodSignature, String methodArguments) throws VRArgsException{
    	// Unlike createRandomizer, the arguments arrive as one unsplit string: for
    	// "//^int.rnd(1,5)^//" the call is ("int.rnd", "1,5").
    	StaticRandomizerProducer producer = staticProducers.get(methodSignature);
    	// An unknown name leaves the result empty, so parseRandomSettings drops the directive and
    	// inserts nothing in its place.
    	String result = "";
    	if (producer != null) {
    		try {
    			result = producer.parseArguments(methodArguments);
        	} catch(NumberFormatException e) {
        		throw new VRArgsException("Invalid modifier argument", e);
        	}		
		} 
    	return result;
    }
}
