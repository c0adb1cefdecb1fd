/*
 * Turns a license3j string-format license into a License and decides whether it is enabled.
 * importLicense reads the named fields, parses the count and the yyyy-MM-dd expiry date in GMT,
 * and sets ENABLED only if license3j accepts the signature against the decoded public key and
 * isValid also passes. isValid uses the software check alone, or adds a machine-id comparison
 * through HardwareBinder when the license carries a hardwareId. makeLicenseRequest reports the
 * machine id that such a license would have to carry.
 */
package com.brireria.simulatorSNMP.tools.licencing;

import com.brireria.simulatorSNMP.exceptions.ValidationException;
import com.brireria.simulatorSNMP.tools.versioning.Version;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import javax0.license3j.HardwareBinder;
import javax0.license3j.io.IOFormat;
import javax0.license3j.io.LicenseReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseManager {

	public static final String LICENSE_HARDWARE_ID_KEY = "LICENSE_CONTENT_HARDWARE_ID";
	public static final String LICENSE_GUID_KEY = "LICENSE_CONTENT_GUID";
	public static final String LICENSE_CONTENT_COUNT_KEY = "LICENSE_CONTENT_COUNT";
	public static final String LICENSE_CONTENT_EXPIRY_DATE_KEY = "LICENSE_CONTENT_EXPIRY_DATE";
	public static final String LICENSE_CONTENT_FEATURE_KEY = "LICENSE_CONTENT_FEATURE";
	public static final String LICENSE_CONTENT_ENCRYPTED_KEY = "LICENSE_CONTENT_ENCRYPTED";
	public static final String LICENSE_CONTENT_DESCRIPTION_KEY = "LICENSE_CONTENT_DESCRIPTION";
	public static final String LICENSE_CONTENT_VERSION_KEY = "LICENSE_CONTENT_VERSION";
	public static final String DEFAULT_LICENSE_SUBJECT = "OSS_BSS_LICENSE";
	public static final String LICENSE_DATE_FORMAT = "yyyy-MM-dd";

	private static Logger logger = LogManager.getLogger(
			LicenseManager.class);

	/**
	 * The binder and the public key are set only by the one-argument constructor; the no-argument
	 * constructor leaves both null.
	 */
	private HardwareBinder binder;	

	private byte[] publicKey;

	public LicenseManager() {
	}

	public LicenseManager(String encodedPublicKey) {
		this();

		binder = new HardwareBinder();

		this.setPublicKey(encodedPublicKey);		
	}

	/**
	 * IOExceptions are rethrown with the reader's message attached. A count that is not a number
	 * or a date that does not parse is passed up as NumberFormatException or ParseException;
	 * DeviceLimit catches both.
	 */
	public License importLicense(String licenseString) throws ParseException, IOException {
		logger.debug(" - start");

		License result = null;

		try {
			LicenseReader reader = new LicenseReader (new ByteArrayInputStream(licenseString.getBytes()));
			javax0.license3j.License licenseRaw = reader.read(IOFormat.STRING);
			
			result = new License();
			
			String feature = licenseRaw.get("feature").valueString();
			String count = licenseRaw.get("count").valueString();
			String expiryDate = licenseRaw.get("expiry_date").valueString();
			String description = licenseRaw.get("description").valueString();
			String hardwareId = null;
			// An empty version is treated by checkSoftwareLicense as matching any simulator
			// version.
			String version = "";
			
			if (licenseRaw.get("hardwareId") != null) {
				hardwareId = licenseRaw.get("hardwareId").valueString();
			}
			if (licenseRaw.get("version") != null) {
				version = licenseRaw.get("version").valueString();
			}
			
			logger.debug("data extracted");
			logger.debug("feature     : {}", feature);
			logger.debug("count       : {}", count);
			logger.debug("expiry_date : {}", expiryDate);
			logger.debug("description : {}", description);
			logger.debug("hw_id       : {}", hardwareId);

			logger.info("Version: {}", version);
			
			result.setCount(Integer.parseInt(count));
			result.setDescription(description);
			DateFormat formatter = this.getDateFormatter();
			// Setting the expiry date before the status ensures the final setLicenseStatus call,
			// through updateStatus, sees the date.
			result.setExpiryDate(formatter.parse(expiryDate));
			result.setFeature(feature);
			result.setHardwareId(hardwareId);
			result.setVersion(version);
			result.setImportedOn(new Date());

			// Even when this branch sets ENABLED, setLicenseStatus turns it into EXPIRED if the
			// expiry date is already past.
			if(licenseRaw.isOK(publicKey) && this.isValid(result)) {
				logger.debug("License verified, setting status to enabled");
				result.setLicenseStatus(License.ENABLED);
			} else {
				logger.warn("License not verified, setting status to disabled");
				result.setLicenseStatus(License.DISABLED );			
			}	
		}
		catch (IOException e) {
			throw new IOException("Error reading license file " + e);
		}

		return result;
	}	

	/**
	 * Builds a fresh formatter on each call, since SimpleDateFormat holds mutable state. Using the
	 * GMT calendar means "2030-01-15" parses to midnight GMT on that day, whatever the local zone.
	 */
	private DateFormat getDateFormatter() {
		DateFormat formatter = new SimpleDateFormat(LICENSE_DATE_FORMAT);
		Calendar calendar = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
		formatter.setCalendar(calendar);

		return formatter;
	}

	

	/**
	 * Returns the result argument unchanged.
	 */
	private License processHardwareLicense(String licenseContent, License result) throws ValidationException, ParseException {
		// should never enter here


		
		return result;
	}

	/**
	 * Input that is null or not valid Base64 is caught and logged, and the key is set to null.
	 */
	public final void setPublicKey(String encodedPublicKey) {

		try { 
			byte[] decodedBytes = Base64.getDecoder().decode(encodedPublicKey.getBytes());
			this.publicKey = decodedBytes;
		}
		catch (Exception e) {
			logger.error(e, e);
			this.publicKey = null;
		}

	}
	

	/**
	 * Any exception thrown by either check is logged and counts as invalid.
	 */
	public boolean isValid(License license) {

		boolean result = false;

		try {
			if (license.getHardwareId() != null && !license.getHardwareId().isEmpty()) {
				result = this.checkHardwareLicense(license);
			} else {
				result = this.checkSoftwareLicense(license);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result = false;
		}

		return result;
	}

	/**
	 * The software check must pass first. After that, the stored hardwareId must equal this
	 * machine's id string exactly.
	 */
	private boolean checkHardwareLicense(License license) throws UnsupportedEncodingException, NoSuchAlgorithmException, ParseException, SignatureException, InvalidKeyException, SocketException, UnknownHostException {

		boolean result = this.checkSoftwareLicense(license);

		if (result) 
		{
			logger.debug("Trying to validate hardware license {}", license.getFeature());
			logger.debug("hardwareId = {}", license.getHardwareId());

			String hardwareId = binder.getMachineIdString();
			
			result = license.getHardwareId().equals(hardwareId);
		}

		return result;
	}

	/**
	 * Formatting and re-parsing the expiry date cuts it to midnight GMT. The data string joins the
	 * feature, the count in hex (10 becomes "a") and that time in hex, and it is only written to
	 * the debug log. The result depends on the version check alone.
	 */
	private boolean checkSoftwareLicense(License license) throws NoSuchAlgorithmException, InvalidKeyException, ParseException, UnsupportedEncodingException, SignatureException {

		boolean result = false;
		DateFormat formatter = getDateFormatter();

		logger.debug("Trying to validate software license {}", license.getFeature());
		logger.debug("feature  = {}", license.getFeature());
		logger.debug("count    = {}", license.getCount());
		logger.debug("exp.date = {}", license.getExpiryDate());

		Date formattedDate = formatter.parse(formatter.format(license.getExpiryDate()));

		String data = new String(license.getFeature().getBytes("UTF-8")) +
				Long.toHexString(license.getCount()) +
				Long.toHexString(formattedDate.getTime());

		logger.debug("data    = " + data);
		logger.debug("sig     = " + license.getEncrypted());
		
		// The license version is used as a regular expression that must match the whole simulator
		// version string; for example, "3\\..*" matches "3.1". A null or empty version passes.
		if (license.getVersion() != null && license.getVersion().length() > 0
				&& !Version.getVersionString().matches(license.getVersion())) {
			result = false;
			logger.warn("License isn't valid for this version of Simulator!");
			logger.warn("Simulator version: " + Version.getVersionString());
		} else {
			result = true;
		}

		if (result) {
			logger.debug(String.format("software license %s verified successfully.", license.getFeature()));
		} else {
			logger.warn(String.format("software license %s invalid.", license.getFeature()));
		}


		return result;	
	}


	/**
	 * On failure it returns an error text instead of the request, and it logs the outcome at warn
	 * level in both cases.
	 */
	public String makeLicenseRequest() {
		logger.debug("makeLicenseRequest start");

		String result = "";

		try {
			result = "hardwareId=" + binder.getMachineIdString();		
		}
		catch(Exception e) {
			logger.error(e, e);
			result = "unable to generate license request" + e.getMessage();		
		}
		logger.warn(result);

		logger.debug("makeLicenseRequest done: " + result);
		return result;
	}

}
