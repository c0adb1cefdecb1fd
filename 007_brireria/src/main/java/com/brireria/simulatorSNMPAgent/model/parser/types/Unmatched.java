package com.brireria.simulatorSNMPAgent.model.parser.types;

import com.brireria.simulatorSNMPAgent.model.parser.VariableParser;

import org.apache.commons.cli.ParseException;
import org.snmp4j.smi.Variable;

/**
 * A default parser when the type is not matched.
 *
 */
public class Unmatched implements VariableParser
{
    // A return value when the SMI type could not be matched.
    private static final int UNMATCHED = -99;

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#canParse(java.lang.String)
     */
    @Override
    public boolean canParse (String variableType)
    {
        // Can always be used
        return true;
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#getSmiType()
     */
    @Override
    public int getSmiType ()
    {
        // -99 marks an unrecognized type; it matches no SMIConstants syntax used by the typed
        // parsers.
        return UNMATCHED;
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input) throws ParseException
    {
        // Unknown types are accepted without error, but the entry ends up with a null value.
        return null;
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#getParsedType()
     */
    @Override
    public String getParsedType ()
    {
        return null;
    }
}
