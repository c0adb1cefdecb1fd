/*
 * Gathers the property keys read from licence templates and requests, the fixed texts and error
 * messages of licences, and static helpers for keystores and licence text. createSecretKeystore
 * makes a key pair and a certificate signed with its own private key in a new in-memory keystore;
 * exportPublicKeystore copies that certificate alone into a second keystore. storeAsBase64 and
 * formatLicenseText turn binary data into the fifty-column text used for licences and requests.
 */
package com.brireria.commons.license;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Names of the licence template and request properties, fixed licence texts, and the keystore and
 * text helpers that the licence generator uses.
 */
public final class LicenseUtils {

	/**
	 * These strings are keys looked up in Properties objects, such as the cipher, subject and
	 * hardware addresses read while a licence is generated, so a change here must match the
	 * template and request texts.
	 */
	public static final String PROPERTY_SEC_CIPHER = "security.cipher";
	public static final String PROPERTY_SEC_KEYSTORE_ALIAS = "security.keystore.alias";
	public static final String PROPERTY_SEC_KEY_PASS = "security.key.password";
	public static final String PROPERTY_SEC_KEYSTORE_PASS = "security.keystore.password";
	public static final String PROPERTY_SEC_KEYSTORE = "security.keystore";
	public static final String PROPERTY_SEC_SUBJECT = "security.subject";
	public static final String PROPERTY_SEC_HARDWARE_ADDRESSES = "security.hardware.addresses";
	public static final String PROPERTY_SEC_PUBLIC_KEYSTORE_ALIAS = "security.public.keystore.alias";
	public static final String PROPERTY_SEC_PUBLIC_KEYSTORE_PASS = "security.public.keystore.password";
	public static final String PROPERTY_SEC_PUBLIC_KEYSTORE = "security.public.keystore";
	public static final String PROPERTY_SEC_ALGORITHM = "security.algorithm";
	public static final String PROPERTY_SEC_KEY_LENGTH = "security.key.length";
	public static final String PROPERTY_SEC_KEYSTORE_TYPE = "security.keystore.type";
	public static final String PROPERTY_SEC_KEYSTORE_DIR = "security.keystore.dir";

	/**
	 * One key per X.500 attribute of the subject name and of the issuer name, matching the
	 * attribute constants CN to C below.
	 */
	public static final String PROPERTY_SEC_SUBJECT_CN = "security.subject.cn";
	public static final String PROPERTY_SEC_SUBJECT_OU = "security.subject.ou";
	public static final String PROPERTY_SEC_SUBJECT_O = "security.subject.o";
	public static final String PROPERTY_SEC_SUBJECT_L = "security.subject.l";
	public static final String PROPERTY_SEC_SUBJECT_ST = "security.subject.st";
	public static final String PROPERTY_SEC_SUBJECT_C = "security.subject.c";
	public static final String PROPERTY_SEC_ISSUER_CN = "security.issuer.cn";
	public static final String PROPERTY_SEC_ISSUER_OU = "security.issuer.ou";
	public static final String PROPERTY_SEC_ISSUER_O = "security.issuer.o";
	public static final String PROPERTY_SEC_ISSUER_L = "security.issuer.l";
	public static final String PROPERTY_SEC_ISSUER_ST = "security.issuer.st";
	public static final String PROPERTY_SEC_ISSUER_C = "security.issuer.c";

	/**
	 * A second set of keystore, subject and issuer keys under a trial prefix, parallel to the ones
	 * above.
	 */
	public static final String PROPERTY_SEC_TRIAL_KEYSTORE_ALIAS = "security.trial.keystore.alias";
	public static final String PROPERTY_SEC_TRIAL_KEYSTORE_PASS = "security.trial.keystore.password";
	public static final String PROPERTY_SEC_TRIAL_KEY_PASS = "security.trial.key.password";
	public static final String PROPERTY_SEC_TRIAL_KEYSTORE = "security.trial.keystore";
	public static final String PROPERTY_SEC_TRIAL_SUBJECT_CN = "security.trial.subject.cn";
	public static final String PROPERTY_SEC_TRIAL_SUBJECT_OU = "security.trial.subject.ou";
	public static final String PROPERTY_SEC_TRIAL_SUBJECT_O = "security.trial.subject.o";
	public static final String PROPERTY_SEC_TRIAL_SUBJECT_L = "security.trial.subject.l";
	public static final String PROPERTY_SEC_TRIAL_SUBJECT_ST = "security.trial.subject.st";
	public static final String PROPERTY_SEC_TRIAL_SUBJECT_C = "security.trial.subject.c";
	public static final String PROPERTY_SEC_TRIAL_ISSUER_CN = "security.trial.issuer.cn";
	public static final String PROPERTY_SEC_TRIAL_ISSUER_OU = "security.trial.issuer.ou";
	public static final String PROPERTY_SEC_TRIAL_ISSUER_O = "security.trial.issuer.o";
	public static final String PROPERTY_SEC_TRIAL_ISSUER_L = "security.trial.issuer.l";
	public static final String PROPERTY_SEC_TRIAL_ISSUER_ST = "security.trial.issuer.st";
	public static final String PROPERTY_SEC_TRIAL_ISSUER_C = "security.trial.issuer.c";

