/*
 * Holds one type entry of the XML configuration: an absolute file path, a state and a list of
 * devices. parseNode builds it from a DOM element named type, reading its filepath and state
 * through XMLTools. When asked to, it also parses each device element.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure;

import com.brireria.simulatorSNMP.tools.FileTools;
import com.brireria.simulatorSNMP.tools.XMLTools;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlTypeElement {
	private String filepath = "";
	
	private String state = "";
	
	private List<XmlDeviceElement> devices = new LinkedList<XmlDeviceElement>();
	
	public void setFilepath(String filepath) throws IOException{
		// Stores the absolute path of the file that FileTools resolves, and passes on its
		// IOException.
		this.filepath = FileTools.getFile(filepath).getAbsolutePath();
	}
	
	public String getFilepath(){
		return filepath;
	}
	
	public void setDevices(List<XmlDeviceElement> devices){
		this.devices = devices;
	}
	
	public List<XmlDeviceElement> getDevices(){
		return this.devices;
	}
	
	public void addDevice(XmlDeviceElement device){
		devices.add(device);
	}
	
	public void addAllDevices(Collection<XmlDeviceElement> devices){
		this.devices.addAll(devices);
	}
	
	public void setState(String state){
		// instanceof is false for null, so a null state is stored as an empty string.
		if(state instanceof String)
			this.state = state;
		else 
			this.state = "";
	}
	
	public String getState(){
		return state;
	}
	
	public static XmlTypeElement parseNode(Node node, boolean loadDevices) throws IOException{
		if(node.getNodeType() == Node.ELEMENT_NODE){
			if(node.getNodeName().equals("type")){
				XmlTypeElement type = new XmlTypeElement();
				type.setFilepath(XMLTools.getParVal("filepath", node));
				type.setState(XMLTools.getParVal("state", node));
				if(loadDevices){
					// getElementsByTagName finds device elements at any depth below this node, not
					// only its direct children.
					NodeList nl = ((Element) node).getElementsByTagName("device");
					for(int i=0; i<nl.getLength(); i++){
						type.addDevice(XmlDeviceElement.parseNode(nl.item(i)));
					}
				}
				return type;
			}
		}
		// Any other node gives null, so callers must check the result.
		return null;
	}
}
