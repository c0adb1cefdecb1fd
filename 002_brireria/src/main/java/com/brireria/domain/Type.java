/*
 * Describes a device type loaded from a file: its id, file path, device count and a short name cut
 * from the path. Every constructor and setPath route the path through setTypeName, so the name
 * stays derived from the path; JSON exposes that name as text.
 */
package com.brireria.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.utils.ConfigLoader;

import java.io.Serializable;

@JsonIgnoreProperties
public class Type implements Serializable {

	private static final long serialVersionUID = 2679291515919618706L;
	
	private int id;
	private String path;
	private int deviceCount;
	private String typeName;
	
	/**
	 * Strips the simulator home's device folder from the path, with the base used as a regex. With
	 * a slash, backslashes become slashes, so home /opt/sim and /opt/sim/device/r.xml give r.xml.
	 * Without one, the home's backslashes are escaped, so C:\sim and C:\sim\device\r.xml give
	 * r.xml. With no home configured, everything up to the last "device/" or "device\" goes; when
	 * nothing matches, the path is returned as is.
	 */
	private String extractFileName(String path) {
		String pathBase = null;
		
		if(path == null) {
			return null;
		}
		
		pathBase = ConfigLoader.getInstance().getRemoteSimulatorHome();
		
		if(path.indexOf("/")!=-1){
			if(pathBase != null) {
				pathBase += "/device/";
			} else {
				pathBase = "^.*device/";
			}
			path = path.replaceAll("\\\\", "/");
			pathBase=pathBase.replaceAll("\\\\", "/");
			path = path.replaceFirst(pathBase,"");
		} else {
			if(pathBase != null) {
				pathBase = pathBase.replaceAll("\\\\", "\\\\\\\\");
				pathBase += "\\\\device\\\\";
			} else {
				pathBase = "^.*device\\\\";
			}
			path = path.replaceFirst(pathBase, "");
		}
		return path;		
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
		this.setTypeName(path);
	}

	public int getDeviceCount() {
		return this.deviceCount;
	}

	public void setDeviceCount(int deviceCount) {
		this.deviceCount = deviceCount;
	}

	@JsonProperty(value = "text")
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Takes a path, not a name; null keeps the current name.
	 */
	public void setTypeName(String path) {
		if (path != null) {
			this.typeName = extractFileName(path);
		}
	}

	public Type() {
	}

	public Type(int id, String path, int deviceCount) {
		super();
		this.id = id;
		this.path = path;
		this.deviceCount = deviceCount;
		this.setTypeName(path);
	}

	public Type(TypeDTO typeDTO) {
		this.id = typeDTO.getId();
		this.path = typeDTO.getPath();
		this.deviceCount = typeDTO.getDevices().size();
		this.setTypeName(path);
	}
	
	public Type(String path, int id) {
		super();
		this.path = path;
		this.id = id;
		this.setTypeName(path);

	}
}
