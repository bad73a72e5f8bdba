/*
 * Base wrapper whose login, logout and buyProduct do nothing and whose getName returns a
 * placeholder, for subclasses to override. isImplemented returns the flag given to the constructor
 * and traces it on each call.
 */
package com.lorbeza.framework.china;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

public class BaseChinaWrapper {
	// Application
	protected GameActivity m_activity;
	private boolean m_implemented = false;

	public BaseChinaWrapper( GameActivity activity, boolean implemented )
	{
		m_activity = activity;
		m_implemented = implemented;
	}

	public native String getValueFromNetworkConfig(String pattern);

	// Default no-op implementations
	public void login() {}
	public void logout() {}
	public void buyProduct(final String label, final long price, final long userId) {}
	public String getName(){ return "ChinaWrapper not implemented"; }
	
	public boolean isImplemented()
	{
		Application.trace( "China implemented: %b", m_implemented );
		return m_implemented;
	}
}
