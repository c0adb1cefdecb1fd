/*
 * Turns XML task nodes into configured task objects. setup must run first, because it stores the
 * parser, application name and source file that createTask reads. createTask takes the value the
 * parser returns for "type", asks the subclass's createEmptyTask for a matching instance, copies
 * the id, author and run flags onto it, and then attaches conditions and properties from the
 * node's children. Conditions are built the same way through createCondition, and both tasks and
 * conditions receive their properties through the shared INode-based registerProperties.
 */
package com.brireria.commons.updater.factory;

import com.brireria.commons.updater.INode;
import com.brireria.commons.updater.XmlParser;
import com.brireria.commons.updater.conditions.AbstractCondition;
import com.brireria.commons.updater.tasks.AbstractTask;

import java.io.File;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractTaskFactory {

	/**
	 * getClass() returns the runtime class, so messages from a subclass instance are logged under
	 * that subclass's name.
	 */
	private Logger logger = Logger.getLogger(getClass());
	
	private File file;
	private XmlParser parser;
	private String application;
	
	/**
	 * Until this runs, parser is null and createTask fails at its first parser call.
	 */
	public void setup(XmlParser parser, String application, File file) {
		this.file = file;
		this.parser = parser;
		this.application = application;
	}
	
	public AbstractTask createTask(Node node) {
		String type = parser.getValue("type", node);
		// The type is read first because it decides which concrete class is created. An unknown
		// type throws here, before any other value is read.
		AbstractTask task = createEmptyTask(type);
		
		task.setType(type);
		task.setApplication(application);
		// The file serves only to name the source in the IllegalStateException that setId throws
		// when the id is missing or empty.
		task.setId(parser.getValue("id", node),file);
		task.setAuthor(parser.getValue("author", node));
		task.setRunatstartup(parser.getValue("runatstartup", node));
		task.setRuniffailed(parser.getValue("runiffailed", node));
		registerConditions(task, node);
		registerProperties(task, node);
		
		return task;
	}

	private void registerConditions(AbstractTask task, Node node) {
		NodeList conditions = parser.getNodeList("conditions/condition", node);
		for(int i = 0; i < conditions.getLength(); i++) {
			NamedNodeMap attrs = conditions.item(i).getAttributes();
			// Each condition node must carry a type attribute, because the attribute lookup is
			// dereferenced without a check.
			String type = attrs.getNamedItem("type").getNodeValue();
			AbstractCondition condition = createCondition(type);
			// Every attribute is copied, the type included, so a hypothetical <condition
			// type="table.exists" table="t"/> registers both type=table.exists and table=t.
			for(int j = 0; j < attrs.getLength(); j++) {
				Node item = attrs.item(j);
				condition.registerProperty(item.getNodeName(), item.getNodeValue());
			}
			registerProperties(condition, conditions.item(i));
			task.registerCondition(condition);
		}
	}

	/**
	 * Taking INode lets one method fill both tasks and conditions.
	 */
	private void registerProperties(INode task, Node node) {
		NodeList properties = parser.getNodeList("properties/property", node);
		for(int i = 0; i < properties.getLength(); i++) {
			NamedNodeMap attrs = properties.item(i).getAttributes();
			String key   = attrs.getNamedItem("name").getNodeValue();
			String value = attrs.getNamedItem("value").getNodeValue();
			// A pair with either part null is logged with the file name and not registered.
			if(key != null && value != null) {
				task.registerProperty(key, value);
			} else {
				logger.error("malformed property (" + key + "," + value +
						") in file " + file);
			}
		}
	}

	public abstract AbstractTask createEmptyTask(String type);
	public abstract AbstractCondition createCondition(String type);
}
