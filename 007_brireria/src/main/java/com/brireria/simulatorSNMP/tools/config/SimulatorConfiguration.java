/*
 * Holds the simulator settings as string key-value pairs in a single shared instance, whose file
 * is fixed by the first getConfiguration call. The constructor fills built-in defaults, then reads
 * the file as Java properties, expanding SIMULATOR_HOME into root, conf, device and device-file
 * paths and parsing SECURITY_ENTRY values into SNMPv3 entries. Every getter goes through getEntry,
 * which prefers a non-empty file value over the default map; callers extend that map through the
 * setDefault methods. getDefaultSnmpConfig wraps the communities and security entries in an
 * SnmpConfigDefault.
 */
package com.brireria.simulatorSNMP.tools.config;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class responsible for reading and serving simulator configuration
 */
public final class SimulatorConfiguration {
  
  
  private static final String SIMULATOR_HOME = "SIMULATOR_HOME";
  private static final String CONF_FILE_PATH = "confFile.path";
  private static final String APPLICATION_ROOT = "APPLICATION_ROOT";
  private static final String APPLICATION_CONF_DIRECTORY = "APPLICATION_CONF";
  private static final String APPLICATION_DEVICE = "PRIMARY_INTERFACE";
  private static final String APPLICATION_INTERFACE_POLICY = "CREATE_INTERFACES";
  private static final String APPLICATION_PORT = "SERVER_PORT";
  private static final String APPLICATION_WEBCONSOLE_PORT = "WEBCONSOLE_PORT";
  private static final String APPLICATION_CONFIG_FILE = "SIMULATOR_CONFIG_FILE";
  private static final String COMMUNITY = "COMMUNITY";
  private static final String SECURITY_ENTRY = "SECURITY_ENTRY";
  private static final String WRITE_COMMUNITY = "WRITE_COMMUNITY";
  
  private static final String COMMUNITY_PUBLIC = "public";
  private static final String COMMUNITY_PRIVATE = "private";
  
  private static final String PROPERTIES = "simulator.properties";
  private static final String APPLICATION_DEVICE_DIRECTORY = "APPLICATION_DEVICE";
  
  private static final String TEMP_DIRECTORY = "SIMULATOR_TEMP_DIRECTORY";
  private static final String LOG_DIRECTORY = "SIMULATOR_LOG_DIRECTORY";
  private static final String DEFAULT_LOG_DIRECTORY = "logs";
  
  private static final String DEFAULT_TMP_DIRECTORY = "tmp";


  /**
   * Shared instance; null until a getConfiguration call builds it.
   */
  private static SimulatorConfiguration instance;
  /**
   * Values read from the file; they take precedence over defaultConfiguration in getEntry.
   */
  private Map<String, String> configuration;
  /**
   * Fallbacks used by getEntry when a key is absent or empty among the file values.
   */
  private Map<String, String> defaultConfiguration;
  /**
   * Parsed SNMPv3 entries keyed by security name; null when the file could not be read or any
   * entry failed to parse.
   */
  Map<String, SecurityEntry> snmpV3SecurityEntries;
  private final String configPath;
  

  /**
   * Defaults are filled before loading so they exist even when loading fails; a failed read leaves
   * only the defaults.
   */
  private SimulatorConfiguration(String path) {
    
    configPath = path;
    configuration = new HashMap<>();
    defaultConfiguration = new HashMap<>();
    initializeDefaultConfiguration();
    try{
      loadConfiguration(path);      
    }catch (IOException dummy){
      // nothing to do, configuration will be empty
    }
  }
  
