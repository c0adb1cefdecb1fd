/*
 * Turns an OCTETSTRING value into either the result of the date parser or a plain SNMP octet
 * string, checking for a date first.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import com.brireria.simulatorSNMPAgent.service.DateParser;

import org.apache.commons.cli.ParseException;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class OctetString extends AbstractParser
{
    private static final String PARSED_TYPE = "OCTETSTRING";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_OCTET_STRING;

    public OctetString ()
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

        // Date recognition and conversion are left wholly to DateParser, and its ParseException
        // passes straight through to the caller.
        if (DateParser.isDate (input))
        {
            result = DateParser.parseDate (input);
        }
        else
        {
            // A null input that is not taken as a date becomes an empty octet string instead of
            // failing.
            result = new org.snmp4j.smi.OctetString (input != null ? input : "");
        }

        return result;
    }
}
