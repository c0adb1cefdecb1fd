/*
 * Turns an IPADDRESS value into an SNMP IP address by passing the text unchanged to the SNMP4J
 * constructor, which does the actual address parsing.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class IpAddress extends AbstractParser
{
    private static final String PARSED_TYPE = "IPADDRESS";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_IPADDRESS;

    public IpAddress ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        return new org.snmp4j.smi.IpAddress (input);
    }
}
