/*
 * Runs the simulator's control side as an RMI remote object that owns every simulated device type,
 * each type an IDevicesCollection held in a map keyed by the collection's own hashCode(), which
 * serves as its typeId. The constructor creates an RMI registry and binds this object in it,
 * retrying on failure. begin starts a ConfigWatcher thread that reloads the device configuration
 * XML whenever its modification time advances, reconciling loaded collections against it. Each
 * remote cmd* method looks up a collection and delegates, reporting the outcome as an
 * ExecutionStatus with a numeric status and key/message pairs. cmdSave writes the configuration
 * back and raises internalChangeOccured so the watcher does not reload its own write, while end
 * tears everything down and exits the process.
 */
package com.brireria.simulatorSNMPAgent.controller;

import com.brireria.simulatorSNMP.exceptions.StartFailException;
import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.IntegerExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.TypeExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.TypeListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.simulatorSNMP.tools.FileTools;
import com.brireria.simulatorSNMP.tools.config.ISnmpConfig;
import com.brireria.simulatorSNMP.tools.config.SecurityEntry;
import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;
import com.brireria.simulatorSNMP.tools.config.SnmpConfig;
import com.brireria.simulatorSNMP.tools.config.SnmpConfigWrapper;
import com.brireria.simulatorSNMP.tools.inetManager.NetInterfaceManager;
import com.brireria.simulatorSNMP.tools.licencing.DeviceLimit;
import com.brireria.simulatorSNMP.tools.versioning.Version;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.loader.DevConfLoader;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.DevConfSaver;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlDeviceElement;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlTypeElement;
import com.brireria.simulatorSNMPAgent.model.validator.TypeValidator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implementation of class communicating between models and (actual/web)controller
 */
public class MainController extends UnicastRemoteObject implements IController, IRMIController {
  private static Logger logger = LogManager.getLogger(MainController.class);
  private static final long serialVersionUID = 5942528136016644410L;
  /**
   * Type collections keyed by each collection's hashCode(), the same number returned to callers as
   * typeId; it is shared between RMI calls and the ConfigWatcher thread.
   */
  private Map<Integer, IDevicesCollection> deviceType;

  private Registry registry;
  private File deviceConfig;
  /**
   * Raised by cmdSave when it writes the watched configuration file; ConfigWatcher clears it once
   * it sees the file's modification time change, adopting that time without reloading the file.
   */
  private boolean internalChangeOccured;
  /**
   * Port of the registry created in the constructor; it is also part of the binding name
   * SERVICE_NAME + ":" + port, which end needs to unbind.
   */
  private int port;

  private SimulatorConfiguration configuration = SimulatorConfiguration.getConfiguration();
  private WebConsoleWrapper webConsoleWrapper = WebConsoleWrapper.getInstance();

  private final static int BUFFER_SIZE = 1024;
  /**
   * Number of attempts to create and bind the registry, spaced RETRY_SLEEP milliseconds apart.
   */
  private final static int STARTUP_RETRIES = 10;
  private final static String TYPE_ALREADY_EXISTS = "type.already.exists";
  private final static String FILEPATH = "filepath";
  private final static String ID_NOT_FOUND = "id.not.found";
  private final static String DEVICE_ID = "deviceId";
  private final static String FILE_NOT_FOUND = "file.not.found";
  private final static String TYPE_ID = "typeId";
  private final static String SECURITY_ENTRY = "securityEntry";
  private final static String INVALID_CHARACTERS_IN_PATH = "invalid.characters.in.path";
  private final static String FILE_ALREADY_EXISTS = "file.already.exists";
  private final static String CANNOT_WRITE_FILE = "cannot.write.file";
  private final static String CANNOT_REMOVE_FILE = "cannot.remove.file";

  public static final String TYPE_NOT_FOUND = "type.not.found";
  public static final String VALUE_NOT_FOUND = "value.not.found";
  public static final String INVALID_NUMBER_FORMAT = "invalid.number.format";
  public static final String INVALID_SECURITY_DESCRIPTOR = "invalid.security.entry.parmeter";
  public static final String OID_NOT_FOUND = "oid.not.found";

  private final static String PATH = "path";
  private final static String README = "README.txt";
  /**
   * Milliseconds serverShutdown waits before System.exit, so that cmdShutdown, which calls end,
   * can still return its status before the process exits.
   */
  private final static int SHUTDOWN_DELAY = 2000;
  /**
   * Milliseconds ConfigWatcher sleeps between two checks of the configuration file's modification
   * time.
   */
  private final static int FILE_WATCHER_PERIOD = 2000;

  /**
   * One-shot thread started at the end of end(); it delays and then terminates the whole process
   * with exit code 0.
   */
  private Thread serverShutdown = new Thread() {
    @Override
    public void run() {
      try {
        Thread.sleep(SHUTDOWN_DELAY);
      } catch (InterruptedException e) {
        logger.error(e.getMessage(), e);
      }
      System.exit(0);
    }
  };

