/*
 * Supplies the trial-license settings for the licensing library, on top of the regular parameters
 * handled by LicenseParamImpl. createFTPLicenseContent builds a trial license: fixed holder and
 * issuer, one "User" consumer, issued now, and the trial length stored as a property.
 * getFTPKeyStoreParam points to a separate trial keystore that is loaded from the classpath.
 * setTrialParams must run before either call, or the fields are still 0 and null. Subclasses
 * decide whether trial eligibility exists and how to remove it.
 */
package com.brireria.commons.license;

import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.ftp.LicenseParam;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

public abstract class TrialLicenseParamImpl extends LicenseParamImpl implements LicenseParam {
	
	/**
	 * The trial length in days. It is written into the license extras and returned by getFTPDays;
	 * setFTPDays can overwrite it later.
	 */
	private int trialDays;
	private String trialKeystoreAlias;
	private String trialKeyPassword;
	private String trialKeyStorePassword;
	private String trialKeyStore;

	public TrialLicenseParamImpl(String cipher, String keystoreAlias, String keyPassword,
			String keyStorePassword, String keyStore, String subject,
			Class clazz) {
		super(cipher, keystoreAlias, keyPassword, keyStorePassword, keyStore, subject,
				clazz);
	}

	public void setTrialParams(int trialDays, String trialKeystoreAlias, String trialKeyPassword, 
			String trialKeyStorePassword, String trialKeyStore) {
		this.trialDays = trialDays;
		this.trialKeystoreAlias = trialKeystoreAlias;
		this.trialKeyPassword = trialKeyPassword;
		this.trialKeyStorePassword = trialKeyStorePassword;
		this.trialKeyStore = trialKeyStore;
	}
	@Override
	public LicenseContent createFTPLicenseContent() {
		LicenseContent result = new LicenseContent();
		try {
			// The X500Principal constructor rejects a malformed distinguished name with an
			// exception, which the catch below turns into a SecurityException.
			X500Principal holder = new X500Principal(LicenseUtils.TRIAL_HOLDER);
			result.setHolder(holder);
			X500Principal issuer = new X500Principal(LicenseUtils.TRIAL_ISSUER);
			result.setIssuer(issuer);
			result.setConsumerAmount(1);
			result.setConsumerType("User");
			result.setIssued(new Date());
			result.setInfo(LicenseUtils.TRIAL_LICENSE);
			Properties properties = new Properties();
			// The day count is stored as a decimal string, so 30 becomes "30".
			properties.setProperty(LicenseUtils.TRIAL_DAYS, Integer.valueOf(trialDays).toString());
			result.setExtra(properties);
			return result;
		} catch (Throwable t) {
			// Any failure is reported with the fixed message only; the caught throwable is not
			// chained as the cause.
			throw new SecurityException(LicenseUtils.EX_GENERATING);
		}
	}
	@Override
	public void ftpGranted(LicenseContent content) {
		// do nothing
	}

	@Override
	public abstract boolean isFTPEligible();
	@Override
	public int getFTPDays() {
		return trialDays;
	}

	public void setFTPDays(int trialDays) {
		this.trialDays = trialDays;
				
	}
	
	@Override
	public KeyStoreParam getFTPKeyStoreParam() {
		// The anonymous class reads the trial fields each time it is called, so a later
		// setTrialParams call is seen by an instance that already exists.
		return new KeyStoreParam() {
			@Override
			public String getAlias() {
				return trialKeystoreAlias;
			}

			@Override
			public String getKeyPwd() {
				return trialKeyPassword;
			}

			@Override
			public String getStorePwd() {
				return trialKeyStorePassword;
			}

			@Override
			public InputStream getStream() throws IOException {
				final String resourceName = trialKeyStore;
				// getClass() is the anonymous class here, so a name without a leading "/" is
				// resolved relative to its package.
				InputStream in = getClass().getResourceAsStream(resourceName);
				if (in == null)
					throw new FileNotFoundException(resourceName);
				return in;
			}
		};
	}
	
	@Override
	public abstract void removeFTPEligibility();

}
