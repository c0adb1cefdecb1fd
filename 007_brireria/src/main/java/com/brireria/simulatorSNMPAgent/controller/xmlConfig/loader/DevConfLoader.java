/*
 * Reads a saved simulator configuration from an XML file into one XmlTypeElement per "type"
 * element, wherever that element sits in the document. The DOM parser is set up before parsing so
 * that it does not fetch external entities, DTDs or XInclude content. A type node that parseNode
 * rejects is logged and skipped, and the other types still load. A missing file or a parser
 * failure gives an empty list.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.loader;

import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlTypeElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class that loads the initial configuration file. The files is in xml format.
 * 
 */
public final class DevConfLoader {
	private static Logger logger = LogManager.getLogger(DevConfLoader.class);

	private DevConfLoader() {
		// empty private constructor
	}

	/**
	 * Loads the configuration from the file of given filepath.
	 * 
	 * @param filepath
	 *            path to the file that contains the configuration
	 * @return the loaded types; an empty list if the file does not exist or
	 *         could not be parsed
	 */
	public static List<XmlTypeElement> load(final String filepath) {
		List<XmlTypeElement> types = new ArrayList<XmlTypeElement>();
		File xmlFile = new File(filepath);
		// A missing file is not an error, and the empty list is returned unchanged.
		if (xmlFile.exists()) {
			try {
				// If the parser does not support one of the features below, setFeature throws
				// ParserConfigurationException. The catch further down handles it, and the result
				// is again an empty list.
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// do not resolve external entities or DTDs
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setXIncludeAware(false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(xmlFile);
				// Normalizing merges adjacent text nodes, so each element's text reaches parseNode
				// as a single node.
				doc.getDocumentElement().normalize();
				NodeList nl = doc.getElementsByTagName("type");
				logger.debug("Type nodes count: " + nl.getLength());
				for (int i = 0; i < nl.getLength(); i++) {
					// The try sits inside the loop so a corrupted type loses only that entry, not
					// the whole file.
					try {
						types.add(XmlTypeElement.parseNode(nl.item(i), true));
					} catch (IOException exp) {
						logger.fatal(exp.getMessage());
						logger.fatal("Corrupted type will be removed from the configuration file");
						logger.error(exp.getMessage(), exp);
					}
				}
				logger.debug("Configuration loaded!");
			} catch (ParserConfigurationException exp) {
				logger.fatal(exp.getMessage());
			} catch (SAXException exp) {
				logger.fatal(exp.getMessage());
			} catch (IOException exp) {
				logger.fatal(exp.getMessage());
			}
		}
		return types;
	}
}
