/*
 * Pulls the tick count from between the first '(' and the first ')' of a TIMETICKS value and
 * builds SNMP TimeTicks from it.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class TimeTicks extends AbstractParser
{
    private static final String PARSED_TYPE = "TIMETICKS";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_TIMETICKS;

    public TimeTicks ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        String testValue = input;

        // For "Timeticks: (12345) 0:02:03.45" the text between the parentheses is "12345"; with no
        // '(' the start is 0, and with no ')' the end is -1, so substring throws.
        int startValue = (testValue.indexOf ('(') + 1);
        int stopValue = testValue.indexOf (')');
        testValue = testValue.substring (startValue, stopValue).trim ();

        // The trimmed count must be decimal that fits a long, otherwise NumberFormatException.
        return new org.snmp4j.smi.TimeTicks (Long.parseLong (testValue));
    }
}