  private ConfigWatcher configWatcher;

  /**
   * Main controller's constructor.
   *
   * @throws RemoteException
   * @throws StartFailException
   */
  public MainController() throws RemoteException, StartFailException {
    // Uses the SERVICE_PORT constant inherited from one of the implemented interfaces.
    this(SERVICE_PORT);
  }

  private static final int RETRY_SLEEP = 1000;

  /**
   * Main controller's constructor listening on the given RMI port.
   *
   * @throws RemoteException
   * @throws StartFailException
   */
  public MainController(int port) throws RemoteException, StartFailException {
    deviceType = new HashMap<Integer, IDevicesCollection>();
    // The watcher is only created here; it does not run until begin calls start.
    configWatcher = new ConfigWatcher();

    this.port = port;

    String address;
    try {
      // The host address is used only for the log line, but failing to resolve it aborts startup
      // with StartFailException.
      address = InetAddress.getLocalHost().toString();
    } catch (Exception e) {
      logger.error(
          "Cannot get localhost address. Review your network settings. Make sure "
              + "if hostname has been specified (in /etc/hosts for Linux).", e);
      throw new StartFailException(e.getMessage(), e);
    }
    logger.info("Start RMI listener at: " + address + ":" + port);
    Exception exception = null;
    boolean succeeded = false;
    // Each failed attempt records its RemoteException and sleeps before retrying; the loop stops
    // at the first successful bind.
    for (int tries = 0; !succeeded && tries < STARTUP_RETRIES; tries++) {
      try {
        registry = LocateRegistry.createRegistry(port);
        // rebind replaces any object already bound under this name, and the port suffix gives
        // controllers on different ports distinct names.
        registry.rebind(SERVICE_NAME + ":" + port, this);
        succeeded = true;
      } catch (java.rmi.RemoteException e) {
        logger.error("Remote exception: " + e.getMessage());
        exception = e;
        try {
          Thread.sleep(RETRY_SLEEP);
        } catch (InterruptedException e1) {
          logger.error(e1.getMessage(), e1);
        }
      }
    }

    if (!succeeded) {
      // exception stays null only when the loop never ran, since every failed attempt stores its
      // exception.
      if (exception == null) {
        throw new StartFailException("Failed to start simulator");
      } else {
        throw new StartFailException(exception.getMessage(), exception);
      }
    }
  }

  /**
   * @see IController#loadFile()
   */
  public void loadFile() throws IOException {
    // Loads in three phases: drop devices no longer listed for known types, load or update every
    // enabled type, then drop whatever the collections still hold that is older than the file's
    // modification time.
    List<XmlTypeElement> types = DevConfLoader.load(deviceConfig.getAbsolutePath());

    removeUnusedAgents(types);

    for (XmlTypeElement type : types) {
      // A type whose state is "disabled" is not loaded, but removeUnusedAgents(types) above has
      // already pruned its devices like any other type's.
      if (type.getState() != null && type.getState().equals("disabled")) {
        continue;
      }
      try {
        load(type, null);
      } catch (IOException ex) {
        logger.error("The following SNMP record file does not exist: '" + type.getFilepath() + "'.");
      }
    }
    removeUnusedAgents();
  }

  /**
   * This method is used to remove devices that are no longer listed for their type
   * in the configuration.
   */
  private boolean removeUnusedAgents(List<XmlTypeElement> types) throws IOException {
    // Matches each configured type to the collection reading the same record file, starts by
    // marking all of that collection's current device ids for removal, then strikes off every id
    // the XML still lists; returns false if any entry could not be split or a removal thread was
    // interrupted.
    boolean succeeded = true;
    for (final XmlTypeElement type : types) {
      File tFile = FileTools.getFile(type.getFilepath());
      for (final IDevicesCollection instanceCollection : deviceType.values()) {
        if (instanceCollection.getFile().equals(tFile)) {
          List<Integer> idsToRemove = new ArrayList<Integer>();
          List<DeviceDTO> dtos = instanceCollection.getState().getDevices();
          for (DeviceDTO dto : dtos) {
            // Example: a collection holding ids 5, 7 and 9 whose XML entry lists only devices
            // matching 5 and 9 ends with idsToRemove = [7].
            idsToRemove.add(dto.getId());
          }
          for (XmlDeviceElement de : type.getDevices()) {

            try {
              // One XML device element may yield several split elements; each is matched
              // separately against the current devices.
              for (XmlDeviceElement ide : XmlDeviceElement.getSplitDevices(de)) {

                // List.indexOf calls ide.equals(dto), so whether an XML element matches a running
                // device is decided by XmlDeviceElement's equals.
                int index = dtos.indexOf(ide);
                if (index >= 0) {
                  // The cast selects List.remove(Object), removing the id value rather than the
                  // element at index id.
                  idsToRemove.remove((Integer) dtos.get(index).getId());
                }
              }
            } catch (MissingArgumentException e) {
              // A malformed entry marks the result false but does not stop matching the remaining
              // entries.
              logger.error(e.getMessage(), e);
              succeeded = false;
            }
          }
          succeeded = removeIds(succeeded, instanceCollection, idsToRemove);
        }
      }
    }
    return succeeded;
  }

