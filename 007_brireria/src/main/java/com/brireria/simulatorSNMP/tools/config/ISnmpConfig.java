package com.brireria.simulatorSNMP.tools.config;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SNMP simulator configuration interface.
 * 
 * Simulator device may provide custom configuration in SNMP context. For this
 * purpose there is dedicated object SnmpConfig per each Simulator device --
 * the configuration object contains community strings and SNMP V3 security
 * settings set currently for device.
 * 
 */
public interface ISnmpConfig {
  
  /**
   * Determine it this configuration has default community string.
   * {@linkplain com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration}
   * 
   * @return <code>true</code> if default community is used or
   *         <code>false</code> for custom configuration
   */
  boolean isDefaultCommunity();
  
  /**
   * Retrive READ community string for simulator device
   * 
   * @return device READ community
   */
  String getCommunity();
  
  /**
   * Set community for device.
   * 
   * @param community device community
   */
  void setCommunity(String community);
  
  /**
   * Determine it this configuration has default write community string.
   * {@linkplain com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration}
   * 
   * @return <code>true</code> if default write community is used or
   *         <code>false</code> for custom configuration
   */
  boolean isDefaultWriteCommunity();

  /**
   * Retrive WRITE community string for simulator device
   * 
   * @return device WRITE community
   */
  String getWriteCommunity();
  
  /**
   * Set write community for device.
   * 
   * @param writeCommunity device write community
   */
  void setWriteCommunity(String writeCommunity);
  
  /**
   * Set SNMP V3 security name details for device.
   * 
   * @param entry the entry to be stored. Use entry's name as a key.
   */
  void addSecurityEntry(SecurityEntry entry);
  
 
  /**
   * Get device configured SNMP V3 security names.
   * 
   * @return security names available for device.
   */
  Set<String> getSecurityNames();

  /**
   * Get device configured SNMP V3 entry.
   * 
   * @param securityName security entry name
   * @return device SNMP V3 entry requested by name or <code>null</code> if matching security entry doesn't exist.
   */
  SecurityEntry getSecurityEntry(String securityName);
  
  /**
   * Get all defined SNMP V3 security entries
   * 
   * @return security entries map. Map's key is security entry name.
   */
  Map<String, SecurityEntry> getSecurityEntries();
  
  /**
   * Set device security entries at once
   * 
   * @param securityNames map number of security entries
   */
  void setSecurityEntries(Map<String, SecurityEntry> securityNames);

  /**
   * Set SNMP V3 security name details for device.
   * 
   * @param securityName security entry name, used as a key
   * @param authenticationProtocol 
   * @param authenticationPassphrase
   * @param privacyProtocol
   * @param privacyPassphrase
   * @param contexts list of contexts for the security entry
   */
  void addSecurityEntry(String securityName, String authenticationProtocol,
      String authenticationPassphrase, String privacyProtocol,
      String privacyPassphrase, List<String> contexts);
}
