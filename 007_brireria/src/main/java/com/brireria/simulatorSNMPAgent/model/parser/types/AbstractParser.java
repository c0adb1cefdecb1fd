/*
 * Base for the type parsers: it stores a fixed type name and SMI syntax code given by each
 * subclass, and answers canParse with an exact, case-sensitive compare against that name, leaving
 * only parseValue to the subclass.
 */
package com.brireria.simulatorSNMPAgent.model.parser.types;

import com.brireria.simulatorSNMPAgent.model.parser.VariableParser;

public abstract class AbstractParser implements VariableParser
{
    private String parsedType;
    private int smiType;

    public AbstractParser (String parsedType, int smiType)
    {
        this.parsedType = parsedType;
        this.smiType = smiType;
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#canParse(java.lang.String)
     */
    @Override
    public boolean canParse (String variableType)
    {
        // The name must be non-null, which every subclass satisfies by passing a constant; a null
        // argument then simply gives false.
        return parsedType.equals (variableType);
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#getSmiType()
     */
    @Override
    public int getSmiType ()
    {
        return smiType;
    }

    /**
     * @see com.brireria.simulatorSNMPAgent.model.parser.VariableParser#getParsedType()
     */
    @Override
    public String getParsedType ()
    {
        return parsedType;
    }
}
