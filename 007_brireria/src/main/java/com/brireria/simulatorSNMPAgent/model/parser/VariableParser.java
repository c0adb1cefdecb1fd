package com.brireria.simulatorSNMPAgent.model.parser;

import org.apache.commons.cli.ParseException;
import org.snmp4j.smi.Variable;

/**
 * Parsers are used to translate a SMI string type into a more appropriate interpretation.
 *
 */
public interface VariableParser
{
    /**
     * Is this parser able to parse the given type?
     *
     * @param variableType
     * @return true if the variableType can be parsed with this parser, false otherwise.
     */
    public boolean canParse (String variableType);

    /**
     * Get the SMI type of this variable.
     *
     * @return the smi type or -99 if the type is unmatched.
     */
    public int getSmiType ();

    /**
     * Get the type name this parser reads, as written in the type file.
     *
     * @return the type name, or null when the type is unmatched.
     */
    public String getParsedType ();

    /**
     * Parse the input value string
     *
     * @param input the input value string
     * @return a SNMP4J Variable
     * @throws ParseException if the value cannot be parsed
     */
    public Variable parseValue (String input) throws ParseException;
}