  private boolean removeIds(boolean succeeded, final IDevicesCollection instanceCollection, List<Integer> idsToRemove) {
    // Removes every id on its own thread so removals run concurrently, then joins all of them so
    // the caller continues only after every removal has returned; an interrupted join sets the
    // result false but the remaining joins still run.
    List<Thread> threads = new ArrayList<Thread>();
    for (final Integer id : idsToRemove) {
      Thread t = new Thread(new Runnable() {
        @Override
        public void run() {
          instanceCollection.remove(id, true);
        }
      });
      threads.add(t);
      t.start();
    }
    for (Thread t : threads) {
      try {
        t.join();
      } catch (InterruptedException e) {
        logger.error(e.getMessage(), e);
        succeeded = false;
      }
    }
    return succeeded;
  }

  /**
   * Removes devices older than the last modification of the configuration file.
   */
  private void removeUnusedAgents() {
    for (IDevicesCollection insCol : deviceType.values()) {
      // Uses the configuration file's modification time as the cut-off, so anything not refreshed
      // by the load that just ran is removed.
      insCol.removeOlder(deviceConfig.lastModified());
    }
    logger.debug("Unused agents removed");
  }

  /**
   * This method is used to execute loading deviceType defined in configuration
   * file.
   */
  private IDevicesCollection load(XmlTypeElement type, IDevicesCollection ic) throws IOException {
    // Reuses the collection whose record file equals this type's file, otherwise the passed-in
    // one; every other collection is given this type's device list through removeDevices. loadFile
    // always passes null for ic.
    IDevicesCollection collection = ic;
    File tFile = FileTools.getFile(type.getFilepath());
    for (IDevicesCollection instanceCollection : deviceType.values()) {
      logger.debug(
          "Path compare [" + instanceCollection.getFile().getAbsolutePath() + ";" + tFile.getAbsolutePath() + "]");
      if (instanceCollection.getFile().equals(tFile)) {
        collection = instanceCollection;
        logger.debug("Path is the same!");
      } else {
        instanceCollection.removeDevices(type.getDevices());
      }
    }
    // No existing collection reads this file and none was passed in, so a new one is created and
    // stored under its hashCode, which becomes its typeId.
    if (collection == null) {
      logger.info("Create type: " + type.getFilepath());
      collection = new DevicesCollection(type.getFilepath());
      deviceType.put(collection.hashCode(), collection);
    }
    // Called both for new and reused collections, so the type's device list is applied in either
    // case.
    collection.updateDevices(type.getDevices());
    return collection;
  }

  /**
   * @see com.brireria.simulatorSNMPAgent.controller.IController#begin()
   */
  public void begin() {
    logger.info("Server is starting.");
    // setDeviceConfig or loadfile must have set the configuration file first, otherwise the
    // watcher logs a fatal message and stops on its first pass.
    configWatcher.start();
    webConsoleWrapper.start();
  }

  /**
   * @see com.brireria.simulatorSNMPAgent.controller.IController#end()
   */
  public void end() {
    logger.info("Server is shutting down.");
    logger.info("Closing stopWatcher");
    // stopWatcher only clears a flag; a reload already running finishes, and the thread ends at
    // its next loop check.
    configWatcher.stopWatcher();

    for (IDevicesCollection device : deviceType.values()) {
      device.finish();
    }
    // Cleared after every collection has been finished, so the typeIds handed out before are no
    // longer valid.
    deviceType.clear();

    logger.info("Closing RMI interface.");
    try {
      // Unbind failures are only logged so the remaining shutdown steps still run.
      registry.unbind(SERVICE_NAME + ":" + port);
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }

    NetInterfaceManager.cleanVirtualInterfaces();
    webConsoleWrapper.stop();

    // Started last and returns at once; the process exits SHUTDOWN_DELAY milliseconds later.
    serverShutdown.start();
  }

  /**
   * @see com.brireria.simulatorSNMPAgent.controller.IController#setDeviceConfig(java.io.File)
   */
  public void setDeviceConfig(File deviceConfig) {
    this.deviceConfig = deviceConfig;
  }

  /**
   * @return device configuration file name.
   */
  public File getDeviceConfig() {
    return deviceConfig;
  }

