package com.brireria.commons.license;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Generates the licence text for an OssBssLicense from the licence template
 * (license-generator.properties in the working directory, the same file the generator's -p takes).
 * A hardware licence is signed for the incoming request; a software licence gets a request made
 * here with the template's subject and "-" as its hardware addresses.
 */
public final class LicenseGeneratorOssWrapper {

	public static final String TEMPLATE_FILE = "license-generator.properties";

	private LicenseGeneratorOssWrapper() {
	}

	public static String generateLicense(OssBssLicense license) throws Exception {
		Properties template = new Properties();
		try (InputStream in = new FileInputStream(TEMPLATE_FILE)) {
			template.load(in);
		}
		String cipher = template.getProperty(LicenseUtils.PROPERTY_SEC_CIPHER);
		LicenseRequest request;
		String hardwareId = license.hardwareId;
		if (OssBssLicense.LICENSE_TYPE_HARDWARE.equals(license.type)) {
			request = new LicenseRequest(cipher, license.incomingLicenseRequest);
			if (hardwareId == null) {
				hardwareId = request.getProperties().getProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES);
			}
		} else {
			Properties requestProperties = new Properties();
			requestProperties.setProperty(LicenseUtils.PROPERTY_SEC_SUBJECT,
					template.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT));
			requestProperties.setProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES, "-");
			request = new LicenseRequest(cipher, requestProperties);
		}
		template.setProperty("LICENSE_CONTENT_FEATURE", license.feature);
		template.setProperty("LICENSE_CONTENT_COUNT", String.valueOf(license.count));
		template.setProperty("LICENSE_CONTENT_GUID", license.guid);
		template.setProperty("LICENSE_CONTENT_HARDWARE_ID", hardwareId == null ? "-" : hardwareId);
		template.setProperty("LICENSE_CONTENT_EXPIRY_DATE", OssBssLicense.getDateFormat().format(license.expiryDate));
		template.setProperty("LICENSE_CONTENT_DESCRIPTION", license.description);
		LicenseGenerator generator = new LicenseGenerator(request, template, true);
		return generator.makeLicenseForOss();
	}
}
