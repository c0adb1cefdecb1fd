/*
 * Holds the global SNMP configuration built from the simulator-wide settings. It behaves like
 * SnmpConfig except that both isDefault checks return true, which marks it apart from per-device
 * settings.
 */
package com.brireria.simulatorSNMP.tools.config;

import java.util.Map;

/**
 * SNMP simulator default global configuration object.
 * 
 */
public class SnmpConfigDefault extends SnmpConfig {

  /**
   * Construct default device SNMP configuration object.
   * 
   * @param community READ community string
   * @param writeCommunity WRITE community string
   * @param securityNames map of defined SNMP V3 security names
   */
  public SnmpConfigDefault(String community, String writeCommunity,
      Map<String, SecurityEntry> securityNames) {
    // A null security map becomes an empty one in the superclass.
    super(community, writeCommunity, securityNames);
  }
  
  /**
   * Determine it this configuration has default community string.
   * {@linkplain com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration}
   * 
   * @return <code>true</code> if default community is used or
   *         <code>false</code> for custom configuration
   */
  @Override
  public boolean isDefaultCommunity(){
    // Always true, whatever strings were passed, even if they differ from the configured defaults.
    return true;
  }
  
  /**
   * Determine it this configuration has default write community string.
   * {@linkplain com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration}
   * 
   * @return <code>true</code> if default write  community is used or
   *         <code>false</code> for custom configuration
   */
  @Override
  public boolean isDefaultWriteCommunity(){
    return true;
  }

  

}
