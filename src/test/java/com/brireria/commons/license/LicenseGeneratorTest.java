/*
 * Signs licences for request properties and checks them with the public keystore. createKeystores
 * runs once before any test: it loads the generator's template properties, points both keystores
 * under target and writes the key pair. The template and cipher are static state that every later
 * generate call and the verifier read, so the tests depend on that setup having run.
 */
package com.brireria.commons.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Creates the keystore pair with the shipped template, signs licences for requests and reads them
 * back with the public keystore.
 */
public class LicenseGeneratorTest {

	static Properties template = new Properties();
	static String cipher;

	@BeforeClass
	public static void createKeystores() throws Exception {
		try (InputStream in = new FileInputStream("007_brireria/license/license-generator.properties")) {
			template.load(in);
		}
		// written under security.keystore.dir (./) and read from the working directory
		template.setProperty(LicenseUtils.PROPERTY_SEC_KEYSTORE, "002_brireria/target/test-signing.p12");
		template.setProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE, "002_brireria/target/test-public.p12");
		cipher = template.getProperty(LicenseUtils.PROPERTY_SEC_CIPHER);
		// The request built here carries only the cipher, because only generateKeyStorePair is
		// called on this generator. The verifier in the first test then opens the public keystore
		// at the path set above.
		new LicenseGenerator(new LicenseRequest(cipher, ""), template).generateKeyStorePair();
	}

	static Properties request(String subject) {
		Properties result = new Properties();
		result.setProperty(LicenseUtils.PROPERTY_SEC_SUBJECT, subject);
		result.setProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES, "00:1A:2B:3C:4D:5E");
		return result;
	}

	/**
	 * Returns the licence text, or null when the generator refuses the request, which the second
	 * test relies on.
	 */
	static String generate(Properties request) throws Exception {
		return new LicenseGenerator(new LicenseRequest(cipher, request), template, false).generate();
	}

	@Test
	public void signedLicenceReadsBackWithPublicKeystore() throws Exception {
		String text = generate(request("ossbss"));
		// Removes the two banner lines and all whitespace, so only the Base64 body is left to
		// decode and verify.
		String body = text.replace("--------------LICENSE----------------", "")
				.replace("-----------END OF LICENSE------------", "").replaceAll("\\s", "");
		LicenseManager verifier = new LicenseManager(new LicenseParamImpl(cipher,
				template.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_ALIAS), null,
				template.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE_PASS),
				template.getProperty(LicenseUtils.PROPERTY_SEC_PUBLIC_KEYSTORE), "ossbss", LicenseGenerator.class));
		LicenseContent content = verifier.verify(Base64.getDecoder().decode(body));
		// request() sets only the subject and hardware addresses, so the holder name and
		// LIMIT_USERS can only come from the template.
		assertEquals("CN=Example customer", content.getHolder().getName());
		Properties extra = (Properties) content.getExtra();
		assertEquals("10", extra.getProperty("LIMIT_USERS"));
		assertEquals("00:1A:2B:3C:4D:5E", extra.getProperty(LicenseUtils.PROPERTY_SEC_HARDWARE_ADDRESSES));
	}

	@Test
	public void refusesRequestsWithOtherSubjectOrOwnLimits() throws Exception {
		// A subject other than the one the verifier expects gets no licence, and so does a request
		// that tries to set LIMIT_USERS itself.
		assertNull(generate(request("other")));
		Properties withLimit = request("ossbss");
		withLimit.setProperty("LIMIT_USERS", "1000");
		assertNull(generate(withLimit));
	}
}