  /**
   * @param typeId
   * @return Returns true if the given typeId is present within the simulator
   * @throws RemoteException
   */
  public BooleanExecutionStatus cmdHasTypeWithID(int typeId) throws RemoteException {
    // typeId is a map key, that is a collection's hashCode.
    return new BooleanExecutionStatus(deviceType.containsKey(typeId));
  }

  /**
   * @see IRMIController#cmdRemove(int, int)
   */
  public ExecutionStatus cmdRemove(int typeId, int deviceId) throws RemoteException {
    Boolean res = false;
    ExecutionStatus executionStatus = new ExecutionStatus();
    if (deviceType.containsKey(typeId)) {
      // The collection reports whether it found the device; false becomes status 30 with the
      // message keyed on deviceId, while an unknown type gives the same status keyed on typeId.
      res = deviceType.get(typeId).remove(deviceId);
      if (!res) {
        executionStatus.setStatus(30);
        executionStatus.addMessage(DEVICE_ID, ID_NOT_FOUND);
      }
    } else {
      executionStatus.setStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
    }
    return executionStatus;
  }

  /**
   * @see IRMIController#cmdRemove(int)
   */
  public ExecutionStatus cmdRemove(int typeId) throws RemoteException {
    ExecutionStatus executionStatus = new ExecutionStatus();
    if (deviceType.containsKey(typeId)) {
      // The collection is finished before it is dropped from the map.
      deviceType.get(typeId).finish();
      deviceType.remove(typeId);
    } else {
      executionStatus.setStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
    }
    return executionStatus;
  }

  /**
   * @see IRMIController#cmdAddType(String)
   */
  public ExecutionStatus cmdAddType(String filepath) throws RemoteException {
    // Refuses a second type for the same absolute file path with status 50; on success the
    // response is an IntegerExecutionStatus carrying the new typeId, and a file that cannot be
    // read gives status 40.
    File file = new File(filepath);
    ExecutionStatus executionStatus = new ExecutionStatus();

    boolean notFound = true;
    for (IDevicesCollection type : deviceType.values()) {
      if (type.getFile().getAbsolutePath().equals(file.getAbsolutePath())) {
        notFound = false;
        break;
      }
    }
    if (notFound) {
      try {
        IDevicesCollection ic = new DevicesCollection(file.getAbsolutePath());
        deviceType.put(ic.hashCode(), ic);
        executionStatus = new IntegerExecutionStatus(ic.hashCode());
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
        executionStatus.setStatus(40);
        executionStatus.addMessage(FILEPATH, FILE_NOT_FOUND);
      }
    } else {
      executionStatus.setStatus(50);
      executionStatus.addMessage(FILEPATH, TYPE_ALREADY_EXISTS);
    }

    return executionStatus;
  }

  /**
   * @see IRMIController#cmdAddDevice(int, String, String, String, DeviceState)
   */
  public ExecutionStatus cmdAddDevice(int typeId, String address, String netmask, String port, DeviceState state)
      throws RemoteException {
    // Adds a device with no communities and no security entry, which falls back to the configured
    // defaults.
    return cmdAddDevice(typeId, address, netmask, port, state, null, null, null);
  }

  /**
   * @see IRMIController#cmdAddDevice(int, String, String, String, DeviceState)
   */
  public ExecutionStatus cmdAddDevice(int typeId, String address, String netmask, String port, DeviceState state,
                                      String community, String writeCommunity) throws RemoteException {
    // Same as the full overload without a security entry.
    return cmdAddDevice(typeId, address, netmask, port, state, community, writeCommunity, null);
  }

  /**
   * @see IRMIController#cmdAddDevice(int, String, String, String, DeviceState)
   */
  public ExecutionStatus cmdAddDevice(int typeId, String address, String netmask, String port, DeviceState state,
                                      String community, String writeCommunity, String securityEntry) throws RemoteException {
    // A given securityEntry string is wrapped in a one-entry map under the empty key and parsed;
    // if parsing throws, the call fails with status 31 before the type is looked up. A null
    // securityEntry means an empty map, not an error.
    ExecutionStatus res = new ExecutionStatus();

    Map<String, SecurityEntry> securityEntries;

    if (securityEntry != null) {
      Map<String, String> entries = new TreeMap<String, String>();
      entries.put("", securityEntry);
      try {
        securityEntries = SimulatorConfiguration.parseSecurityEntries(entries);
      } catch (IllegalArgumentException ex) {
        securityEntries = null;
      }
    } else {
      securityEntries = new TreeMap<String, SecurityEntry>();
    }

    if (securityEntries != null) {
      // SnmpConfig overrides defaultSnmpConfig
      ISnmpConfig config = new SnmpConfigWrapper(new SnmpConfig(community, writeCommunity, securityEntries),
          SimulatorConfiguration.getDefaultSnmpConfig());

      if (deviceType.containsKey(typeId)) {
        // The collection decides between creating a new device and updating an existing one, and
        // its status is returned unchanged.
        res = deviceType.get(typeId).createOrUpdate(address, netmask, port, state, config);
      } else {
        res.addMessage(TYPE_ID, ID_NOT_FOUND);
        res.setStatus(30);
      }
    } else {
      res.addMessage(SECURITY_ENTRY, INVALID_SECURITY_DESCRIPTOR);
      res.setStatus(31);
    }

    return res;
  }

