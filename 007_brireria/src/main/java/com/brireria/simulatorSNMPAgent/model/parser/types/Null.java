/*
 * Maps the NULL type to an SNMP Null value; the input text is ignored, so any value, including
 * null, produces a new Null.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Null extends AbstractParser
{
    private static final String PARSED_TYPE = "NULL";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_NULL;

    public Null ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        return new org.snmp4j.smi.Null ();
    }
}
