/*
 * Turns BITS values written as space-separated hex octets into an SNMP octet string.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class BitString extends AbstractParser
{
    private static final String PARSED_TYPE = "BITS";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_OCTET_STRING;

    public BitString ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        // Newlines become spaces so octets split over several lines form one list, e.g. "0A
        // 1B\n2C" becomes "0A 1B 2C" and yields three bytes.
        String parsed = input.replaceAll ("\n", " ");
        return org.snmp4j.smi.OctetString.fromHexString (parsed, ' ');
    }
}
