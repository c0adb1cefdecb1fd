/*
 * Reads simulator settings from a simulator.conf file and from the console.properties file it
 * points to, behind one shared instance. The first getInstance call fixes which simulator.conf is
 * used, either a platform default or a given path. Values read from it (SIMULATOR_HOME and
 * WEBCONSOLE_CONNECTION) and the home path fetched over RMI are cached in static fields after the
 * first successful lookup. The RMI host and port are split from the connection string, and the
 * session timeout and user list are read from SIMULATOR_HOME/conf/console.properties on every
 * call.
 */
package com.brireria.utils;

import com.brireria.domain.User;
import com.brireria.service.SimulatorRMIService;
import com.brireria.service.impl.SimulatorRMIServiceImpl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigLoader {
    /**
     * Lower-cased once at class load so isWindows can match "win" in any case, e.g. "Windows 10".
     */
    public static final String OS = System.getProperty("os.name").toLowerCase();
    private static String simulatorConfigFileWin = "C:/WINDOWS/etc/nextian.d/simulator.conf";
    private static String simulatorConfigFileLinux = "/etc/nextian.d/simulator.conf";
    /**
     * Set by whichever constructor runs first and then read by both simulator.conf scanners below.
     */
    private static String simulatorConfigFile = null;
    private static String simulatorHome = null;
    private static String remoteSimulatorHome = null;
    private static String connectionString = null;
    /** Used when simulator.conf gives no usable WEBCONSOLE_CONNECTION or cannot be read. */
    private static final String DEFAULT_CONNECTION_STRING = "localhost:43500";
    private static ConfigLoader instance = null;
    private static Logger logger = LogManager.getLogger(ConfigLoader.class);

    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * The path is used only when no instance exists yet; after any earlier getInstance call the
     * argument is ignored and the existing instance returned.
     */
    public static ConfigLoader getInstance(String configFilePath) {
        if (instance == null) {
            instance = new ConfigLoader(configFilePath);
        }
        return instance;
    }

    private ConfigLoader() {

        if (isWindows()) {
            simulatorConfigFile = simulatorConfigFileWin;
        } else {
            simulatorConfigFile = simulatorConfigFileLinux;
        }

    }

    private ConfigLoader(String configFilePath) {
        simulatorConfigFile = configFilePath;
    }

    /**
     * The stream is closed in the finally block even when parsing fails, so the returned bundle is
     * fully loaded and holds no open file.
     */
    public ResourceBundle getBundle(String path) throws IOException {
        // Create an input stream to read the properties file.
        FileInputStream fis = new FileInputStream(path);

        // Create the resource bundle from the stream.
        try {
            return new PropertyResourceBundle(fis);
        } finally {
            fis.close();
        }
    }

    /**
     * Asks the simulator over RMI only while nothing is cached; on failure the error is logged and
     * null returned, and the next call tries again.
     */
    public String getRemoteSimulatorHome() {
        if (remoteSimulatorHome == null) {
            try {
                SimulatorRMIService sim = new SimulatorRMIServiceImpl();
                remoteSimulatorHome = sim.cmdGetSimulatorHome();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return remoteSimulatorHome;
        } else {
            return remoteSimulatorHome;
        }
    }

    /**
     * Returns the first line starting with SIMULATOR_HOME= without that prefix and with
     * backslashes made forward slashes, e.g. C:\sim becomes C:/sim. Only a found value is cached,
     * so a missing key means null and a fresh read of the file on the next call.
     */
    public String getSimulatorHome() throws IOException {
        if (simulatorHome == null) {
            BufferedReader br = new BufferedReader(new FileReader(simulatorConfigFile));
            String line;
            String propertyLine = "SIMULATOR_HOME=.*";
            String propertyName = "SIMULATOR_HOME=";

            while ((line = br.readLine()) != null) {
                if (line.matches(propertyLine)) {
                    line = line.replaceAll(propertyName, "");
                    line = line.replace("\\", "/");
                    br.close();
                    simulatorHome = line;
                    return simulatorHome;
                }
            }
            br.close();
            return null;
        } else {
            return simulatorHome;
        }
    }

    /**
     * Built from the simulator home, e.g. C:/sim gives C:/sim/conf/console.properties.
     */
    public String getConfigPath() throws IOException {
        return getSimulatorHome() + "/conf/console.properties";
    }

    /**
     * Get rmi connection string - localhost:43500
     */
    public String getRmiConnectionString() throws IOException {
        if (connectionString == null) {
            BufferedReader br = new BufferedReader(new FileReader(simulatorConfigFile));
            String line;
            String propertyLine = "WEBCONSOLE_CONNECTION=.*";
            String propertyName = "WEBCONSOLE_CONNECTION=";

            while ((line = br.readLine()) != null) {
                if (line.matches(propertyLine)) {
                    line = line.replaceAll(propertyName, "");
                    line = line.replace("\\", "/");
                    br.close();

                    // Values shorter than three characters, such as an empty
                    // WEBCONSOLE_CONNECTION=, fall back to the default and are not cached.
                    if (line.length() < 3) {
                        return DEFAULT_CONNECTION_STRING;
                    }

                    connectionString = line;
                    return connectionString;
                }
            }
            br.close();
            // A missing key also gives the default without caching, so the file is read again on
            // each call.
            return DEFAULT_CONNECTION_STRING;
        } else {
            return connectionString;
        }
    }

    public String getRmiConnectionAddress() {
        // the documented default stands when the file cannot be read
        String connectionString = DEFAULT_CONNECTION_STRING;
        try {
            connectionString = getRmiConnectionString();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        // Keeps the text before the first colon: "localhost:43500" gives "localhost".
        int index = connectionString.indexOf(':');
        connectionString = connectionString.substring(0, index);
        return connectionString;
    }

    public int getRmiConnectionPort() {
        // the documented default stands when the file cannot be read
        String connectionString = DEFAULT_CONNECTION_STRING;
        try {
            connectionString = getRmiConnectionString();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }

        int index = connectionString.indexOf(':');
        // Keeps the text after the first colon: "localhost:43500" gives 43500; a non-numeric port
        // makes parseInt throw NumberFormatException.
        connectionString = connectionString.substring(index + 1);
        return Integer.parseInt(connectionString);
    }

    public int getSessionTimeout() {
        ResourceBundle cfg = null;
        try {
            cfg = getBundle(getConfigPath());
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            throw new RuntimeException("Config file not found!", e);
        }
        // The value must parse as an int, and a missing session.timeout key makes getString throw
        // MissingResourceException.
        String value = cfg.getString("session.timeout");
        return Integer.parseInt(value);
    }

    /**
     * Builds one User for each key containing both "user" and "name", in the order the bundle
     * enumerates its keys.
     */
    public List<User> getUsers() {
        String key = null;
        List<User> users = new ArrayList<>();

        final int nameLength = 4;

        ResourceBundle cfg = null;
        try {
            cfg = getBundle(getConfigPath());
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // As in getSessionTimeout, an unreadable console.properties is fatal here rather than
            // only logged.
            throw new RuntimeException("Config file not found!", e);
        }

        Enumeration<String> keys = cfg.getKeys();

        while (keys.hasMoreElements()) {
            key = keys.nextElement();

            if (key.contains("user") && key.contains("name")) {
                // Dropping the last four characters leaves the key prefix, e.g. user1.name gives
                // user1., from which user1.name and user1.pass are read.
                key = key.substring(0, key.length() - nameLength); // remove name
                String name = cfg.getString(key + "name");
                String pass = cfg.getString(key + "pass");
                users.add(new User(name, pass));
            }
        }

        return users;
    }

    public boolean isWindows() {
        return (OS.indexOf("win") >= 0);
    }

}
