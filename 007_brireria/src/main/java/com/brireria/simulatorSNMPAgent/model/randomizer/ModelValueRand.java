package com.brireria.simulatorSNMPAgent.model.randomizer;

import com.brireria.simulatorSNMP.exceptions.VRArgsException;
import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.model.randomizer.factory.ValueRandomizerFactory;

import org.apache.log4j.Logger;

/**
 * Contains parser and configuration for used randomizers.
 *
 */
public class ModelValueRand implements Cloneable {

    /**
     * Logger.
     */
    private Logger logger = Logger.getLogger(ModelValueRand.class);

    /**
     * State of betwin randomizer actions.
     */
    private boolean randomable = false;

    /**
     * Read randomizer settings from config file line.
     */
    private String settings = "";

    /**
     * Read randomizer arguments.
     */
    private String[] args;

    /**
     * Parsed line contains line without randomizer settings parts.
     */
    private String parsedLine = "";

    /**
     * Start tag of directive that defines pre parser randomizer stuff.
     */
    private static final String PRERAND_PREFIX = "//^";

    /**
     * Start tag of directive that defines post parser randomizer stuff.
     */
    private static final String POSTRAND_PREFIX = "//$";

    /**
     * Prerandomizes parser tag.
     */
    private static final String PRERAND_POSTFIX = "^//";

    /**
     * Randomizer factory.
     */
    private ValueRandomizerFactory factory;

    /**
     * @param parent - interface to data storage inside of group realize for
     * randomizer data storage.
     */
    public ModelValueRand(IOidDataDao parent) {
    	// The factory calls parent.getNetwork() while it is built, so parent must not be null.
    	factory = new ValueRandomizerFactory(parent);
    }

    /**
     * Parses config file line, looking for randomizer settings,
     * prepare in future for generation upcoming values,
     * parse others parameters.
     *
     * @param line Config file line.
     * @return Returns cleaned line (block without random settings).
     */
    public String parseRandomSettings(String line) {
        int staticStart = 0;
        int staticEnd = 0;
        String out = "";
        String processed = line;

        if (processed != null && !processed.isEmpty()) {
            //Performs parsing of prerandomizers, should be performed
            //before the general parsing.
            while (true) {
                // Each pass replaces the first //^ ... ^// directive with its static value and
                // rescans the rebuilt line, e.g. "a//^int.rnd(1,5)^//b" becomes "a" + value + "b".
                staticStart = processed.indexOf(PRERAND_PREFIX);
                staticEnd = processed.indexOf(PRERAND_POSTFIX);
                // Exits when no valid symbols found.
                if (staticStart < 0 || staticEnd < 0 || staticStart >= staticEnd)
                    break;

                out = processed.substring(0, staticStart);
                String opt = processed.substring(staticStart + PRERAND_PREFIX.length(),
                        staticEnd).trim();
                String type = opt.substring(0, opt.indexOf('('))
                        .toLowerCase().trim();
                // Arguments run from the first '(' to the last ')', so nested parentheses stay
                // inside args.
                String args = opt.substring(opt.indexOf('(') + 1,
                        opt.lastIndexOf(')'));
                try {
                    // An unknown type yields an empty string, so the directive is simply removed
                    // from the line.
                    out = parseStaticArguments(out, type, args);
                } catch (VRArgsException e) {
                    // On bad arguments the directive is dropped and parsing goes on with the rest
                    // of the line.
                    logger.error("Error parsing prerandomizer directives: " + e.getMessage()
                             + ". In line:" + processed);
                }

                // Appends remaining tail.
                out = out + processed.substring(staticEnd
                        + PRERAND_POSTFIX.length(), processed.length());
                processed = out;
            }

            // Dynamic directives are read only after every static one has been expanded.
            processDynamicRandomizers(processed);
        }
        return parsedLine;
    }
    /**
     * Creates randomizer string and appends it to out string.
     *
     * @param out string to which parsed randomizer string will be appended.
     * @param type type of randomizer.
     * @param args arguments of randomizer.
     * @return new string with appended randomizer string.
     */
    private String parseStaticArguments(String out, String type, String args) throws VRArgsException {
    	out = out + factory.createStaticValue(type, args);
    	return out;
    }
    
    /**
     * Creates correct args and randomizer type from processed string.
     * 
     * @param processed string with parsed line
     */
    private void processDynamicRandomizers(String processed) {
        // Reset first so a reused instance does not keep the randomizer of an earlier line.
        randomable = false;
        settings = "";
        args = null;
        // Process OID's randomization.
        int startPos = processed.lastIndexOf(POSTRAND_PREFIX);
        // Only the last //$ directive is used, and everything from it onward is cut from
        // parsedLine.
        if (startPos >= 0) {
            String parseValue = processed.substring(startPos + POSTRAND_PREFIX.length());
            settings = parseValue.substring(0, parseValue.indexOf('('))
                    .toLowerCase();
            parseValue = parseValue.substring(parseValue.indexOf('(') + 1, parseValue.lastIndexOf(')'));
            // Split on commas without trimming, e.g. "(1, 5)" gives ["1", " 5"] and "()" gives one
            // empty string.
            args = parseValue.split(",");

            // The randomizer built here only validates the directive and is thrown away.
            if (selectRnd(settings, args) != null) {
                randomable = true;
            } else {
                logger.error("Randomizer error occured in line: " + processed);
            }
        }
        parsedLine = startPos >= 0 ? processed.substring(0, startPos) : processed;
    }
    
    /**
     * @return Randomizer in appropriate state.
     */
    public IValueRandomizer getRandomizer() {
    	// Asks the factory again on every call instead of caching. Returns null when the directive
    	// was absent or invalid.
    	return randomable ? selectRnd(settings , args) : null;
    }

    /**
     * Creates requested randomizer, and configure parameters with
     * the given arguments.
     *
     * @param settings Settings of randomizer.
     * @param args Array of parameters for randomizer initialization;
     * @return Activated randomizer.
     */
    private IValueRandomizer selectRnd(String settings, String[] args) {

        IValueRandomizer rnd = null;

        try {
        	rnd = factory.createRandomizer(settings, args);
        } catch (VRArgsException exp) {
            logger.error("Invalid randomizer arguments: "
                    + exp.getMessage());
        }
        return rnd;
    }

    /**
     * @return true if this randomizer must be used (i.e at least one directive should be listed in processed line).
     */
    public boolean isRandom() {
        return randomable;
    }

    /**
     * @return line without randomizer directives.
     */
    public String getParsedLine() {
        return parsedLine;
    }
}
