/*
 * Holds one SNMPv3 user's settings in final fields and compares entries by all six, so two entries
 * built from the same values are equal and share a hash code.
 */
package com.brireria.simulatorSNMP.tools.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One SNMPv3 user: security name, authentication and privacy protocols with their passphrases,
 * and the contexts it may reach (empty for any context).
 */
public class SecurityEntry {

	private final String securityName;
	private final String authenticationProtocol;
	private final String authenticationPassphrase;
	private final String privacyProtocol;
	private final String privacyPassphrase;
	private final List<String> contexts;

	public SecurityEntry(String securityName, String authenticationProtocol, String authenticationPassphrase,
			String privacyProtocol, String privacyPassphrase, List<String> contexts) {
		this.securityName = securityName;
		this.authenticationProtocol = authenticationProtocol;
		this.authenticationPassphrase = authenticationPassphrase;
		this.privacyProtocol = privacyProtocol;
		this.privacyPassphrase = privacyPassphrase;
		// A null contexts argument becomes an empty list, so equals and hashCode never meet null
		// here; a given list is kept as the same object, so later changes to it show through this
		// entry.
		this.contexts = contexts == null ? new ArrayList<String>() : contexts;
	}

	public String getSecurityName() {
		return securityName;
	}

	public String getAuthenticationProtocol() {
		return authenticationProtocol;
	}

	public String getAuthenticationPassphrase() {
		return authenticationPassphrase;
	}

	public String getPrivacyProtocol() {
		return privacyProtocol;
	}

	public String getPrivacyPassphrase() {
		return privacyPassphrase;
	}

	public List<String> getContexts() {
		return contexts;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SecurityEntry)) {
			return false;
		}
		SecurityEntry o = (SecurityEntry) obj;
		// Protocol and passphrase fields may be null and still compare through Objects.equals;
		// contexts compare as lists, so order matters and [a, b] differs from [b, a].
		return Objects.equals(securityName, o.securityName)
				&& Objects.equals(authenticationProtocol, o.authenticationProtocol)
				&& Objects.equals(authenticationPassphrase, o.authenticationPassphrase)
				&& Objects.equals(privacyProtocol, o.privacyProtocol)
				&& Objects.equals(privacyPassphrase, o.privacyPassphrase)
				&& contexts.equals(o.contexts);
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal entries always get equal hash
		// codes.
		return Objects.hash(securityName, authenticationProtocol, authenticationPassphrase, privacyProtocol,
				privacyPassphrase, contexts);
	}
}
