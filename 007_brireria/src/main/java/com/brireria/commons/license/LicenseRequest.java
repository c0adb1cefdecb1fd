package com.brireria.commons.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * A licence request: the requesting side's properties (subject, holder, hardware addresses),
 * encrypted with the template's cipher password and sent as Base64 text between the request
 * start and end lines.
 */
public class LicenseRequest {

	private static final String BEGIN = "--------------LICENSE REQUEST----------------";
	private static final String END = "----------END OF LICENSE REQUEST-------------";
	private static final String ALGORITHM = "PBEWithMD5AndDES";
	private static final byte[] SALT = { 0x4c, 0x69, 0x63, 0x52, 0x65, 0x71, 0x75, 0x65 };
	private static final int ITERATIONS = 1000;

	private final String cipher;
	private final String text;

	/**
	 * @param cipher the cipher password
	 * @param text the request as sent, with or without its start and end lines
	 */
	public LicenseRequest(String cipher, String text) {
		this.cipher = cipher;
		this.text = text;
	}

	/**
	 * Builds the request for the given properties.
	 */
	public LicenseRequest(String cipher, Properties properties) throws IOException, GeneralSecurityException {
		this.cipher = cipher;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		properties.store(out, null);
		this.text = BEGIN + "\n"
				+ LicenseUtils.formatLicenseText(LicenseUtils.storeAsBase64(cipher(Cipher.ENCRYPT_MODE).doFinal(out.toByteArray())), true)
				+ END + "\n";
	}

	/**
	 * @return the encrypted body, without start and end lines or line breaks
	 */
	public String getEncrypted() {
		return text.replace(BEGIN, "").replace(END, "").replaceAll("\\s", "");
	}

	/**
	 * @return the decrypted properties of the request
	 */
	public Properties getProperties() throws IOException, GeneralSecurityException {
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(getEncrypted()));
		Properties result = new Properties();
		result.load(new ByteArrayInputStream(plain));
		return result;
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher result = Cipher.getInstance(ALGORITHM);
		result.init(mode, SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(cipher.toCharArray())),
				new PBEParameterSpec(SALT, ITERATIONS));
		return result;
	}
}
