/*
 * Declares an interface with no members, usable only as a type.
 */
package com.brireria.simulatorSNMP.tools.inetManager;

public interface INetworkInterfaceManager {
}
