/*
 * Reads a named attribute value from a DOM node, returning null on any exception, such as a
 * missing attribute or a null node.
 */
package com.brireria.simulatorSNMP.tools;

import org.w3c.dom.Node;

public final class XMLTools {

    private XMLTools() {
    }

    public static String getParVal(String paramName, Node node) {
        try {
            return node.getAttributes().getNamedItem(paramName).getNodeValue();
        } catch (Exception ex) {
            return null;
        }
    }
}
