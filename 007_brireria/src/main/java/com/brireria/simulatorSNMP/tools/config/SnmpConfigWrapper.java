/*
 * Layers one ISnmpConfig over another: reads come from the primary config and fall back to the
 * defaults, while every setter and add writes only to the primary. Community strings fall back one
 * at a time when they are null or empty. Security data falls back as a whole, so the defaults'
 * entries are seen only while the primary holds no entries at all.
 */
package com.brireria.simulatorSNMP.tools.config;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SnmpConfigWrapper implements ISnmpConfig{

	private ISnmpConfig defaults;
	private ISnmpConfig config;
	
	/**
	 * Either argument may be null; a fresh SnmpConfig stands in for it, so later calls never need
	 * null checks.
	 */
	public SnmpConfigWrapper(ISnmpConfig config, ISnmpConfig defaults) {
		this.defaults = defaults != null ? defaults : new SnmpConfig();
		this.config = config != null ? config : new SnmpConfig();
	}

	@Override
	public boolean isDefaultCommunity() {
		boolean result;
		String community = config.getCommunity();
		// The flag follows whichever object supplies the community, which keeps it consistent with
		// getCommunity: an empty primary community reports the defaults' flag.
		if(community == null || community.isEmpty()){
			result = defaults.isDefaultCommunity();
		}else{
			result = config.isDefaultCommunity();
		}
		return result;
	}

	@Override
	public String getCommunity() {
		String result = config.getCommunity();
		if(result == null || result.isEmpty()){
			result =  defaults.getCommunity();
		}
		return result;
	}

	@Override
	public void setCommunity(String community) {
		config.setCommunity(community);
	}

	@Override
	public boolean isDefaultWriteCommunity() {
		boolean result;
		String community = config.getWriteCommunity();
		if(community == null || community.isEmpty()){
			result = defaults.isDefaultWriteCommunity();
		}else{
			result = config.isDefaultWriteCommunity();
		}
		return result;
	}

	@Override
	public String getWriteCommunity() {
		String result = config.getWriteCommunity();
		if(result == null || result.isEmpty()){
			result =  defaults.getWriteCommunity();
		}
		return result;
	}

	@Override
	public void setWriteCommunity(String writeCommunity) {
		config.setWriteCommunity(writeCommunity);
	}

	@Override
	public void addSecurityEntry(String securityName, String authenticationProtocol,
			String authenticationPassphrase, String privacyProtocol, String privacyPassphrase,
			List<String> contexts) {
		// Builds the entry and routes it through the single-entry overload, so both forms reach
		// only the primary config.
		addSecurityEntry(new SecurityEntry(securityName, authenticationProtocol,
				authenticationPassphrase, privacyProtocol, privacyPassphrase,
				contexts));
	}

	@Override
	public void addSecurityEntry(SecurityEntry entry) {
		config.addSecurityEntry(entry);
	}

	@Override
	public SecurityEntry getSecurityEntry(String securityName) {
		SecurityEntry result;
		// The choice rests on the primary's entry count, not on the lookup: if the primary holds
		// any entry, a name missing there returns the primary's answer and the defaults are not
		// consulted.
		if(config.getSecurityEntries().size()>0){
			result = config.getSecurityEntry(securityName);
		}else{
			result = defaults.getSecurityEntry(securityName);
		}
		return result;
	}

	@Override
	public Set<String> getSecurityNames() {
		Set<String> result;
		if(config.getSecurityEntries().size()>0){
			result = config.getSecurityNames();
		}else{
			result = defaults.getSecurityNames();
		}
		return result;
	}

	@Override
	public Map<String, SecurityEntry> getSecurityEntries() {
		Map<String, SecurityEntry> result;
		if(config.getSecurityEntries().size()>0){
			result = config.getSecurityEntries();
		}else{
			result = defaults.getSecurityEntries();
		}
		return result;
	}

	@Override
	public void setSecurityEntries(Map<String, SecurityEntry> securityNames) {
		config.setSecurityEntries(securityNames);
	}

	
}
