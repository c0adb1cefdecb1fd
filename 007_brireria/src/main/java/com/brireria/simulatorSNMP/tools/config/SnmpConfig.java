/*
 * Holds per-device SNMP settings: read and write community strings plus SNMPv3 security entries
 * kept in a map keyed by security name. The has methods treat null and empty strings as unset, and
 * getEffectiveWriteCommunity falls back from the write community to the read community.
 * isDefaultCommunity and isDefaultWriteCommunity return false here; SnmpConfigDefault overrides
 * them to mark the global configuration.
 */
package com.brireria.simulatorSNMP.tools.config;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * SNMP simulator configuration object.
 * 
 * Simulator device may provide custom configuration in SNMP context. For this
 * purpose there is dedicated object SnmpConfig per each Simulator device --
 * the configuration object contains community strings and SNMP V3 security
 * settings set currently for device.
 * 
 */
public class SnmpConfig implements ISnmpConfig {
  
  private String community;
  private String writeCommunity;
    

  /**
   * Keyed by security name; the three-argument constructor and setSecurityEntries store the
   * caller's map itself, so later changes through either side are seen by both.
   */
  private Map<String,SecurityEntry> securityEntries;

  /**
   * Construct empty device SNMP configuration
   */
  public SnmpConfig() {
    
  }
  
  /**
   * Construct device SNMP configuration object.
   * 
   * @param community READ community string
   * @param writeCommunity WRITE community string
   * @param securityNames map of defined SNMP V3 security names
   */
  public SnmpConfig(String community, String writeCommunity, Map<String,
      SecurityEntry> securityNames) {
    
    this.community = community;
    this.writeCommunity = writeCommunity;
    // A null map is replaced by an empty TreeMap so that the add and get methods can use it
    // directly.
    this.securityEntries = securityNames != null ? securityNames : 
        new TreeMap<String, SecurityEntry>();
  }
  
  /**
   * Construct device SNMP configuration object.
   * 
   * @param community READ community string
   * @param writeCommunity WRITE community string
   */
  public SnmpConfig(String community, String writeCommunity) {
    
    this.community = community;
    this.writeCommunity = writeCommunity;
    this.securityEntries = new TreeMap<>();
  }



  /**
   * Determine it this configuration has default community string.
   * {@linkplain com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration}
   * 
   * @return <code>true</code> if default community is used or
   *         <code>false</code> for custom configuration
   */
  @Override
  public boolean isDefaultCommunity() {
    // Always false for a per-device object; only the subclass reports true.
    return false;
  }
  
  /**
   * Determine it this configuration has a custom community string.
   *
   * @return <code>true</code> if device community exists or
   *         <code>false</code> otherwise
   */
  public boolean hasCommunity(){
    // An empty string counts as absent, like null.
    return community != null && !community.isEmpty();
  }
  
  /**
   * Retrive READ community string for simulator device
   * 
   * @return device READ community
   */
  @Override
  public String getCommunity() {
    return community;
  }
  
  /**
   * Set community for device.
   * 
   * @param community device community
   */
  @Override
  public void setCommunity(String community) {
    this.community = community;
  }
  
  /**
   * Determine it this configuration has default write community string.
   * {@linkplain com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration}
   * 
   * @return <code>true</code> if default write community is used or
   *         <code>false</code> for custom configuration
   */
  @Override
  public boolean isDefaultWriteCommunity() {
    return false;
  }

  /**
   * Determine it this configuration explicit WRITE community string.
   *
   * @return <code>true</code> if device community exists or
   *         <code>false</code> otherwise
   */
  public boolean hasWriteCommunity(){
    return writeCommunity != null && !writeCommunity.isEmpty();
  }
  
  /**
   * Retrive WRITE community string for simulator device
   * 
   * @return device WRITE community
   */
  @Override
  public String getWriteCommunity() {
    return writeCommunity;
  }

  /**
   * Get write community to be set for device configuration.
   * Method uses additionally logic to return effective write community. I.e. if 
   * explict write community is not set for device configuration but exists
   * read community than a returned value is the read community.
   * If none of above exist returned value is <code>null</code> 
   * @return WRITE community set for device
   */
  public String getEffectiveWriteCommunity() {
    // Example: a null write community with read "public" gives "public"; an empty write community
    // with read "secret" gives "secret"; both null gives null.
    return hasWriteCommunity() ? getWriteCommunity() : getCommunity();
  }

  /**
   * Set write community for device.
   * 
   * @param writeCommunity device write community
   */
  @Override
  public void setWriteCommunity(String writeCommunity) {
    this.writeCommunity = writeCommunity;
  }

  
  
  @Override
  public void addSecurityEntry(String securityName, String authenticationProtocol,
      String authenticationPassphrase, String privacyProtocol,
      String privacyPassphrase, List<String> contexts) {
    // Builds the entry from its parts and stores it through the single-entry overload, so both
    // paths key by security name.
    addSecurityEntry(new SecurityEntry(securityName, authenticationProtocol, 
        authenticationPassphrase, privacyProtocol, 
            privacyPassphrase, contexts));
  }
  /**
   * Set SNMP V3 security name details for device.
   * 
   * @param entry the entry to be stored. Use entry's name as a key.
   */
  @Override
  public void addSecurityEntry( SecurityEntry entry) {
    // An entry with an existing security name replaces the old one. The map must be set first; the
    // no-argument constructor leaves it unset until setSecurityEntries is called.
    this.securityEntries.put(entry.getSecurityName(), entry);
  }
  
  /**
   * Get device configured SNMP V3 entry.
   * 
   * @param securityName security entry name
   * @return device SNMP V3 entry requested by name or <code>null</code> if matching security entry doesn't exist.
   */
  @Override
  public SecurityEntry getSecurityEntry(String securityName){
    return this.securityEntries.get(securityName);
  }
  
  /**
   * Get device configured SNMP V3 security names.
   * 
   * @return security names available for device.
   */
  @Override
  public Set<String> getSecurityNames() {
    // Returns the map's live key view, so removing a name here removes its entry.
    return this.securityEntries.keySet();
  }
 
  @Override
  public Map<String, SecurityEntry> getSecurityEntries() {
    // Returns the stored map itself, so callers can change this configuration's entries through
    // it.
    return securityEntries;
  }
  
  @Override
  public void setSecurityEntries(Map<String, SecurityEntry> securityNames) {
    this.securityEntries = securityNames;
  }

}
