/*
 * Polls a records file every two seconds and, when its modification time changes, re-reads it and
 * reloads the records into each registered device's data store. loadFile joins physical lines into
 * records that each begin with a line starting with ".". registerObserver loads the current
 * records into a new device. allowChange marks the next modification as the program's own, so it
 * is adopted without a reload.
 */
package com.brireria.simulatorSNMPAgent.dao.loader;

import com.brireria.simulatorSNMP.tools.FileTools;
import com.brireria.simulatorSNMPAgent.controller.ISimulatorDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watches the records file and reloads it into registered devices on change
 * 
 */
public class SnmpFileWatcher extends Thread {
	private static final int SLEEP_TIME = 2000;
	private Logger logger = LogManager.getLogger(SnmpFileWatcher.class);
	private File file;
	private List<String> lines = new ArrayList<String>();
	// Devices register and unregister while the watcher thread reloads them.
	private List<ISimulatorDevice> registeredObservers = new CopyOnWriteArrayList<ISimulatorDevice>();
	private long lastModified = 0;
	private Boolean internalChangeOccured = false;

	public SnmpFileWatcher(String file) throws IOException {
		this.file = FileTools.getFile(file);
		loadFile();
	}

	/**
	 * Reads the file into records; lines not starting with "." continue the
	 * previous record.
	 * 
	 * @throws IOException
	 */
	public final synchronized void loadFile() throws IOException {
		lines.clear();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String newLine = "";
		String lineInput = "";
		Boolean inString = false;
		try {
			while ((newLine = reader.readLine()) != null) {
				// A line starting with "." closes the pending record; if it contains "string:"
				// past its start, in any case, following lines are joined with newlines, the first
				// record's too. E.g. ".1 = STRING: a" then "b" gives "\n.1 = STRING: a\nb".
				if (newLine.startsWith(".")) {
					if (!lineInput.isEmpty()) {
						lines.add(lineInput);
						lineInput = "";
					}
					if (newLine.toLowerCase().indexOf("string:") > 0) {
						inString = true;
					} else {
						inString = false;
					}
				}
				lineInput += (inString ? "\n" : "") + newLine;
			}
			// The last record is added after the loop; an empty file yields one empty record.
			lines.add(lineInput);
		} finally {
			reader.close();
		}
		this.lastModified = file.lastModified();
		logger.debug("File loaded! " + file.getAbsolutePath());
	}

	public void clear() {
		lines.clear();
	}

	public File getFile() {
		return file;
	}

	@Override
	public void run() {
		while (true) {
			try {
				synchronized (internalChangeOccured) {
					// After allowChange, the new modification time is adopted instead of causing a
					// reload.
					if (this.internalChangeOccured && this.lastModified != file.lastModified()) {
						this.lastModified = file.lastModified();
						this.internalChangeOccured = false;
					}
					if (this.lastModified != file.lastModified()) {
						logger.debug("File changed! " + file.getAbsolutePath());
						logger.info("Reloading file " + file.getPath());
						try {
							this.loadFile();
							for (ISimulatorDevice insCon : registeredObservers) {
								// Each device gets its own copy, then lines is emptied;
								// registerObserver rereads the file when lines is empty.
								insCon.getDataDAO().loadData(new LinkedList<String>(this.lines));
							}
							lines.clear();
						} catch (IOException e) {
							logger.error("Can't load snmp records file:" + file.getAbsolutePath());
						}
					}
				}

				Thread.sleep(SLEEP_TIME);

			} catch (InterruptedException e) {
				this.registeredObservers.clear();
				return;
			}
		}
	}

	public List<String> getLines() {
		return lines;
	}

	public void setLines(List<String> lines) {
		this.lines = lines;
	}

	public synchronized void registerObserver(ISimulatorDevice observer) {
		this.registeredObservers.add(observer);
		if (lines.size() == 0) {
			try {
				this.loadFile();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
		observer.getDataDAO().loadData(lines);
	}

	public void unregisterObserver(ISimulatorDevice observer) {
		this.registeredObservers.remove(observer);
	}

	public void unregisterAllObserver() {
		this.registeredObservers.clear();
	}

	public void allowChange() {
		synchronized (internalChangeOccured) {
			internalChangeOccured = true;
		}
	}
}
