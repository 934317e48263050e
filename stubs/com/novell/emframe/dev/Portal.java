// Stand-in for the portal host: embedded Tomcat with one servlet that runs the ManageServer task.
package com.novell.emframe.dev;

import ElmeRa.iManager.ManageServer;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

public class Portal extends HttpServlet
{
	// The portal's own address
	public static final String PORTAL_PATH			= "/portal";

	private File m_webappHome							= null;
	private AuthenticationBroker m_authBroker		= null;

	Portal(File webappHome, AuthenticationBroker authBroker)
	{
		m_webappHome	= webappHome;
		m_authBroker	= authBroker;
	}

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		req.setCharacterEncoding("UTF-8");

		TaskContext context = new TaskContext(m_webappHome, req, res, m_authBroker);
		Task task = new ManageServer();
		task.init(context, null);

		if (task.execute(context, new java.util.Properties()))
		{
			req.getRequestDispatcher("/portal/modules/" + task.getUIPage()).forward(req, res);
		}
		else
		{
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			res.setContentType("text/plain; charset=UTF-8");
			res.getWriter().print(req.getAttribute(eMFrameUtils.ERROR_MESSAGE));
		}
	}

	/**
	 * Starts the portal; port 0 takes a free one.
	 */
	public static Tomcat start(int port, String userID, String password, File webappHome) throws Exception
	{
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target", "tomcat").getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();

		Context ctx = tomcat.addWebapp("", webappHome.getAbsolutePath());
		ctx.setParentClassLoader(Portal.class.getClassLoader());

		Tomcat.addServlet(ctx, "portal", new Portal(webappHome, new AuthenticationBroker(userID, password)));
		ctx.addServletMappingDecoded(PORTAL_PATH, "portal");

		tomcat.start();
		return tomcat;
	}

	/**
	 * Arguments: [port [userID password [webapp folder]]]
	 */
	public static void main(String[] args) throws Exception
	{
		int port				= (args.length > 0) ? Integer.parseInt(args[0]) : 8080;
		String userID		= (args.length > 2) ? args[1] : null;
		String password	= (args.length > 2) ? args[2] : null;
		File webappHome	= new File((args.length > 3) ? args[3] : "src/main/webapp");

		Tomcat tomcat = start(port, userID, password, webappHome);
		System.out.println("Portal at http://localhost:" + tomcat.getConnector().getLocalPort() + PORTAL_PATH);
		tomcat.getServer().await();
	}
}
