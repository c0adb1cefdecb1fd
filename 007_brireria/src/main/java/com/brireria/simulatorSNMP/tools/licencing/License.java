/*
 * Holds the fields of one imported license and its status, which is one of ENABLED, DISABLED or
 * EXPIRED. The status starts as ENABLED. Both setExpiryDate and setLicenseStatus run updateStatus,
 * so a past expiry date turns any status set afterwards into EXPIRED.
 */
package com.brireria.simulatorSNMP.tools.licencing;

import java.util.Date;

public class License {

	/**
	 * These are the status codes that DeviceLimit switches on.
	 */
	public static final int ENABLED = 1;
	public static final int DISABLED = 0;
	public static final int EXPIRED = -1;

	private Long id;

	private String feature;
	
	private int count;
	
	private Date expiryDate;
	
	private String description;
	
	private String encrypted;
	
	private int licenseStatus = ENABLED;
	
	private Date importedOn;	
	
	private String guid;
	
	private String hardwareId;
	
	private String version;
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getFeature() {
		return feature;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
		this.updateStatus();
	}
	
	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

	public String getEncrypted() {
		return encrypted;
	}
	
	@Override
	public String toString() {
		// Calls expiryDate.toString, so the expiry date must be set first.
		return "License:" + feature + ";" + expiryDate.toString();
	}
	
	public void setLicenseStatus(int licenseStatus) {
		this.licenseStatus = licenseStatus;
		this.updateStatus();
	}
	
	public int getLicenseStatus() {
		return licenseStatus;
	}
	
	public void setImportedOn(Date importedOn) {
		this.importedOn = importedOn;
	}
	
	public Date getImportedOn() {
		return importedOn;
	}
	
	/**
	 * Can only move the status to EXPIRED, never back. A null or future date leaves the current
	 * status unchanged.
	 */
	public void updateStatus() {
		if (expiryDate != null && expiryDate.before(new Date())) {
			licenseStatus = EXPIRED;
		}
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public void setHardwareId(String hardwareId) {
		this.hardwareId = hardwareId;
	}

	public String getHardwareId() {
		return hardwareId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	

}
