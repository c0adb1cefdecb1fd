/*
 * Turns a STRING value into either the result of the date parser or an SNMP octet string with
 * double quotes removed, checking for a date first.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import com.brireria.simulatorSNMPAgent.service.DateParser;

import org.apache.commons.cli.ParseException;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class SmiString extends AbstractParser
{
    private static final String PARSED_TYPE = "STRING";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_OCTET_STRING;

    public SmiString ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input) throws ParseException
    {
        Variable result = null;

        // DateParser decides what counts as a date; its ParseException is passed on to the caller.
        if (DateParser.isDate (input))
        {
            result = DateParser.parseDate (input);
        }
        else
        {
            // Every double quote is dropped, not just the outer pair: "\"eth0\"" becomes eth0, and
            // a null input becomes an empty string.
            result = new org.snmp4j.smi.OctetString (input != null ? input.replace ("\"", "") : "");
        }

        return result;
    }
}
