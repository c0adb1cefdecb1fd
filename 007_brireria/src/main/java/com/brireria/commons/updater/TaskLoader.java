/*
 * Finds update description files under a classpath directory and turns them into task objects.
 * getUpdateFiles walks the directory tree into a flat list of files. getUpdateTasks parses each
 * file as XML and hands the file's application attribute and each update-tasks/task node to the
 * given factory. A task equal to one already gathered is dropped, so the first file in list order
 * wins.
 */
package com.brireria.commons.updater;

import com.brireria.commons.updater.factory.AbstractTaskFactory;
import com.brireria.commons.updater.tasks.AbstractTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaskLoader {
	private Logger logger = Logger.getLogger(this.getClass());

	public List<AbstractTask> getUpdateTasks(Collection<File> files,
			AbstractTaskFactory factory) {
		List<AbstractTask> tasks = new ArrayList<AbstractTask>();
		for (File file : files) {
			List<AbstractTask> loaded = loadFromFile(file, factory);
			for (AbstractTask task : loaded) {
				if (!tasks.contains(task)) {
					tasks.add(task);
				}
			}
		}
		return tasks;
	}

	private List<AbstractTask> loadFromFile(File file, AbstractTaskFactory factory) {
		ArrayList<AbstractTask> tasks = new ArrayList<AbstractTask>();
		try (FileInputStream stream = new FileInputStream(file)) {
			XmlParser parser = new XmlParser(stream);

			// get required data about context
			Node topNode = parser.getNode("update-tasks");
			Node appNode = topNode.getAttributes().getNamedItem("application");
			String application = "unspecified";
			if (appNode != null) {
				application = appNode.getNodeValue();
			}

			// setup is called once per file, before any createTask for that file's nodes.
			factory.setup(parser, application, file);

			NodeList nodeList = parser.getNodeList("update-tasks/task");
			if (nodeList != null && nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node taskNode = nodeList.item(i);

					AbstractTask task = factory.createTask(taskNode);
					// A null from the factory means the node yields no task.
					if (task != null) {
						tasks.add(task);
					}
				}
			}

		} catch (FileNotFoundException e) {
			logger.error("FNFE: " + file, e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		return tasks;
	}

	public List<File> getUpdateFiles(String dirName) {
		File dir = getUpdateFolder(dirName);

		ArrayList<File> result = new ArrayList<File>();
		if (dir != null && dir.exists()) {
			logger.info("loading updates from " + dir);
			result.addAll(recursiveGetFiles(dir));
		} else {
			logger.warn("unable to load updates from " + dirName);
		}
		return result;
	}

	private File getUpdateFolder(String dirName) {
		ClassPathResource cpr = new ClassPathResource(dirName);

		try {
			// getFile needs the resource to be a directory on the file system; inside a jar it
			// throws, which is logged and gives null, so getUpdateFiles returns an empty list.
			return (cpr == null ? null : cpr.getFile());
		} catch (IOException e) {
			logger.warn(e);
			return null;
		}
	}

	private ArrayList<File> recursiveGetFiles(File updateLocation) {
		logger.info("processing path " + updateLocation);
		ArrayList<File> result = new ArrayList<File>();
		if (updateLocation.exists() && updateLocation.isDirectory()) {
			String[] children = updateLocation.list();
			// Subdirectories are searched depth-first in the order list() returns, which the file
			// system does not promise to sort.
			for (String child : children) {
				File childFile = new File(updateLocation.getAbsolutePath()
						+ File.separator + child);
				if (childFile.exists() && childFile.isDirectory()) {
					result.addAll(recursiveGetFiles(childFile));
				} else if (childFile.exists() && childFile.isFile()) {
					logger.debug("adding file " + childFile);
					result.add(childFile);
				}
			}
		} else if (updateLocation.exists() && updateLocation.isFile()) {
			logger.debug("adding file " + updateLocation);
			result.add(updateLocation);
		}
		return result;
	}

}