  /**
   * @see IRMIController#cmdShutdown()
   */
  public ExecutionStatus cmdShutdown() throws RemoteException {
    end();
    return new ExecutionStatus();
  }

  /**
   * @see IRMIController#cmdGetWelcome()
   */
  public StringExecutionStatus cmdGetWelcome() throws RemoteException {
    StringBuilder out = new StringBuilder("Connected to Examplecorp SNMP Simulator v");
    out.append(getVersionString().getResult());
    out.append("\nType HELP to display available commands.");
    // A limit of zero or less adds no licence line to the welcome text.
    if (DeviceLimit.getDeviceLimit() > 0) {
      out.append("\nMaximum number of devices permitted by your license is " + DeviceLimit.getDeviceLimit() + " ("
          + DeviceLimit.availableCount() + " device(s) left).");
    }
    return new StringExecutionStatus(out.toString());
  }

  /**
   * @see IRMIController#cmdGetState(int)
   */
  public TypeExecutionStatus cmdGetState(int typeId) throws RemoteException {
    TypeDTO result = null;
    TypeExecutionStatus executionStatus = new TypeExecutionStatus();
    if (deviceType.containsKey(typeId)) {
      result = deviceType.get(typeId).getState();
      executionStatus.setResult(result);
    } else {
      executionStatus.setStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
    }
    return executionStatus;
  }

  /**
   * @see IRMIController#cmdGetStates()
   */
  public TypeListExecutionStatus cmdGetStates() throws RemoteException {
    List<TypeDTO> devs = new ArrayList<TypeDTO>();
    for (IDevicesCollection devCol : deviceType.values()) {
      devs.add(devCol.getState());
    }
    return new TypeListExecutionStatus(devs);
  }

  /**
   * @see IRMIController#cmdStartAll(Integer)
   */
  public ExecutionStatus cmdStartAll(Integer typeId) throws IOException {
    boolean result = true;
    ExecutionStatus executionStatus = new ExecutionStatus();
    // A null typeId fails instanceof, so null means all types, while a given id that is not in the
    // map gives status 30.
    if (typeId instanceof Integer && !deviceType.containsKey(typeId)) {
      executionStatus.setStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
      return executionStatus;
    }
    if (typeId instanceof Integer) {
      result &= deviceType.get(typeId).startAll();
    } else {
      for (IDevicesCollection type : deviceType.values()) {
        // &= does not short-circuit, so every type's startAll runs even after one has failed; any
        // failure yields status 21.
        result &= type.startAll();
      }
    }
    if (!result) {
      executionStatus.setStatus(21);
    }
    return executionStatus;
  }

  /**
   * @see IRMIController#cmdStopAll(Integer)
   */
  public ExecutionStatus cmdStopAll(Integer typeId) throws RemoteException {
    boolean result = true;
    // Same null-means-all rule as cmdStartAll; any failed stopAll gives status 22.
    if (typeId instanceof Integer && !deviceType.containsKey(typeId)) {
      ExecutionStatus status = new ExecutionStatus(30);
      status.addMessage(TYPE_ID, ID_NOT_FOUND);
      return status;
    }
    if (typeId instanceof Integer) {
      result &= deviceType.get(typeId).stopAll();
    } else {
      for (IDevicesCollection type : deviceType.values()) {
        result &= type.stopAll();
      }
    }
    ExecutionStatus status = null;
    if (result) {
      status = new ExecutionStatus();
    } else {
      status = new ExecutionStatus(22);
    }
    return status;
  }

  /**
   * @see IRMIController#cmdStartDevice(int, int)
   */
  public ExecutionStatus cmdStartDevice(int typeId, int deviceId) throws IOException {
    ExecutionStatus executionStatus = new ExecutionStatus();
    // get returns null for an unknown typeId, which is reported as status 30 keyed on typeId.
    IDevicesCollection devCol = deviceType.get(typeId);
    if (devCol != null) {
      if (!devCol.start(deviceId)) {
        executionStatus.setStatus(30);
        executionStatus.addMessage(DEVICE_ID, ID_NOT_FOUND);
      }
    } else {
      executionStatus.setStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
    }
    return executionStatus;
  }

  /**
   * @see IRMIController#cmdStopDevice(int, int)
   */
  public ExecutionStatus cmdStopDevice(int typeId, int deviceId) throws RemoteException {
    ExecutionStatus executionStatus = new ExecutionStatus();
    IDevicesCollection devCol = deviceType.get(typeId);
    if (devCol != null) {
      if (!devCol.stop(deviceId)) {
        executionStatus.setStatus(30);
        executionStatus.addMessage(DEVICE_ID, ID_NOT_FOUND);
      }
    } else {
      executionStatus.setStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
    }
    return executionStatus;
  }

