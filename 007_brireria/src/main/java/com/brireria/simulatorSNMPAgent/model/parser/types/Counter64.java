/*
 * Turns a COUNTER64 value given as decimal text into an SNMP Counter64; the text must fit a signed
 * long, and non-numeric or larger text throws NumberFormatException.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Counter64 extends AbstractParser
{
    private static final String PARSED_TYPE = "COUNTER64";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_COUNTER64;

    public Counter64 ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        return new org.snmp4j.smi.Counter64 (Long.parseLong (input));
    }
}
