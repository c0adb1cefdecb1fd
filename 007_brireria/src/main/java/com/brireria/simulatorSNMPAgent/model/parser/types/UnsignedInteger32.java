/*
 * Reads an UNSIGNED_INTEGER32 value as decimal text into an SNMP UnsignedInteger32, while
 * reporting the Gauge32 syntax code; non-numeric text throws NumberFormatException.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class UnsignedInteger32 extends AbstractParser
{
    private static final String PARSED_TYPE = "UNSIGNED_INTEGER32";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_GAUGE32;

    public UnsignedInteger32 ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        return new org.snmp4j.smi.UnsignedInteger32 (Long.parseLong (input));
    }
}
