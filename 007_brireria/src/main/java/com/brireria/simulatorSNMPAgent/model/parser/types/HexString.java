/*
 * Turns HEX-STRING values written as space-separated hex octets into an SNMP octet string, in the
 * same way the BITS parser does.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class HexString extends AbstractParser
{
    private static final String PARSED_TYPE = "HEX-STRING";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_OCTET_STRING;

    public HexString ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        // Joins octets wrapped over several lines, e.g. "DE AD\nBE EF" becomes "DE AD BE EF", four
        // bytes.
        String parsed = input.replaceAll ("\n", " ");

        return org.snmp4j.smi.OctetString.fromHexString (parsed, ' ');
    }
}
