/*
 * Builds signed license text from a license request plus a server-side template of properties, and
 * also works as a command-line tool for inspecting those inputs and creating keystores. main
 * checks the six arguments, loads the template file and the request file, then hands a short
 * command to one instance method. License creation runs generate, then generateLicenseContent: it
 * validates the request properties, lays them over the template, checks the result, and packs
 * holder, issuer and LIMIT_ entries into a LicenseContent that the LicenseManager signs using
 * parameters read from the template. The keystore commands build X.500 names from template keys
 * and write keystores under the template's keystore directory.
 */
package com.brireria.commons.license;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;
import de.schlichtherle.util.ObfuscatedString;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

/**
 * Generator of license files
 */
public class LicenseGenerator {

	/**
	 * Server-side template. It supplies the signing parameters and the keystore settings, and
	 * every one of its keys must have a non-blank value once request values are merged over it.
	 */
	private Properties properties;
	/**
	 * Source of the holder-specific properties and of the encrypted request text; shared by every
	 * generate and show method.
	 */
	private LicenseRequest request;
	/**
	 * Built once in the constructor. getLicenseParam copies the template values into strings at
	 * that moment, so later edits to the Properties object do not change how licenses are signed.
	 */
	private LicenseManager manager;
	/**
	 * When true, extractLimits keeps LICENSE_CONTENT_ keys as well as LIMIT_ keys. This changes
	 * what goes into the license, what showLicenseProperties prints, and what the request may
	 * contain. main sets it to true only for the go command.
	 */
	private boolean embedLicenseContent;
	
	//command enum for cmd args
    @SuppressWarnings("javadoc")
	private static enum Command {
		/**
		 * Constant names are matched exactly by Command.valueOf, so the command argument is
		 * case-sensitive: "g" works and "G" is rejected.
		 */
		g,go,lp,r,rp,tp,gs,gkp,gtk
	}
	
	/**
	 * Constructor
	 * Function creates instance of class which can generate signed license from passed request
	 *
	 * @param request LicenseReqest object
	 * @param properties Properties object with all data about license
	 */
	public LicenseGenerator(LicenseRequest request, Properties properties) {
		// embedLicenseContent keeps its default of false here.
		this.request = request;
		this.properties = properties;
		// Missing template keys reach the license parameters as null values; nothing here checks
		// them.
		manager = new LicenseManager(getLicenseParam(properties));
	}
	
	/**
	 * Constructor
	 * Function creates instance of class which can generate signed license from passed request
	 *
	 * @param request LicenseReqest object
	 * @param properties Properties object with all data about license
	 * @param embedLicenseContent if license content should be embedded into license
	 */
	public LicenseGenerator(LicenseRequest request, Properties properties, boolean embedLicenseContent) {
		this.request = request;
		this.properties = properties;
		manager = new LicenseManager(getLicenseParam(properties));
		// Assigned after the manager is built; only extractLimits reads the flag, so its order
		// relative to the manager does not matter.
		this.embedLicenseContent = embedLicenseContent;
	}
	
