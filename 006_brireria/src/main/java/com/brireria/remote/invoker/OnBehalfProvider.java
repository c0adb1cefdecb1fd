/*
 * Supplies the on-behalf value sent with each remote call's security context.
 */
package com.brireria.remote.invoker;

public interface OnBehalfProvider {
	
	public String getOnBehalf();

}
