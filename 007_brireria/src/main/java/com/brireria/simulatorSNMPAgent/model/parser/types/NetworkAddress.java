/*
 * Converts a NETWORK ADDRESS value written as colon-separated hex bytes into a dotted decimal
 * string and builds an SNMP IP address from it.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class NetworkAddress extends AbstractParser
{
    private static final String PARSED_TYPE = "NETWORK ADDRESS";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_IPADDRESS;
    private static final int RADIX = 0x10;

    public NetworkAddress ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        String[] parts = input.split (":");
        StringBuilder sb = new StringBuilder ();
        for (int i = 0; i < parts.length; i++)
        {
            sb.append (java.lang.Integer.parseInt (parts[i], RADIX));
            // Dots go only between parts, so no trailing dot follows the last byte.
            if (i < parts.length - 1)
            {
                sb.append (".");
            }
        }
        return new org.snmp4j.smi.IpAddress (sb.toString ());
    }
}