	/**
	 * Generate license
	 * Function generates license from request and properties given during initialisation.
	 * 
	 * @return String contains license
	 */
	public String generate() {
		// Both assertions run only when the JVM is started with assertions enabled; otherwise a
		// null field fails later inside the try block.
		assert (request!=null);
		assert (properties!=null);
		String result = null;
		try {
			// Throws SecurityException if validation or content building fails; the catch below
			// reports it, and the method then returns null.
			LicenseContent licenseContent = generateLicenseContent();
			// The manager turns the content into license key bytes using the LicenseParam fixed at
			// construction.
			byte [] license = manager.create(licenseContent);
			// From this point result is non-null. If formatting below throws, the method returns
			// this plain Base64 text without the header and footer lines.
			result = LicenseUtils.storeAsBase64(license);
			String decorated = "--------------LICENSE----------------\n";
			decorated += LicenseUtils.formatLicenseText(result, true);
			decorated += "-----------END OF LICENSE------------";
			result = decorated;
		} catch (Throwable t) {
			System.err.println(LicenseUtils.EX_GENERATING);
			t.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Display license.
	 * Function displays license in stdout
	 */
	public void showLicense() {
		assert (request!=null);
		assert (properties!=null);
		// println of a null String prints the word null, so a failed generation shows "null" on
		// stdout.
		System.out.println(generate());
	}
	
	/**
	 * Build license for billing system
	 * 
	 * @return String contains license in form acceptable by OSS/BSS
	 */
	
	public String makeLicenseForOss() {
		assert (request!=null);
		assert (properties!=null);
		// generate merges and validates the request on its own, so request properties are read
		// twice by this method.
		String licenseContent = generate();
		// Request values override template values on shared keys.
		Properties merged = getMergedProperties();
		StringBuilder sb = new StringBuilder();
		// String concatenation turns a missing key into the text null, for example "count=null".
		sb.append("feature="+merged.getProperty("LICENSE_CONTENT_FEATURE"));
		sb.append("\ncount="+merged.getProperty("LICENSE_CONTENT_COUNT"));
		sb.append("\nguid="+merged.getProperty("LICENSE_CONTENT_GUID"));
		sb.append("\nhardwareID="+merged.getProperty("LICENSE_CONTENT_HARDWARE_ID"));
		sb.append("\nexpiry_date="+merged.getProperty("LICENSE_CONTENT_EXPIRY_DATE"));
		sb.append("\ndescription="+merged.getProperty("LICENSE_CONTENT_DESCRIPTION"));
		// Each newline becomes a backslash followed by a newline. In properties syntax this is a
		// line continuation, so the multi-line license stays one license_content value.
		sb.append("\nlicense_content="+licenseContent.replace("\n", "\\\n"));
		return sb.toString();
	}
	
	/** Display information regarding license.
	 * Function displays information stored in license in stdout
	 */
	public void showLicenseProperties() {
		assert (request!=null);
		assert (properties!=null);
		// The result holds only holder, issuer, hardware addresses and the entries that
		// extractLimits keeps; other merged keys are left out.
		Properties output = new Properties();
		Properties merged = getMergedProperties();
		// Properties.setProperty rejects a null value, so a missing holder, issuer or
		// hardware-address key ends this method with a NullPointerException.
		output.setProperty(LicenseUtils.PROPERTY_HOLDER, merged.getProperty(LicenseUtils.PROPERTY_HOLDER));
		output.setProperty(LicenseUtils.PROPERTY_ISSUER, merged.getProperty(LicenseUtils.PROPERTY_ISSUER));
		output.setProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES, merged.getProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES));
		// Which keys come through depends on embedLicenseContent; main runs lp with the flag
		// false, so only LIMIT_ keys appear then.
		output.putAll(extractLimits(merged));
		// Properties.store writes the header and a timestamp as comment lines before the entries.
		showProperties(output,"LicenseProperties");
	}
	
	/** Display template information.
	 * Function displays information which will be stored in license from sever properties in stdout
	 */
	public void showTemplateProperties() {
		assert (properties!=null);
		// Prints the template exactly as loaded, before any request values are merged in.
		showProperties(properties,"Template properties");
	}
	
	/** Display request content.
	 * Function displays encrypted data regarding license contained in request in stdout
	 */
	public void showRequest() {
		assert (request!=null);
		try {
		// Any failure while reading the request gives only a short stderr message with no stack
		// trace.
		System.out.println(request.getEncrypted());
		} catch (Throwable t) {
			System.err.println("Problem in processing request");
		}
	}
	
	/** Display request content.
	 * Function displays data regarding license contained in request in stdout
	 */
	public void showRequestProperties() {
		assert (request!=null);
		try {
			// Prints the request's own properties without the template merged in.
			showProperties(request.getProperties(), "Request properties");
		} catch (Throwable t) {
			System.err.println("Problem in processing request");
		}
	}
	
	/**
	 * The parameter hides the field, so this writes whatever set it is given. Only an IOException
	 * from writing is caught.
	 */
	private void showProperties(Properties properties, String header) {
		try {
			properties.store(System.out, header);
		} catch (IOException e) {
			System.err.println("Problem in showing properties");
		}
	}
	