  /**
   * @see IController#loadfile(String)
   */
  public void loadfile(String path) throws IOException {
    // Only records the file; the actual load happens in ConfigWatcher once it sees the file's
    // modification time.
    setDeviceConfig(new File(path));
  }

  /**
   * @see IRMIController#cmdSave(String)
   */
  public ExecutionStatus cmdSave(String path) throws RemoteException {
    // Saving through this overload always keeps a backup of the existing file.
    return cmdSave(path, true);
  }

  /**
   * @see IRMIController#cmdSave(String, boolean)
   */
  public ExecutionStatus cmdSave(String path, boolean backup) throws RemoteException {
    // A null path means the watched configuration file, since instanceof is false for null. The
    // flag is raised before anything is written, so the watcher already sees it when the new
    // modification time appears.
    ExecutionStatus executionStatus = new ExecutionStatus();
    // Only a save to the watched configuration file is a change of the program's own; a save
    // elsewhere must not make the watcher skip the next edit of that file.
    if (!(path instanceof String) || new File(path).getAbsoluteFile().equals(deviceConfig.getAbsoluteFile())) {
      internalChangeOccured = true;
    }
    try {
      String pathToSave = path;
      if (!(path instanceof String)) {
        pathToSave = deviceConfig.getAbsolutePath();
      }
      // A file that does not exist yet has nothing to back up.
      if (backup && new File(pathToSave).exists()
          && !copyFile(new File(pathToSave), new File(pathToSave + "." + new Date().getTime()))) {
        executionStatus.setStatus(41);
        executionStatus.addMessage(PATH, CANNOT_WRITE_FILE);
      } else {
        for (IDevicesCollection devicesCollection : deviceType.values()) {
          // Every collection gets allowChange before the save writes the whole map.
          devicesCollection.allowChange();
        }
        DevConfSaver.save(new ArrayList<IDevicesCollection>(deviceType.values()), pathToSave);
      }
    } catch (IOException e) {
      logger.error("Cannot save current configuration in device configuration file.", e);
      executionStatus.setStatus(41);
      executionStatus.addMessage(PATH, CANNOT_WRITE_FILE);
    }
    return executionStatus;
  }