  private void initializeDefaultConfiguration(){
    defaultConfiguration.put(APPLICATION_DEVICE, "unknown");
    defaultConfiguration.put(APPLICATION_INTERFACE_POLICY, "1");
    defaultConfiguration.put(APPLICATION_PORT, "43500");
    defaultConfiguration.put(COMMUNITY, COMMUNITY_PUBLIC);
    defaultConfiguration.put(WRITE_COMMUNITY, COMMUNITY_PRIVATE);
    defaultConfiguration.put(APPLICATION_WEBCONSOLE_PORT, "8080");

  }  
  private void loadConfiguration(String path) throws IOException{
    Properties configurationProps = new Properties();
       
    // The \Z delimiter makes next() return the whole file as one token.
    String confContent;
    try (Scanner scanner = new Scanner(new File(path))) {
      confContent = scanner.useDelimiter("\\Z").next();
    }


    
    // Backslashes are doubled so that Properties.load keeps them as written; a path such as C:\tmp
    // would otherwise have \t read as a tab. As a result, a trailing backslash no longer joins
    // lines.
    configurationProps.load(new StringReader(confContent.replace("\\", "\\\\")));

    for (Object key : configurationProps.keySet()) {
      // SIMULATOR_HOME expands into four entries: for example, /opt/sim gives root /opt/sim, conf
      // /opt/sim/conf, device directory /opt/sim/device and device file
      // /opt/sim/conf/devices.conf.xml. Keys are visited in Properties hash order rather than file
      // order, so if the file also sets any of these keys directly, which value remains depends on
      // that order.
      if (key.equals(SIMULATOR_HOME)){
        setEntry(APPLICATION_ROOT, configurationProps.get(key).toString());
        setEntry(APPLICATION_CONF_DIRECTORY, configurationProps.get(key).toString() + File.separator + 
            "conf");
        setEntry(APPLICATION_DEVICE_DIRECTORY, configurationProps.get(key).toString() + 
            File.separator + "device");
        setEntry(APPLICATION_CONFIG_FILE, getEntry(APPLICATION_CONF_DIRECTORY)
            + File.separator + "devices.conf.xml");
      }else{
        setEntry(key.toString(), configurationProps.get(key).toString());
      }
    }
    // Every key beginning with SECURITY_ENTRY, such as SECURITY_ENTRY1 and SECURITY_ENTRY2, is
    // collected in sorted key order.
    Map<String, String> entries = getEntries(SECURITY_ENTRY);
    
    try{
      // One malformed entry discards all of them and leaves the field null.
      snmpV3SecurityEntries = parseSecurityEntries(entries);
    } catch (IllegalArgumentException dummy) {
      // don't add any entry if format missmatched
      snmpV3SecurityEntries = null;
    }
  }
  
  /**
   * Method returns configuration used by simulator, creating it from the
   * given configuration file on first call
   * 
   * @param path path to simulator configuration file
   * @return SimulatorConfiguration for current simulator instance
   */
  public static SimulatorConfiguration getConfiguration(String path) {
    // A call with another path than the existing instance's builds a new instance from it, so that
    // a file named on the command line wins over the one the properties resource named.
    if (instance == null || !instance.configPath.equals(path)) {
      instance = new SimulatorConfiguration(path);
    }
    return instance;
  }
  

  /**
   * Method returns configuration used by simulator. On first call the
   * configuration file path is read from properties resource; if that
   * resource can't be read, <code>null</code> is returned
   * 
   * @return SimulatorConfiguration for current simulator instance
   */
  public static SimulatorConfiguration getConfiguration() {
    if (instance == null) {
      try{
        // If reading the resource throws IOException, instance stays null, null is returned and
        // the next call tries again.
        Properties props = SimulatorConfiguration.load(PROPERTIES);
        // The systemroot environment variable, if set, is prefixed with no separator to the path
        // from the confFile.path property.
        String sysRoot = System.getenv("systemroot");
        if (sysRoot == null){
          sysRoot = "";
        }
        String configFilePath = sysRoot + props.getProperty(CONF_FILE_PATH);
        instance = new SimulatorConfiguration(configFilePath);
      } catch (IOException dummy) {
      }
    }
    return instance;
  }
  
  /**
   * Returns value of entry represented by given key.
   * If value is empty or null, than default value is returned if such exists.
   * If no default value exists then null is returned.
   * 
   * @param key entry name
   * @return value associated with key
   */
  public String getEntry(String key){
    
    String result = null;
    
    if (configuration.containsKey(key) ){
      String value = configuration.get(key);
      // Example: a file line COMMUNITY= with nothing after it gives an empty value, so the default
      // public is returned; a key with neither a value nor a default gives null.
      if ( value != null && value.length() > 0){
        result = value;
      }
    }
    if ( result == null && defaultConfiguration.containsKey(key)){
      result = defaultConfiguration.get(key);
    }
    
    return result;

  }
  
  /**
   * Searches only the file values, not the defaults, with a case-sensitive prefix match; the
   * TreeMap returns the matches sorted by key.
   */
  public Map<String, String> getEntries(String prefix){
    Map<String, String> result = new TreeMap<>();
    
    for (Map.Entry<String, String > entry : configuration.entrySet()) {
      if (entry.getKey().startsWith(prefix)) {
        result.put(entry.getKey(), entry.getValue());
      }
    }
    return result;
  }
  
