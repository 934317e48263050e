// Stand-in for the portal host's task context: not the portal, only what the module calls.
package com.novell.emframe.dev;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskContext
{
	private File m_webappHome							= null;
	private HttpServletRequest m_httpReq				= null;
	private HttpServletResponse m_httpRes				= null;
	private AuthenticationBroker m_authBroker		= null;

	public TaskContext(File webappHome, HttpServletRequest req, HttpServletResponse res, AuthenticationBroker authBroker)
	{
		m_webappHome	= webappHome;
		m_httpReq		= req;
		m_httpRes		= res;
		m_authBroker	= authBroker;
	}

	// The web application folder
	public File getWebappHome()
		{ return m_webappHome; }

	public HttpServletRequest getRequest()
		{ return m_httpReq; }

	public HttpServletResponse getResponse()
		{ return m_httpRes; }

	public AuthenticationBroker getAuthenticationBroker()
		{ return m_authBroker; }
}
