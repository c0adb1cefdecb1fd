/*
 * Reads an INTEGER value as signed 32-bit decimal text and builds an SNMP Integer32, the same
 * syntax code the INTEGER32 parser reports.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Integer extends AbstractParser
{
    private static final String PARSED_TYPE = "INTEGER";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_INTEGER32;

    public Integer ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        // Qualified because this class's own name hides java.lang.Integer; non-numeric or
        // out-of-int-range text throws NumberFormatException.
        return new org.snmp4j.smi.Integer32 (java.lang.Integer.parseInt (input));
    }
}
