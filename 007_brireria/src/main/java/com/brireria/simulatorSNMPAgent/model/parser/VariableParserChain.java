/*
 * Picks, from a fixed list of one parser per type name, the first parser whose name equals the
 * requested type, and falls back to a catch-all parser when none does. The list and the fallback
 * are static, so every chain instance hands out the same parser objects, which hold nothing but a
 * fixed name and syntax code.
 */
package com.brireria.simulatorSNMPAgent.model.parser;

import com.brireria.simulatorSNMPAgent.model.parser.types.BitString;
import com.brireria.simulatorSNMPAgent.model.parser.types.Counter32;
import com.brireria.simulatorSNMPAgent.model.parser.types.Counter64;
import com.brireria.simulatorSNMPAgent.model.parser.types.Gauge32;
import com.brireria.simulatorSNMPAgent.model.parser.types.HexString;
import com.brireria.simulatorSNMPAgent.model.parser.types.Integer32;
import com.brireria.simulatorSNMPAgent.model.parser.types.IpAddress;
import com.brireria.simulatorSNMPAgent.model.parser.types.NetworkAddress;
import com.brireria.simulatorSNMPAgent.model.parser.types.Null;
import com.brireria.simulatorSNMPAgent.model.parser.types.OctetString;
import com.brireria.simulatorSNMPAgent.model.parser.types.Oid;
import com.brireria.simulatorSNMPAgent.model.parser.types.Opaque;
import com.brireria.simulatorSNMPAgent.model.parser.types.SmiString;
import com.brireria.simulatorSNMPAgent.model.parser.types.TimeTicks;
import com.brireria.simulatorSNMPAgent.model.parser.types.Unmatched;
import com.brireria.simulatorSNMPAgent.model.parser.types.UnsignedInteger32;

/**
 * A Chain of parsers used to parse a given variable.
 *
 */
public class VariableParserChain
{
    /**
     * Each type name in this list is distinct, so at most one entry can match and the order does
     * not change the result; the INTEGER parser is written with its full package name because its
     * simple name would clash with java.lang.Integer.
     */
    private static final VariableParser[] PARSERS = new VariableParser[] {
                    new BitString (),
                    new Counter32 (),
                    new Counter64 (),
                    new Gauge32 (),
                    new HexString (),
                    new com.brireria.simulatorSNMPAgent.model.parser.types.Integer (),
                    new Integer32 (),
                    new IpAddress (),
                    new NetworkAddress (),
                    new Null (),
                    new OctetString (),
                    new Oid (),
                    new Opaque (),
                    new SmiString (),
                    new TimeTicks (),
                    new UnsignedInteger32 ()
    };

    private static final VariableParser UNMATCHED = new Unmatched ();

    /**
     * Get a variable parser which is able to parse values of the given type.
     *
     * @param type
     * @return a VariableParser
     */
    public VariableParser getParserForType (String type)
    {
        // Starting from the fallback means an unknown or differently cased name such as "integer",
        // or a null type, yields the parser reporting -99 rather than null.
        VariableParser result = UNMATCHED;
        for (VariableParser parser : PARSERS)
        {
            if (parser.canParse (type))
            {
                result = parser;
                break;
            }
        }

        return result;
    }
}
