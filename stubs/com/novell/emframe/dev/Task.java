// Stand-in for the portal host's task base class: not the portal, only what the module calls.
package com.novell.emframe.dev;

import org.jdom.Document;

public abstract class Task
{
	// Page shown by the portal, relative to portal/modules/
	private String m_uiPage				= null;

	public abstract void init(TaskContext context, Document xmlTaskDoc);

	public abstract boolean execute(TaskContext context, java.util.Properties taskProperties);

	public void setUIPage(String page)
	{
		m_uiPage = page;
	}

	public String getUIPage()
	{
		return m_uiPage;
	}
}
