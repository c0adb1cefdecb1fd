/*
 * Turns a COUNTER32 value given as decimal text into an SNMP Counter32; the text is read as a
 * signed long, so non-numeric text throws NumberFormatException rather than ParseException.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Counter32 extends AbstractParser
{
    private static final String PARSED_TYPE = "COUNTER32";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_COUNTER32;

    public Counter32 ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        return new org.snmp4j.smi.Counter32 (Long.parseLong (input));
    }
}
