/*
 * Starts and stops the bundled web console in the same JVM by loading its bootstrap class through
 * reflection from a WAR under the application root. The single instance loads that class once in
 * its constructor; start builds the command-line arguments and runs the bootstrap's start method
 * on its own thread, and stop invokes the bootstrap's stop and then joins that thread. If the
 * class could not be loaded, start fails and returns false.
 */
package com.brireria.simulatorSNMPAgent.controller;

import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebConsoleWrapper {

	private static WebConsoleWrapper instance;

	private static final String WEBCONSOLE_WAR_FILEPATH = "/bin/java/snmp-simulator-web-console-jetty-console.war";

	private SimulatorConfiguration configuration = SimulatorConfiguration.getConfiguration();

	private static Logger logger = LogManager.getLogger(WebConsoleWrapper.class);

	/**
	 * Set by the constructor from the WAR's class loader; it stays null when the WAR is missing or
	 * loading fails.
	 */
	private static Class<?> jettyBootstrapClass;

	private class WrapperRunner implements Runnable {

		private Object jettyConsoleBootstrapInstance = null;
		private Method startMethod;
		private Method stopMethod;
		private String[] arguments;

		public WrapperRunner(String[] args) 
				throws InstantiationException, 
				IllegalAccessException, 
				IllegalArgumentException, 
				InvocationTargetException, 
				NoSuchMethodException, 
				SecurityException {

			// Needs a public no-argument constructor on the bootstrap class; each runner gets its
			// own instance.
			Constructor constructor = jettyBootstrapClass.getConstructor();
			jettyConsoleBootstrapInstance = constructor.newInstance();

			arguments = args;

			startMethod = jettyBootstrapClass.getDeclaredMethod("start", String[].class);
			stopMethod =  jettyBootstrapClass.getDeclaredMethod("stop", String[].class);

		}

		@Override
		public void run() {
			logger.info("Starting Web Console with arguments: {}", Arrays.toString(arguments));
			try {
				// The array is wrapped in Object[] so reflection passes it as the single String[]
				// parameter instead of spreading it as separate arguments; the "stopped" log
				// follows only once the invoked start returns.
				startMethod.invoke(jettyConsoleBootstrapInstance, new Object[] { arguments });
				logger.info("Web Console stopped.");
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				logger.error("Web Console start failed.", e);
			}

		}

		public boolean stop() {
			boolean result = false;
			logger.info("Stopping Web Console");
			try {
				// Stop is called with an empty argument array.
				stopMethod.invoke(jettyConsoleBootstrapInstance, new Object[] {new String[] {}});
				logger.info("Stopping Web Console in progress");
				result = true;
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				logger.info("Stopping Web Console failed", e);
			}
			return result;
		}


	}

	private WrapperRunner runner = null;
	private Thread runnerThread = null;
	
	
	private WebConsoleWrapper() {
		File warFile = new File(configuration.getApplicationRoot() + WEBCONSOLE_WAR_FILEPATH);
		URL[] urls;
		if (warFile.exists()) {
			try {
				urls = new URL[] { warFile.toURI().toURL()};			
				URLClassLoader loader = new URLClassLoader(urls);
				// the bootstrap class lives only inside the WAR, so it is loaded by name
				jettyBootstrapClass = loader.loadClass("org.simplericity.jettyconsole.JettyConsoleBootstrapMainClass");
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		} else {
			logger.error("Unable to find Web Console WAR file: " + warFile.getAbsolutePath());
		}
	}

	/**
	 * Created lazily on first call and reused afterwards.
	 */
	public static WebConsoleWrapper getInstance() {
		if (instance == null) {
			instance = new WebConsoleWrapper();
		}
		return instance;
	}

	public boolean start() {
		boolean result = false;
		try {
			logger.info("Starting Web Console start");
			// A configured temp directory takes precedence over the application tmp directory, and
			// it must already exist.
			String tempDirPath = (configuration.getTempDirectory() != null) ? configuration.getTempDirectory(): configuration.getApplicationTmp();
			logger.info("Temp dir: {}", tempDirPath);
			File tempDir = new File(tempDirPath);
			if (!tempDir.exists()) {
				throw new FileNotFoundException("Temp directory '" + tempDir.getAbsolutePath() + "' does not exist.");
			}
			final String[] args = new String[] { "--headless", "--contextPath", "/", "--port", 
				configuration.getApplicationWebconsolePort(), "--tmpDir", tempDir.getAbsolutePath() };
			logger.info("Starting Web Console with arguments: {}", Arrays.toString(args));
			runner = new WrapperRunner(args);
			runnerThread = new Thread(runner);
			// True is returned once the thread is started, not once the console is serving.
			runnerThread.start();
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// On any failure both references are cleared, so a later stop does nothing.
			if (runnerThread != null) {
				runnerThread = null;
			}
			if (runner != null) {
				runner = null;
			}
		}
		return result;

	}

	public boolean stop() {
		boolean result = false;
		try {
			logger.info("Stopping Web Console");
			// With no runner, from never starting or a failed start, stop still reports true.
			if (runner != null) {
				runner.stop();
				runner = null;
				// Join waits until the runner thread's start call returns after the stop request.
				runnerThread.join();
			}
			result = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}

}
