/*
 * Turns an OID value in text form into an SNMP object identifier by passing the text directly to
 * the SNMP4J OID constructor.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

public class Oid extends AbstractParser
{
    private static final String PARSED_TYPE = "OID";
    private static final int SMI_TYPE = SMIConstants.SYNTAX_OBJECT_IDENTIFIER;

    public Oid ()
    {
        super(PARSED_TYPE, SMI_TYPE);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#parseValue(java.lang.String)
     */
    @Override
    public Variable parseValue (String input)
    {
        return new OID (input);
    }
}
