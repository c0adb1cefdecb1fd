/*
 * Maps the OPAQUE type name to the SNMP opaque syntax code, so the chain selects this parser and
 * reports that syntax for such entries.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Opaque extends AbstractParser
{
    private static final String PARSED_TYPE = "OPAQUE";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_OPAQUE;

    public Opaque ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        // TODO do the real implementation
        return null;
    }
}