	/** Create code with variables needed to verify license.
	 * Obfuscates settings of template file to be inserted in client application
	 */
	public void generateClientSecurityCode() {
		assert (properties!=null);
		StringBuffer sb = new StringBuffer();
		sb.append("String a = ").append(ObfuscatedString.obfuscate(properties.getProperty(LicenseUtils.PROPERTY_SEC_CIPHER))).append(";\n");
		sb.append("String b = ").append(ObfuscatedString.obfuscate(properties.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_ALIAS))).append(";\n");
		// The client gets the public keystore's password, not the signing keystore's password.
		sb.append("String c = ").append(ObfuscatedString.obfuscate(properties.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_PASS))).append(";\n");		
		sb.append("String d = ").append(ObfuscatedString.obfuscate(properties.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE))).append(";\n");		
		sb.append("String e = ").append(ObfuscatedString.obfuscate(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT))).append(";\n");
		// The arguments follow the order used by getLicenseParam (cipher, alias, key password,
		// keystore password, keystore, subject, class). The client version puts the public alias
		// and public keystore in place of the signing ones and passes null for the key password.
		// <CLAZZ> is printed literally for the user to replace.
		sb.append("LicenseParam lp = new LicenseParamImpl(a,b,null,c,d,e,<CLAZZ>);\n");
		System.out.println(sb);
	}
	
	/**
	 * Builds a distinguished name by joining label, EQUAL and value for CN, OU, O, L, ST and C in
	 * that order. No separator is added here, so any comma between parts must come from the label
	 * constants. A missing key appends the text null, and X500Principal throws
	 * IllegalArgumentException on a name it cannot parse.
	 */
	private X500Principal getSubject() {
		assert (properties!=null);
		StringBuffer content = new StringBuffer();
		content.append(LicenseUtils.X500_CN).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT_CN));
		content.append(LicenseUtils.X500_OU).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT_OU));
		content.append(LicenseUtils.X500_O).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT_O));
		content.append(LicenseUtils.X500_L).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT_L));
		content.append(LicenseUtils.X500_ST).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT_ST));
		content.append(LicenseUtils.X500_C).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT_C));
		return new X500Principal(content.toString());
	}
	
	/**
	 * Same construction as getSubject, reading the issuer keys of the commercial keystore.
	 */
	private X500Principal getIssuer() {
		assert (properties!=null);
		StringBuffer content = new StringBuffer();
		content.append(LicenseUtils.X500_CN).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_ISSUER_CN));
		content.append(LicenseUtils.X500_OU).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_ISSUER_OU));
		content.append(LicenseUtils.X500_O).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_ISSUER_O));
		content.append(LicenseUtils.X500_L).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_ISSUER_L));
		content.append(LicenseUtils.X500_ST).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_ISSUER_ST));
		content.append(LicenseUtils.X500_C).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_ISSUER_C));
		return new X500Principal(content.toString());
	}
	
	/**
	 * Same construction as getSubject, reading the trial subject keys.
	 */
	private X500Principal getTrialSubject() {
		assert (properties!=null);
		StringBuffer content = new StringBuffer();
		content.append(LicenseUtils.X500_CN).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_CN));
		content.append(LicenseUtils.X500_OU).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_OU));
		content.append(LicenseUtils.X500_O).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_O));
		content.append(LicenseUtils.X500_L).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_L));
		content.append(LicenseUtils.X500_ST).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_ST));
		content.append(LicenseUtils.X500_C).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_C));
		return new X500Principal(content.toString());
	}
	
	/**
	 * Same construction as getSubject, reading the trial issuer keys.
	 */
	private X500Principal getTrialIssuer() {
		assert (properties!=null);
		StringBuffer content = new StringBuffer();
		content.append(LicenseUtils.X500_CN).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_CN));
		content.append(LicenseUtils.X500_OU).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_OU));
		content.append(LicenseUtils.X500_O).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_O));
		content.append(LicenseUtils.X500_L).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_L));
		content.append(LicenseUtils.X500_ST).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_ST));
		content.append(LicenseUtils.X500_C).append(LicenseUtils.EQUAL).append(properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_C));
		return new X500Principal(content.toString());
	}
	
	/** Generates trial key store containing simulated signing information.
	 * Generates keystore file to be used as trial license keystore.
	 */
	public void generateTrialKeyStore() {
		// Writes one keystore holding the trial signing entry. Its file is the keystore directory
		// joined with the trial keystore name.
		assert (properties!=null);
		try {
			X500Principal subject = getTrialSubject();
			X500Principal issuer  = getTrialIssuer();
			Calendar notBefore = Calendar.getInstance();
		    // The clone is taken before notBefore moves, so notAfter is counted from the current
		    // time.
		    Calendar notAfter = (Calendar) notBefore.clone();
		    // Starting one day in the past makes the certificate already valid on a machine whose
		    // clock runs behind. With the ten years added below, the validity span is ten years
		    // and one day.
		    notBefore.add(Calendar.DATE, -1);
		    notAfter.add(Calendar.YEAR, 10);

		    KeyStore secretKeyStore = LicenseUtils.createSecretKeystore(
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_KEYSTORE_ALIAS), 
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_KEY_PASS),
		    		subject, 
		    		issuer, 
		    		notBefore.getTime(), 
		    		notAfter.getTime(), 
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_ALGORITHM),
		    		Integer.parseInt(properties.getProperty(LicenseUtils.PROPERTY_SEC_KEY_LENGTH)),
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_TYPE)
		    		);

		    // Directory and file name are joined with no separator, so the directory must end with
		    // one: "keys/" plus "trial.ks" gives keys/trial.ks, but "keys" gives keystrial.ks.
		    File secretKestoreFile = new File(
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_DIR) +
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_KEYSTORE));
		    // FileOutputStream replaces any existing file of that name.
		    FileOutputStream secretStream = new FileOutputStream(secretKestoreFile);
		    // The file is locked with the trial keystore password, which is a different key from
		    // the trial key password used for the entry inside it.
		    secretKeyStore.store(secretStream, properties.getProperty(LicenseUtils.PROPERTY_SEC_TRIAL_KEYSTORE_PASS).toCharArray());
		    secretStream.flush();
		    secretStream.close();
		} catch (Throwable t) {
			System.err.println("Error during generating trial keystore:");
			t.printStackTrace();
		}		
	}
	
	/** Generates keystore containing signing information and public keystore used to verify license.
	 * Generates two keystore files, the public one to be used in client product to verify license and its integrity. 
	 */
	public void generateKeyStorePair() {
		// Creates the signing keystore, exports its public part under a second alias, and writes
		// both to the keystore directory.
		assert (properties!=null);
		try {
			X500Principal subject = getSubject();
			X500Principal issuer  = getIssuer();
			Calendar notBefore = Calendar.getInstance();
		    Calendar notAfter = (Calendar) notBefore.clone();
		    notBefore.add(Calendar.DATE, -1);
		    notAfter.add(Calendar.YEAR, 10);

		    // The private entry is stored under the signing alias and protected by the key
		    // password; the same alias is used below to find it for export.
		    KeyStore secretKeyStore = LicenseUtils.createSecretKeystore(
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_ALIAS), 
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEY_PASS),
		    		subject, 
		    		issuer, 
		    		notBefore.getTime(), 
		    		notAfter.getTime(), 
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_ALGORITHM),
		    		Integer.parseInt(properties.getProperty(LicenseUtils.PROPERTY_SEC_KEY_LENGTH)),
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_TYPE)
		    		);
		    
		    // The exported keystore carries the public side of the entry under the public alias,
		    // and uses the same keystore type as the signing store.
		    KeyStore publicKeyStore = LicenseUtils.exportPublicKeystore(
		    		secretKeyStore, 
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_ALIAS),
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_ALIAS),
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_TYPE)
		    		);

		    // The signing keystore is written first, so if the public one fails below, the signing
		    // file already exists on disk.
		    File secretKestoreFile = new File(
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_DIR) +
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE));
		    FileOutputStream secretStream = new FileOutputStream(secretKestoreFile);
		    secretKeyStore.store(secretStream, properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_PASS).toCharArray());
		    secretStream.flush();
		    secretStream.close();
		    
		    File publicKestoreFile = new File(
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_DIR) + 
		    		properties.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE));
		    FileOutputStream publicStream = new FileOutputStream(publicKestoreFile);
		    // The public file has its own password, which is the one generateClientSecurityCode
		    // prints for the client.
		    publicKeyStore.store(publicStream, properties.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_PASS).toCharArray());
		    publicStream.flush();
		    publicStream.close();
		} catch (Throwable t) {
			System.err.println("Error during generating keystore pair:");
			t.printStackTrace();
		}		
	}
	
	/**
	 * The parameter hides the field; the constructor passes the template. The keystore name is
	 * used without the keystore directory prefix that the keystore-writing methods add.
	 */
	private LicenseParam getLicenseParam(Properties properties) {
			// Setup license parameters
		final String cipherPassword = properties.getProperty(LicenseUtils.PROPERTY_SEC_CIPHER);
		final String keystoreAlias = properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_ALIAS);
		final String keyPassword = properties.getProperty(LicenseUtils.PROPERTY_SEC_KEY_PASS);
		final String keyStorePassword = properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE_PASS);
		final String keyStore = properties.getProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE);
		final String subject = properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT);
		final Class clazz = LicenseGenerator.class;
		return new LicenseParamImpl(cipherPassword, keystoreAlias, keyPassword, keyStorePassword, 
				keyStore, subject, clazz);
	}

	/**
	 * Copies the template first and the request second, so putAll lets the request win on shared
	 * keys. For example, template HOLDER=a with request HOLDER=b gives b.
	 */
	private Properties getMergedProperties() {
		Properties result = new Properties();
		result.putAll(properties);
		try {
			result.putAll(request.getProperties());
		} catch (Throwable e) {
			System.err.println("Error fetching properties from request");
		}
		return result;
	}
	
	/**
	 * Checks in order: the request subject is present and non-blank, it equals the server subject
	 * exactly, and the request carries no limit keys. The first failed check throws.
	 */
	private void validateRequestProperties(Properties requestProperties) throws SecurityException {
		if (requestProperties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT) == null || 
				requestProperties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT).trim().equals("")) {
			throw new SecurityException("Subject has to be set in the request");
		}
		String subjectAtServer = properties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT);
		// The comparison is exact and case-sensitive, and equals(null) is false, so a template
		// with no subject rejects every request.
		if (!requestProperties.getProperty(LicenseUtils.PROPERTY_SEC_SUBJECT).equals(subjectAtServer)) {
			throw new SecurityException("Subject set on server properties file does not match the one sent in request");
		}
		// extractLimits honours embedLicenseContent, so when the flag is true a request with
		// LICENSE_CONTENT_ keys is rejected as well. In go mode those values must therefore come
		// from the template.
		Properties limitProperties = extractLimits(requestProperties);
		if (limitProperties.size() > 0) {
			throw new SecurityException("Limit properties cannot be set in the request");
		}
	}
	
	/**
	 * Only template keys are required; keys that exist only in the request are never checked. A
	 * template key left blank passes only if the request fills it: template HOLDER= with request
	 * HOLDER=x passes.
	 */
	private void validateMergedProperties(Properties mergedProperties) throws SecurityException {
		Iterator<String> iter = properties.stringPropertyNames().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (mergedProperties.getProperty(key) == null || mergedProperties.getProperty(key).trim().equals("")) {
				throw new SecurityException("Not all needed license properties are populated: " + key);
			}
		}
	}
	
	/**
	 * The parameter hides the field, so callers choose which set is filtered. Matching is
	 * case-sensitive on the key prefix: LIMIT_USERS is kept, MY_LIMIT_USERS is not.
	 */
	private Properties extractLimits(Properties properties) {
		Properties result = new Properties();
		Iterator<String> iter = properties.stringPropertyNames().iterator();
		while(iter.hasNext()) {
			String key = iter.next();
			if (key.matches("^LIMIT_.*")) {
				result.setProperty(key, properties.getProperty(key));
			} else if (embedLicenseContent && key.matches("^LICENSE_CONTENT_.*")) {
				result.setProperty(key, properties.getProperty(key));
			}
		}
		return result;
	}
	
	/**
	 * Builds the unsigned license body. It is called only from generate, which signs the returned
	 * content.
	 */
	private LicenseContent generateLicenseContent() throws SecurityException {
		// With assertions on, the template must not fix hardware addresses, so that value has to
		// come from the request. Since validateMergedProperties requires every template key, a
		// blank template entry for it must be filled by the request.
		assert (properties.getProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES)==null 
				|| properties.getProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES).trim().equals(""));
		assert (request!=null);
		
		LicenseContent result = new LicenseContent();
		
		try {
			// The request is checked on its own before merging, so limit keys cannot slip in by
			// overriding template values.
			validateRequestProperties(request.getProperties());
			Properties merged = getMergedProperties();
			validateMergedProperties(merged);
				
			// The holder value is appended without escaping, so characters that are special in
			// X.500 names change how the name parses or make it fail.
			X500Principal holder = new X500Principal("CN="+merged.getProperty(LicenseUtils.PROPERTY_HOLDER));
			result.setHolder(holder);
			X500Principal issuer  = new X500Principal("CN="+merged.getProperty(LicenseUtils.PROPERTY_ISSUER));
			result.setIssuer(issuer);
			// Every license is issued for exactly one consumer of type User.
			result.setConsumerAmount(1);
			result.setConsumerType("User");
			result.setIssued(new Date());
			// Marks the content as commercial with the LicenseUtils constant.
			result.setInfo(LicenseUtils.COMMERCIAL_LICENSE);
			Properties extraProperties = extractLimits(merged);
			// Added after extraction, so the hardware addresses are in the extra data even when
			// there are no limit keys. A null value makes setProperty throw, and that turns into
			// the SecurityException below.
			extraProperties.setProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES, 
					merged.getProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES));
			result.setExtra(extraProperties);
			return result;
		} catch (Throwable t) {
			throw new SecurityException("Generating license content failed");
		}
	}
	
	/**
	 * Printed to stderr, and only before the program exits on bad input.
	 */
	private static void showCommandLineHelp() {
		System.err.println("Bad parameters!\nCorrect are: <program> -p <properties_file> -r <request_file> -c <command>");
		System.err.println("Commands: g  (generate license)");
		System.err.println("Commands: go (generate license for oss/bss)");
		System.err.println("          lp (show license properties)");
		System.err.println("          r  (show request)");
		System.err.println("          rp (show request properties)");
		System.err.println("          tp (show template properties)");
		System.err.println("          gkp (generate keystore pair for commercial license)");
		System.err.println("          gtk (generate trial keystore)");
		System.err.println("          gks (generate keystore for signing)");
		System.err.println("          gsp (generate signing parameters)");
		System.err.println("          gst (generate security token");
		System.err.println("          gs (generate code with security statics for LicenseParam)");
	}
	
	/**
	 * Arguments must be exactly -p file -r file -c command in that fixed order. Any other shape
	 * prints help and exits with status 0, the same status as success.
	 */
	private static void validateCommandLine(String[] args) {
		if (args.length!=6) {
			showCommandLineHelp();
			System.exit(0);
		}
		if (!args[0].equals("-p")) {
			showCommandLineHelp();
			System.exit(0);
		}
		if (!args[2].equals("-r")) {
			showCommandLineHelp();
			System.exit(0);
		}
		if (!args[4].equals("-c")) {
			showCommandLineHelp();
			System.exit(0);
		}		
	}
	
	/**
	 * Command.valueOf throws IllegalArgumentException for an unknown name, which ends in help and
	 * exit. The null return is never reached because System.exit does not return.
	 */
	private static Command validateCommand(String command) {
		Command result = null;
		try {
			result = Command.valueOf(command);
		} catch (Throwable t) {
			showCommandLineHelp();
			System.exit(0);
		}
		return result;
	}
	
	/**
	 * Properties.load with an InputStream reads the file as ISO-8859-1. Any read or parse failure
	 * exits with status 0.
	 */
	private static Properties validateProperties(String propertiesFile) {
		Properties result = new Properties();
		try {
			result.load(new FileInputStream(propertiesFile));
		} catch (Throwable t) {
			System.err.println("Problem in reading properties file");
			System.exit(0);
		}
		return result;		
	}
	
	/**
	 * Reads the request file line by line and adds a newline after each line, so the text always
	 * ends with a newline and CRLF line endings become LF. The file is required even for commands
	 * that never use the request.
	 */
	private static String validateRequest(String requestFile) {
		StringBuffer result = new StringBuffer();
		try {
			FileInputStream fstream = new FileInputStream(requestFile);		
			DataInputStream in = new DataInputStream(fstream);
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null)   {
				result.append(strLine).append("\n");
			}
			in.close();		
		} catch (Throwable t) {
			System.err.println("Problem in reading request file");
			System.exit(0);
		}
		return result.toString();
	}
	
	/**
	 * Prints a Java constant declaration for each LicenseUtils constant, with the encoded form of
	 * its current value as the initializer. main does not call it; only outside callers do.
	 */
	public static void obfuscateLicenseUtilsStatics() {
		System.out.println("public static final String PROPERTY_SEC_CIPHER = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_CIPHER));
		System.out.println("public static final String PROPERTY_SEC_KEYSTORE_ALIAS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEYSTORE_ALIAS));
		System.out.println("public static final String PROPERTY_SEC_KEY_PASS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEY_PASS));
		System.out.println("public static final String PROPERTY_SEC_KEYSTORE_PASS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEYSTORE_PASS));
		System.out.println("public static final String PROPERTY_SEC_KEYSTORE = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEYSTORE));
		System.out.println("public static final String PROPERTY_SEC_SUBJECT = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT));
		System.out.println("public static final String PROPERTY_SEC_HARDWARE_ADDRESSES = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES));
		System.out.println("public static final String PROPERTY_SEC_PUBLIC_KEYSTORE_ALIAS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_ALIAS));
		System.out.println("public static final String PROPERTY_SEC_PUBLIC_KEYSTORE_PASS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_PASS));				
		System.out.println("public static final String PROPERTY_SEC_PUBLIC_KEYSTORE = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE));
		System.out.println("public static final String PROPERTY_SEC_ALGORITHM = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ALGORITHM));
		System.out.println("public static final String PROPERTY_SEC_KEY_LENGTH = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEY_LENGTH));
		System.out.println("public static final String PROPERTY_SEC_KEYSTORE_TYPE = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEYSTORE_TYPE));
		System.out.println("public static final String PROPERTY_SEC_KEYSTORE_DIR = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_KEYSTORE_DIR));
		System.out.println("public static final String PROPERTY_SEC_ISSUER_CN = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ISSUER_CN));
		System.out.println("public static final String PROPERTY_SEC_ISSUER_OU = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ISSUER_OU));
		System.out.println("public static final String PROPERTY_SEC_ISSUER_O = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ISSUER_O));
		System.out.println("public static final String PROPERTY_SEC_ISSUER_L = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ISSUER_L));
		System.out.println("public static final String PROPERTY_SEC_ISSUER_ST = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ISSUER_ST));
		System.out.println("public static final String PROPERTY_SEC_ISSUER_C = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_ISSUER_C));
		System.out.println("public static final String PROPERTY_SEC_SUBJECT_CN = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT_CN));
		System.out.println("public static final String PROPERTY_SEC_SUBJECT_OU = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT_OU));
		System.out.println("public static final String PROPERTY_SEC_SUBJECT_O = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT_O));
		System.out.println("public static final String PROPERTY_SEC_SUBJECT_L = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT_L));
		System.out.println("public static final String PROPERTY_SEC_SUBJECT_ST = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT_ST));		
		System.out.println("public static final String PROPERTY_SEC_SUBJECT_C = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_SUBJECT_C));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_KEYSTORE_ALIAS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_KEYSTORE_ALIAS));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_KEYSTORE_PASS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_KEYSTORE_PASS));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_KEY_PASS = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_KEY_PASS));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_KEYSTORE = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_KEYSTORE));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_ISSUER_CN = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_CN));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_ISSUER_OU = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_OU));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_ISSUER_O = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_O));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_ISSUER_L = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_L));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_ISSUER_ST = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_ST));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_ISSUER_C = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_ISSUER_C));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_SUBJECT_CN = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_CN));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_SUBJECT_OU = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_OU));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_SUBJECT_O = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_O));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_SUBJECT_L = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_L));
		System.out.println("public static final String PROPERTY_SEC_TRIAL_SUBJECT_ST = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_ST));		
		System.out.println("public static final String PROPERTY_SEC_TRIAL_SUBJECT_C = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_SEC_TRIAL_SUBJECT_C));	
		System.out.println("public static final String X500_CN = "+ObfuscatedString.obfuscate(LicenseUtils.X500_CN));
		System.out.println("public static final String X500_OU = "+ObfuscatedString.obfuscate(LicenseUtils.X500_OU));
		System.out.println("public static final String X500_O = "+ObfuscatedString.obfuscate(LicenseUtils.X500_O));
		System.out.println("public static final String X500_L = "+ObfuscatedString.obfuscate(LicenseUtils.X500_L));
		System.out.println("public static final String X500_ST = "+ObfuscatedString.obfuscate(LicenseUtils.X500_ST));		
		System.out.println("public static final String X500_C = "+ObfuscatedString.obfuscate(LicenseUtils.X500_C));
		System.out.println("public static final String PROPERTY_HOLDER = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_HOLDER));
		System.out.println("public static final String PROPERTY_ISSUER = "+ObfuscatedString.obfuscate(LicenseUtils.PROPERTY_ISSUER));
		System.out.println("public static final String EQUAL = "+ObfuscatedString.obfuscate(LicenseUtils.EQUAL));
		System.out.println("public static final String TRIAL_LICENSE = "+ObfuscatedString.obfuscate(LicenseUtils.TRIAL_LICENSE));		
		System.out.println("public static final String COMMERCIAL_LICENSE = "+ObfuscatedString.obfuscate(LicenseUtils.COMMERCIAL_LICENSE));
		System.out.println("public static final String TRIAL_INSTALLED = "+ObfuscatedString.obfuscate(LicenseUtils.TRIAL_INSTALLED));
		System.out.println("public static final String TRIAL_HOLDER = "+ObfuscatedString.obfuscate(LicenseUtils.TRIAL_HOLDER));
		System.out.println("public static final String TRIAL_ISSUER = "+ObfuscatedString.obfuscate(LicenseUtils.TRIAL_ISSUER));
		System.out.println("public static final String EX_GENERATING = "+ObfuscatedString.obfuscate(LicenseUtils.EX_GENERATING));
		System.out.println("public static final String EX_HDWADDR_INVALID = "+ObfuscatedString.obfuscate(LicenseUtils.EX_HDWADDR_INVALID));
		System.out.println("public static final String EX_LICENSE_INVALID = "+ObfuscatedString.obfuscate(LicenseUtils.EX_LICENSE_INVALID));
		System.out.println("public static final String EX_INSTALL_FAILED = "+ObfuscatedString.obfuscate(LicenseUtils.EX_INSTALL_FAILED));	
	}

	/**
	 * @param args app arguments
	 */
	public static void main(String[] args) {		
		// Arguments are checked, the template loaded, the request read and the command parsed, in
		// that order. Any failure exits before the request or generator objects are built.
		validateCommandLine(args);
		Properties properties = validateProperties(args[1]);
		String requestText = validateRequest(args[3]);
		Command command = validateCommand(args[5]);
		// The request is built from the template's cipher value and the raw request text, so the
		// template also supplies the key for reading the request.
		LicenseRequest request = new LicenseRequest(properties.getProperty(LicenseUtils.PROPERTY_SEC_CIPHER),requestText);
		// The flag starts false. The g and go cases set it again before generating, which works
		// because extractLimits reads it at call time.
		LicenseGenerator generator = new LicenseGenerator(request,properties,false);
		switch (command) {
		case g:  generator.embedLicenseContent=false;generator.showLicense();break;
		// go embeds LICENSE_CONTENT_ keys in the license and prints the properties-style block
		// that makeLicenseForOss builds.
		case go: generator.embedLicenseContent=true;System.out.println(generator.makeLicenseForOss());break;
		case lp: generator.showLicenseProperties();break;
		case r: generator.showRequest();break;
		case rp: generator.showRequestProperties();break;
		case tp: generator.showTemplateProperties();break;
		case gs: generator.generateClientSecurityCode();break;
		case gkp: generator.generateKeyStorePair();break;
		case gtk: generator.generateTrialKeyStore();break;
		default: break;
		}
	}
	
}
