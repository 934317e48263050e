/*
 * Serves a server-management page: init builds the server list object from a properties file under
 * the web application, and each execute call reads the "func" request parameter to show, add or
 * remove a server. Adds and removes change the shared in-memory lists and then rewrite the whole
 * file. Every call ends by placing both server lists in request attributes and choosing
 * ManageServer.jsp. Any exception is reported through eMFrameUtils and yields false.
 */
package ElmeRa.iManager;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

public class ManageServer extends Task
{
	// Http Servlet stuff
	HttpServletRequest m_httpReq		= null;
	HttpServletResponse m_httpRes		= null;	

	// TaskContext
	TaskContext m_TaskContext			= null;

	// Server list properties file
	QFServerList m_QFServers				= null;

	//=========================================================================
	// Init
	//=========================================================================
	public void init(TaskContext context, Document xmlTaskDoc)
	{
		// Setup the properties file
		if (m_QFServers == null)
		{
			// The path resolves to <webapp home>/portal/modules/QFSearch/Servers.properties; any
			// failure is swallowed and leaves m_QFServers null, so a later init call tries again.
			try
			{
				String moduleBaseName =	context.getWebappHome().getAbsolutePath() +
								File.separator + "portal" +
								File.separator + "modules" + File.separator;
				
				// Set the properties file
				String slFile = moduleBaseName + QFServerList.SERVICE_DIRECTORY + File.separator +
											 QFServerList.SERVERLIST_FILENAME;
	
				// Create the object
				m_QFServers = new QFServerList(slFile);
			}
			catch (Throwable t)
			{}
				
		}

	}

	//=========================================================================
	// Start
	//=========================================================================
	public boolean execute(TaskContext context, java.util.Properties taskProperties)
	{
		// save the task context for later use. 
		m_TaskContext = context;
				
		// Set the HTTP request
		m_httpReq = m_TaskContext.getRequest();
		m_httpRes = m_TaskContext.getResponse();
		
		try
		{
			// What to do
			String func= m_httpReq.getParameter("func");
			if (func != null)
			{
				if (func.equalsIgnoreCase("showServer"))
				{	
					String serverName = m_httpReq.getParameter("ServerName");
				
					// A null type searches the specified list first, then the auto-detected one;
					// the name is matched lower-cased, so "Alpha" and "ALPHA" find the same entry.
					QFServerList.QFServer qfServer = m_QFServers.getQFServer(null, serverName);
					if (qfServer != null)
					{
						String serverURL = qfServer.getAdminURL();

						m_httpReq.setAttribute("ShowServerName", serverName);
						m_httpReq.setAttribute("ShowServerURL", serverURL);
						
						// Set the userID/password for the JSP                   
						String []identity = m_TaskContext.getAuthenticationBroker().getIdentity();
						String userID		= identity[0];
						String password	= identity[1];
						m_httpReq.setAttribute("userID", userID);
						m_httpReq.setAttribute("password", password);
						// These headers keep browsers and proxies from caching a response that
						// carries the user's identity.
						m_httpRes.setHeader("Pragma", "no-cache, no-store");
						m_httpRes.setHeader("Cache-Control",
							"no-store, no-cache, must-revalidate, post-check=0, pre-check=0");
						m_httpRes.setHeader("expires", "0");
						
					}
				}
						
				// Add server
				if (func.equalsIgnoreCase("addServer"))
				{
					String serverName = m_httpReq.getParameter("ServerName");
					String serverURL = m_httpReq.getParameter("ServerURL");
					
					// A missing or empty name or URL leaves the list unchanged, yet the file below
					// is still rewritten from the current lists.
					m_QFServers.addQFServer(QFServerList.SPECIFIED, serverName, serverURL);					

					m_QFServers.saveProperties();
				}

				// Remove server
				else if (func.equalsIgnoreCase("removeServer"))
				{
					String serverName = m_httpReq.getParameter("ServerName");
					
					// Only the specified list is searched, so an auto-detected server with the
					// same name stays.
					m_QFServers.deleteQFServer(QFServerList.SPECIFIED, serverName);

					m_QFServers.saveProperties();
				}
			}

			// Set the atributes
			m_httpReq.setAttribute("SpecifiedServers", m_QFServers.getSpecifiedServersList());
			
			// Each list arrives sorted by lower-cased display name, or as null when that list was
			// never created.
			m_httpReq.setAttribute("AutoDetectedServers", m_QFServers.getAutoDetectedServersList());
			
			// Display page
			setUIPage("QFSearch/ManageServer.jsp");

			return true;
		}
		catch (Throwable e)
		{
			eMFrameUtils.setErrorMessage(e, m_TaskContext);
			return false;
		}
	}
}
