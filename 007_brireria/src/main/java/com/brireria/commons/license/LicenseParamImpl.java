/*
 * Adapts seven constructor values to the licence library's LicenseParam, handing out new keystore
 * and cipher parameter objects on each call, all reading the same final fields.
 */
package com.brireria.commons.license;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.Preferences;

/**
 * Licence parameters from plain values: the keystore is a file path or, when no such file exists,
 * a class path resource beside the given class, whose package also names the preferences node.
 */
public class LicenseParamImpl implements LicenseParam {

	private final String cipher;
	private final String keystoreAlias;
	private final String keyPassword;
	private final String keyStorePassword;
	private final String keyStore;
	private final String subject;
	private final Class clazz;

	public LicenseParamImpl(String cipher, String keystoreAlias, String keyPassword, String keyStorePassword,
			String keyStore, String subject, Class clazz) {
		this.cipher = cipher;
		this.keystoreAlias = keystoreAlias;
		this.keyPassword = keyPassword;
		this.keyStorePassword = keyStorePassword;
		this.keyStore = keyStore;
		this.subject = subject;
		this.clazz = clazz;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	@Override
	public Preferences getPreferences() {
		// The node is the current user's preferences node for clazz's package, so classes in one
		// package share it.
		return Preferences.userNodeForPackage(clazz);
	}

	@Override
	public KeyStoreParam getKeyStoreParam() {
		return new KeyStoreParam() {
			@Override
			public InputStream getStream() throws IOException {
				File file = new File(keyStore);
				// A real file at the path comes first; otherwise the same string is looked up as a
				// resource relative to clazz's package, where a leading slash makes it absolute on
				// the class path.
				if (file.isFile()) {
					return new FileInputStream(file);
				}
				InputStream in = clazz.getResourceAsStream(keyStore);
				if (in == null) {
					// Throwing FileNotFoundException instead of returning null gives callers an
					// IOException that names the missing keystore.
					throw new FileNotFoundException(keyStore);
				}
				return in;
			}

			@Override
			public String getAlias() {
				return keystoreAlias;
			}

			@Override
			public String getStorePwd() {
				return keyStorePassword;
			}

			@Override
			public String getKeyPwd() {
				return keyPassword;
			}
		};
	}

	@Override
	public CipherParam getCipherParam() {
		return new CipherParam() {
			@Override
			public String getKeyPwd() {
				// The cipher value serves as the key password of the cipher parameters.
				return cipher;
			}
		};
	}
}