	/** Attribute names of an X.500 name; each but the first starts with its separator. */
	public static final String X500_CN = "CN";
	/**
	 * With the separator built in, X500_CN + EQUAL + "a" + X500_OU + EQUAL + "b" gives "CN=a,
	 * OU=b" without any joining logic.
	 */
	public static final String X500_OU = ", OU";
	public static final String X500_O = ", O";
	public static final String X500_L = ", L";
	public static final String X500_ST = ", ST";
	public static final String X500_C = ", C";
	public static final String EQUAL = "=";

	public static final String PROPERTY_HOLDER = "license.holder";
	public static final String PROPERTY_ISSUER = "license.issuer";

	public static final String TRIAL_LICENSE = "Trial license";
	public static final String COMMERCIAL_LICENSE = "Commercial license";
	public static final String TRIAL_INSTALLED = "Trial license installed";
	/**
	 * TRIAL_HOLDER and TRIAL_ISSUER are already complete X.500 names in CN= form, ready to pass to
	 * X500Principal.
	 */
	public static final String TRIAL_HOLDER = "CN=Trial user";
	public static final String TRIAL_ISSUER = "CN=Trial issuer";
	public static final String TRIAL_DAYS = "TRIAL_DAYS";

	public static final String EX_GENERATING = "Error while generating the license";
	public static final String EX_HDWADDR_INVALID = "The hardware address of this machine does not match the license";
	public static final String EX_LICENSE_INVALID = "The license is invalid";
	public static final String EX_INSTALL_FAILED = "Installing the license failed";

	/** Characters per line of a formatted licence or request text. */
	private static final int LINE_LENGTH = 50;

	/**
	 * Private constructor: the class holds only static members.
	 */
	private LicenseUtils() {
	}

	/**
	 * Creates a keystore holding a new key pair under the alias, with a self-signed certificate for
	 * the subject.
	 */
	public static KeyStore createSecretKeystore(String alias, String keyPassword, X500Principal subject,
			X500Principal issuer, Date notBefore, Date notAfter, String algorithm, int keyLength,
			String keystoreType) throws Exception {
		// The algorithm name picks the key pair type and keyLength is its size in bits; an unknown
		// algorithm throws NoSuchAlgorithmException.
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(keyLength);
		KeyPair pair = generator.generateKeyPair();
		// DSA keys sign with SHA1withDSA; any other algorithm gets SHA256with followed by its
		// name, so "RSA" gives SHA256withRSA.
		String signature = "DSA".equals(algorithm) ? "SHA1withDSA" : "SHA256with" + algorithm;
		// The current time in milliseconds serves as serial number, and the certificate is signed
		// with the pair's own private key while issuer and subject names come from the arguments.
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.currentTimeMillis()), notBefore,
						notAfter, subject, pair.getPublic())
						.build(new JcaContentSignerBuilder(signature).build(pair.getPrivate())));
		KeyStore result = KeyStore.getInstance(keystoreType);
		// load(null, null) initialises an empty keystore in memory; setKeyEntry throws
		// KeyStoreException on a keystore that was never loaded.
		result.load(null, null);
		// The private key is protected by keyPassword and stored with a one-certificate chain
		// under the alias; the keystore is returned unsaved, so writing it out is up to the
		// caller.
		result.setKeyEntry(alias, pair.getPrivate(), keyPassword.toCharArray(), new Certificate[] { certificate });
		return result;
	}

	/**
	 * Creates a keystore that holds only the certificate (public key) of the secret alias, under
	 * the public alias.
	 */
	public static KeyStore exportPublicKeystore(KeyStore secretKeyStore, String secretAlias, String publicAlias,
			String keystoreType) throws Exception {
		KeyStore result = KeyStore.getInstance(keystoreType);
		result.load(null, null);
		// Only the certificate of secretAlias is copied, so the new keystore carries the public
		// key but not the private one.
		result.setCertificateEntry(publicAlias, secretKeyStore.getCertificate(secretAlias));
		return result;
	}

	public static String storeAsBase64(byte[] data) {
		// Standard Base64 with padding and no line breaks; formatLicenseText adds the breaks.
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Breaks the text into lines of fifty characters.
	 *
	 * @param newlineAtEnd whether the last line ends with a newline too
	 */
	public static String formatLicenseText(String text, boolean newlineAtEnd) {
		StringBuilder sb = new StringBuilder();
		// Each pass copies up to fifty characters starting at i, cutting the last chunk at
		// text.length(); 120 characters give lines of 50, 50 and 20.
		for (int i = 0; i < text.length(); i += LINE_LENGTH) {
			// The newline goes before every line but the first, so no trailing break appears
			// unless newlineAtEnd asks for one; an empty text yields "" or a single newline.
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(text, i, Math.min(text.length(), i + LINE_LENGTH));
		}
		if (newlineAtEnd) {
			sb.append('\n');
		}
		return sb.toString();
	}
}