  /**
   * Copies the source file to the destination file.
   *
   * @return true if the whole file has been copied
   */
  private static boolean copyFile(File source, File dest) {
    // Copies in BUFFER_SIZE chunks until read returns -1; the result becomes true only after the
    // loop has finished, and both streams are closed in finally whatever happened.
    InputStream is = null;
    OutputStream os = null;
    boolean result = false;
    try {
      is = new FileInputStream(source);
      os = new FileOutputStream(dest);
      byte[] buffer = new byte[BUFFER_SIZE];
      int length;
      while ((length = is.read(buffer)) > 0) {
        os.write(buffer, 0, length);
      }
      result = true;
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
      }
    }
    return result;
  }

  /**
   * @see IRMIController#cmdDownloadTypeFile(int)
   */
  public StringExecutionStatus cmdDownloadTypeFile(int typeId) throws RemoteException {
    StringExecutionStatus result = null;
    // Reuses cmdGetState for the lookup; its failure status and errors are copied into the string
    // response.
    TypeExecutionStatus typeExecutionStatus = cmdGetState(typeId);
    if (typeExecutionStatus.isExecutedCorrectly()) {
      TypeDTO type = typeExecutionStatus.getResult();
      String path = type.getPath();
      File file = new File(path);
      if (file.exists()) {
        String content;
        try {
          // With the end-of-input delimiter "\\Z", the next token is the whole file content.
          Scanner scanner = new Scanner(file).useDelimiter("\\Z");
          // An empty file has no token and reads as empty content.
          content = scanner.hasNext() ? scanner.next() : "";
          scanner.close();
          result = new StringExecutionStatus(content);
        } catch (FileNotFoundException e) {
          // The file can disappear between the exists check and opening it; that case is also
          // reported as status 40.
          result = new StringExecutionStatus(40);
          result.addMessage(TYPE_ID, FILE_NOT_FOUND);
          logger.error(e.getMessage(), e);
        }
      } else {
        result = new StringExecutionStatus(40);
        result.addMessage(TYPE_ID, FILE_NOT_FOUND);
      }
    } else {
      result = new StringExecutionStatus(typeExecutionStatus.getStatus());
      result.setErrors(typeExecutionStatus.getErrors());
    }
    return result;
  }

  /**
   * @see IRMIController#getVersionString()
   */
  public StringExecutionStatus getVersionString() {
    return new StringExecutionStatus(com.brireria.simulatorSNMP.tools.versioning.Version.getVersionString());
  }

  /**
   * @see IRMIController#cmdGenerateHardwareLicenceRequest()
   */
  public StringExecutionStatus cmdGenerateHardwareLicenceRequest() throws RemoteException {
    return new StringExecutionStatus(DeviceLimit.generateHardwareLicenseRequest());
  }

  /**
   * @see IRMIController#cmdUploadTypeFile(String, String)
   */
  public ExecutionStatus cmdUploadTypeFile(String path, String content) throws RemoteException {
    ExecutionStatus executionStatus;
    // Any ".." or "~" anywhere in the path is rejected, so a name such as "a..b" is refused as
    // well.
    if (path.contains("..") || path.contains("~")) {
      executionStatus = new ExecutionStatus(41);
      executionStatus.addMessage(PATH, INVALID_CHARACTERS_IN_PATH);
    } else {
      try {
        // The path is resolved under the device directory, and an existing file is never
        // overwritten but reported with status 41.
        File file = new File(configuration.getApplicationDeviceDir(), path);
        if (file.exists()) {
          executionStatus = new ExecutionStatus(41);
          executionStatus.addMessage(PATH, FILE_ALREADY_EXISTS);
          logger.warn("File " + file.getPath() + " already exists.");
        } else {
          // Missing parent directories are created before the file is written.
          file.getParentFile().mkdirs();
          file.createNewFile();

          FileWriter fw = new FileWriter(file.getAbsoluteFile());
          BufferedWriter bw = new BufferedWriter(fw);
          bw.write(content);
          bw.close();
          fw.close();
          executionStatus = new ExecutionStatus();
        }
      } catch (IOException e) {
        executionStatus = new ExecutionStatus(41);
        executionStatus.addMessage(PATH, CANNOT_WRITE_FILE);
        logger.error(e.getMessage(), e);
      }
    }
    return executionStatus;
  }

  /**
   * @see IRMIController#cmdValidateType(int)
   */
  public BooleanExecutionStatus cmdValidateType(int typeId) throws RemoteException {
    String path = null;

    // The type is located by the id in its TypeDTO, not by a map key lookup; no match means status
    // 30.
    for (IDevicesCollection type : deviceType.values()) {
      TypeDTO dto = type.getState();
      if (dto.getId() == typeId) {
        path = dto.getPath();
        break;
      }
    }

    BooleanExecutionStatus executionStatus = null;

    if (path == null) {
      executionStatus = new BooleanExecutionStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
    } else {
      try {
        TypeValidator validator = new TypeValidator(path);
        Map<String, String> errors = new HashMap<String, String>();
        // validate fills the errors map and returns the overall verdict; both are returned
        // together, and an unreadable file gives status 42.
        executionStatus = new BooleanExecutionStatus(validator.validate(errors));
        executionStatus.setErrors(errors);
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
        executionStatus = new BooleanExecutionStatus(42);
        executionStatus.addMessage(TYPE_ID, "cannot.read.file");
      }
    }

    return executionStatus;
  }

  /**
   * @see IRMIController#cmdGetAvailableTypes()
   */
  public StringListExecutionStatus cmdGetAvailableTypes() throws RemoteException {
    List<String> files = new ArrayList<String>();

    File root = new File(configuration.getApplicationDeviceDir());
    StringListExecutionStatus executionStatus;
    // A missing device directory gives status 40 with no message; otherwise every file below it is
    // listed.
    if (root.exists()) {
      getAllFiles(root, files);
      executionStatus = new StringListExecutionStatus(files);
    } else {
      executionStatus = new StringListExecutionStatus(40);
    }
    return executionStatus;
  }

  /**
   * Collects the absolute paths of all files below the given directory, skipping README files.
   */
  private void getAllFiles(File directory, List<String> files) {
    if (directory.isDirectory()) {
      // Recurses into subdirectories; README.txt is skipped at any depth, matched by exact name
      // only.
      for (File file : directory.listFiles()) {
        if (file.isDirectory()) {
          getAllFiles(file, files);
        } else {
          if (!file.getName().equals(README)) {
            files.add(file.getAbsolutePath());
          }
        }
      }
    }
  }

  /**
   * @see IRMIController#cmdGetSimulatorHome()
   */
  public StringExecutionStatus cmdGetSimulatorHome() throws RemoteException {
    // normalize removes "." and ".." segments from the absolute application root before it is
    // returned.
    return new StringExecutionStatus(Paths.get(configuration.getApplicationRoot()).toAbsolutePath().normalize().toString());
  }

  /**
   * @see IRMIController#cmdDeleteTypeFile(String)
   */
  public ExecutionStatus cmdDeleteTypeFile(String path) throws RemoteException {
    // Tries the path as given first and only then relative to the device directory.
    File file = new File(path);

    // fall back to a path relative to the device directory
    if (!file.exists()) {
      file = new File(configuration.getApplicationDeviceDir() + File.separator + path);
    }
    ExecutionStatus result;
    // The file is deleted only when its canonical path lies inside the device directory; a file
    // outside it or a failed delete gives status 41.
    if (isInDeviceDir(file) && file.delete()) {
      result = new ExecutionStatus();
    } else {
      result = new ExecutionStatus(41);
      result.addMessage(PATH, CANNOT_REMOVE_FILE);
    }
    return result;
  }

  /**
   * Tells whether the given file lies below the device directory.
   */
  private boolean isInDeviceDir(File file) {
    try {
      // Canonical paths resolve "..", "." and symbolic links before the prefix comparison.
      String base = new File(configuration.getApplicationDeviceDir()).getCanonicalPath();
      String target = file.getCanonicalPath();
      // The separator is appended so a sibling directory sharing the prefix does not pass: with
      // base /sim/devices the prefix is /sim/devices/, so /sim/devices2/x fails. The device
      // directory itself has no separator after it and so never passes.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.startsWith(prefix);
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
      return false;
    }
  }

  /**
   * @see IRMIController#cmdUpdateOid(int, String, String)
   */
  public ExecutionStatus cmdUpdateOid(int typeId, String oid, String newValue) {
    // Finds the type by its TypeDTO id, as cmdValidateType does, and lets the collection report
    // the outcome of the OID update.
    IDevicesCollection type = null;

    for (IDevicesCollection devType : deviceType.values()) {
      TypeDTO dto = devType.getState();
      if (dto.getId() == typeId) {
        type = devType;
        break;
      }
    }
    if (type == null) {
      ExecutionStatus executionStatus = new ExecutionStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
      return executionStatus;
    }
    return type.updateOid(oid, newValue);
  }

  /**
   * @see IRMIController#cmdReplaceType(int, String)
   */
  public ExecutionStatus cmdReplaceType(int typeId, String content) throws RemoteException {
    IDevicesCollection type = null;

    for (IDevicesCollection devType : deviceType.values()) {
      TypeDTO dto = devType.getState();
      if (dto.getId() == typeId) {
        type = devType;
        break;
      }
    }
    if (type == null) {
      ExecutionStatus executionStatus = new ExecutionStatus(30);
      executionStatus.addMessage(TYPE_ID, ID_NOT_FOUND);
      return executionStatus;
    }
    // Content is split on "\n" only, so lines from "\r\n" text keep a trailing "\r", and
    // String.split drops trailing empty lines.
    return type.replaceOids(Arrays.asList(content.split("\n")));
  }

  /**
   * Reloads the device configuration whenever its file changes.
   */
  private class ConfigWatcher extends Thread {
    /**
     * Cleared by stopWatcher, by an interrupt during sleep, or when no configuration file has been
     * set.
     */
    private boolean alive;

    public ConfigWatcher() {
      alive = true;
    }

    public void run() {
      // Starting at 0 makes the first pass load any existing file; File.lastModified returns 0 for
      // a missing file, so nothing loads until it appears.
      long lastModified = 0;
      while (alive) {
        try {
          // After an internal save the new modification time is adopted without reloading; the
          // flag stays raised until the time actually differs, which also covers a pass that runs
          // before cmdSave has written the file.
          if (internalChangeOccured) {
            if (lastModified != deviceConfig.lastModified()) {
              lastModified = deviceConfig.lastModified();
              internalChangeOccured = false;
            }
          }

          if (deviceConfig != null) {
            if (lastModified < deviceConfig.lastModified()) {

              logger.info("Loading configuration: " + deviceConfig.getAbsolutePath());
              // the time of the version loaded now, so an edit saved during the load is loaded next
              long loading = deviceConfig.lastModified();

              NetInterfaceManager.resetAddressCache();
              // If loadFile throws, lastModified keeps its old value, so the same file is loaded
              // again on the next pass.
              loadFile();

              lastModified = loading;
              logger.info("Configuration loaded");
            }
          } else {
            logger.fatal("Cannot load devices configuration file (" + "devices.conf.xml"
                + "). " + "SIMULATOR_HOME path specified in the main configuration file (" + "/etc/examplecorp.d/"
                + "simulator.conf on UNIX, %SystemRoot%\\etc\\examplecorp.d on Windows) may be invalid " + "or file does "
                + "not exist.");
            alive = false;
          }
          Thread.sleep(FILE_WATCHER_PERIOD);
        } catch (InterruptedException e) {
          // An interrupt while sleeping ends the loop.
          alive = false;
        } catch (IOException e) {
          logger.error(e.getMessage(), e);
        }
      }
    }

    public void stopWatcher() {
      // Takes effect only at the next loop check, at most one FILE_WATCHER_PERIOD plus any load in
      // progress later.
      alive = false;
    }
  }
}