  /**
   * Set value for configuration entry. If entry already exists, then previous
   * value is replaced with new one.
   * 
   * @param key entry name
   * @param value entry values
   */
  private void setEntry(String key, String value){
    configuration.put(key, value);
  }
  
  private void setDefaultValue(String key, String value){
    defaultConfiguration.put(key, value);
  }

  
  /**
   * Method loads given system class path resource as a Properties object.
   * 
   * @param propsName resource name
   * @return loaded properties
   * @throws IOException
   */
  public static Properties load(String propsName) throws IOException{
    Properties props = new Properties();
    // The resource is looked up on the system class path.
    URL url = ClassLoader.getSystemResource(propsName);
    props.load(url.openStream());
    return props;
  }

  /**
   * Method returns path to log directory
   * 
   * @return path to directory as a {@link java.lang.String}
   */
  public String getLogPath() {
    String logPathStr = getEntry(LOG_DIRECTORY);
    
    // LOG_DIRECTORY has no default, so without a file value the path is root/logs.
    if (logPathStr == null && getEntry(APPLICATION_ROOT) != null){
      logPathStr = Paths.get(getEntry( APPLICATION_ROOT), DEFAULT_LOG_DIRECTORY).toString();
    }
    
    return logPathStr;
  }
  
  /**
   * Method returns actual community read string for this simulator instance
   * 
   * @return actual community string as a {@link java.lang.String}
   */
  public String getCommunity() {
    return getEntry( COMMUNITY);
  }

  /**
   * Method returns actual community write string for this simulator instance
   * 
   * @return actual community string as a {@link java.lang.String}
   */
  public String getWriteCommunity() {
    return getEntry(WRITE_COMMUNITY);
  }

  /**
   * Method returns actual path to configuration file for this simulator instance
   * 
   * @return actual path to configuration file as a {@link java.lang.String}
   */
  public String getApplicationConfigFile() {
    return getEntry(APPLICATION_CONFIG_FILE);
  }
  
  public void setDefaultApplicationConfigFile(String value) {
    setDefaultValue(APPLICATION_CONFIG_FILE, value);
  }
  
  public void setApplicationConfigFile(String value) {
    setEntry(APPLICATION_CONFIG_FILE, value);
  }

  
  /**
   * Method returns actual web console port configured for this simulator instance
   * 
   * @return actual web console port configured for this simulator 
   * instance
   */
  public String getApplicationWebconsolePort() {
    return getEntry(APPLICATION_WEBCONSOLE_PORT);
  }

  /**
   * Method returns actual port used for this simulator instance
   * 
   * @return actual port configured for this simulator instance as a {@link java.lang.String}
   */
  public String getApplicationPort() {
    return getEntry(APPLICATION_PORT);
  }

  /**
   * Method returns actual interface policy for current instance of simulator.
   * 
   * @return actual interface policy for simulator
   */
  public int getApplicationInterfacePolicy() {
    // The value defaults to "1"; a non-numeric file value makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(getEntry(APPLICATION_INTERFACE_POLICY));
  }

  /**
   * Method returns actual base interface name for current instance of simulator. That name will
   * be a {@link java.lang.String} which will show in simulator's stdout and logs.
   * 
   * @return actual interface name for simulator
   */
  public String getApplicationDevice() {
    return getEntry(APPLICATION_DEVICE);
  }

  /**
   * Method returns actual path to default configuration directory for current instance of simulator
   * 
   * @return actual path to default configuration directory for current instance of simulator as {@link java.lang.String}
   */
  public String getApplicationConfDirectory() {
    return getEntry(APPLICATION_CONF_DIRECTORY);
  }
  
  public void setDefaultApplicationConfDirectory(String value) {
    setDefaultValue(APPLICATION_CONF_DIRECTORY, value);
  }

  /**
   * Method returns path to simulator root directory for current instance of simulator
   * 
   * @return actual path to root directory for current instance of simulator as {@link java.lang.String}
   */
  public String getApplicationRoot() {
    return getEntry(APPLICATION_ROOT);
  }

  public void setDefaultApplicationRoot(String value) {
    setDefaultValue(APPLICATION_ROOT, value);
  }
  
  /**
   * Method returns path to tmp directory 
   * @return path to tmp
   */
  public String getApplicationTmp() {
    // Always root/tmp; the SIMULATOR_TEMP_DIRECTORY entry is read only by getTempDirectory.
    return Paths.get(getApplicationRoot(),DEFAULT_TMP_DIRECTORY).toString();
  }

  /**
   * Method returns path to devices' definitions directory for current instance of simulator
   * 
   * @return actual path to devices' definitions directory for current instance of 
   * simulator as {@link java.lang.String}
   */
  public String getApplicationDeviceDir() {
    return getEntry(APPLICATION_DEVICE_DIRECTORY);
  }

  
  public String getTempDirectory(){
    // No default exists for this key, so the result is null unless the file sets it.
    return getEntry(TEMP_DIRECTORY);
  }

  
  public Map<String, SecurityEntry> getSnmpv3SecurityEntries(){
    // Returns the stored map itself, or null in the cases described at the field.
    return snmpV3SecurityEntries;
  }
  
  /**
   * Entries are stored by security name, so when the input is sorted, as from getEntries, two
   * entries with the same name keep the one whose key sorts last, for example SECURITY_ENTRY2 over
   * SECURITY_ENTRY1. An IllegalArgumentException from any single entry propagates, and no partial
   * map is returned.
   */
  public static Map<String, SecurityEntry> parseSecurityEntries(Map<String, 
      String> entries) throws IllegalArgumentException {
    Map<String, SecurityEntry> result  = new TreeMap<>();
    
    for (String entry : entries.values()) {
      SecurityEntry securityEntry = SimulatorConfiguration.parseSecurityEntry(entry);
      result.put(securityEntry.getSecurityName(), securityEntry);
    }
    return result;
  }
  
  /**
   * Pattern to match security entry
   */
  private static final Pattern secureEntryPattern = Pattern
          .compile("^\\s*(\\w+)\\s*:\\s*(\\w+)\\s*:\\s*(\\w+)\\s*:\\s*(\\w+)\\s*:\\s*(\\w+)\\s*(?::\\s*(\\w+\\s*(?:,\\s*\\w+\\s*)*)){0,1}$");
  /**
   * Splits a context list: group 1 is the first word and group 2 is the text after its comma,
   * which parseSecurityEntry feeds back in until nothing remains.
   */
  private static final Pattern contextListPattern = Pattern
          .compile("^\\s*(\\w+)\\s*(?:,([\\s\\w,]+)*){0,1}$");

  public static SecurityEntry parseSecurityEntry(String entry) 
      throws IllegalArgumentException {
    SecurityEntry result;

   
    // The entry must be five colon-separated word fields (letters, digits, underscore) with an
    // optional sixth field of comma-separated words. Example:
    // user1:MD5:authpass1:DES:privpass1:ctxA, ctxB gives five fields and contexts "ctxA, ctxB"; a
    // passphrase containing other characters does not match.
    Matcher entryMatcher = secureEntryPattern.matcher(entry);
    if (entryMatcher.matches()) {

      String contexts = entryMatcher.group(6);
      List<String> contextsList = new ArrayList<>();

      Matcher contextMatcher;
      
      // Trace for "ctxA, ctxB": the first pass adds ctxA and leaves " ctxB", then the second pass
      // adds ctxB and group 2 is null, which ends the loop. Without a sixth field the list stays
      // empty.
      while (contexts != null && contexts.length() > 0) {
        contextMatcher = contextListPattern.matcher(contexts);
        if (contextMatcher.matches()) {
          contextsList.add(contextMatcher.group(1));
        } else {
          throw new IllegalArgumentException("Context list format missmatch");
        }
        contexts = contextMatcher.group(2);
      }

      // Fields are passed in order: security name, authentication protocol and passphrase, privacy
      // protocol and passphrase, then contexts.
      result = new SecurityEntry(entryMatcher.group(1),
              entryMatcher.group(2),
              entryMatcher.group(3),
              entryMatcher.group(4),
              entryMatcher.group(5),
              contextsList);
    }
    else{
      throw new IllegalArgumentException("SNMPv3 security entry format misssmatch");
    }
    return result;
  }

  public String getConfigPath(){
    // Returns the absolute directory that contains the file the instance was built from.
    return Paths.get(configPath).toAbsolutePath().getParent().toString();
  }
  
  public static ISnmpConfig getDefaultSnmpConfig(){
    // Uses the instance already built, or one from the properties-resource lookup; without either
    // the result is null. The security map is passed as is, so a null map becomes an empty one
    // inside SnmpConfig.
    final SimulatorConfiguration cfg = SimulatorConfiguration.getConfiguration();
    return cfg == null ? null : new SnmpConfigDefault(cfg.getCommunity(), cfg.getWriteCommunity(), 
                                        cfg.getSnmpv3SecurityEntries());
  }
}
