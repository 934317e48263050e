/*
 * Runs the ManageServer task end to end through an embedded Tomcat portal, then checks
 * QFServerList on its own. Before any test, a temporary webapp root gets a copy of
 * ManageServer.jsp and the server-list file's location, and the portal starts on a free port. The
 * portal and the file are shared static state, so each test rewrites the file first and does not
 * depend on test order. Form tests post through post/page and look for strings in the returned
 * HTML or in the file.
 */
package ElmeRa.iManager;

import static org.junit.Assert.*;

import com.novell.emframe.dev.Portal;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The module's jobs through the portal stand-in as it runs, then the rules they rest on.
 */
public class ManageServerTest
{
	/**
	 * As a class rule the folder exists before startPortal runs and is deleted after the last
	 * test, so the webapp root and the server file last for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder m_webapp	= new TemporaryFolder();

	static Tomcat m_portal						= null;
	static File m_serversFile				= null;

	static final String SERVERS =
		"ServerList.Type = Specified\n" +
		"Alpha = http://localhost:9001/admin\n" +
		"Caf\\u00e9 = http://localhost:9002/admin\n" +
		"ServerList.Type = Auto\n" +
		"Found = http://localhost:9003/admin\n";

	@BeforeClass
	public static void startPortal() throws Exception
	{
		// Builds portal/modules/QFSearch under the root, the same layout the portal forwards into
		// under "/portal/modules/".
		File dir = m_webapp.newFolder("portal", "modules", "QFSearch");
		// The source path is relative, so tests must run from the project folder.
		Files.copy(new File("src/main/webapp/portal/modules/QFSearch/ManageServer.jsp").toPath(), new File(dir, "ManageServer.jsp").toPath());
		m_serversFile = new File(dir, QFServerList.SERVERLIST_FILENAME);
		// Port 0 takes a free port. The "tester"/"s3cret" user is what showServer must place into
		// its login form.
		m_portal = Portal.start(0, "tester", "s3cret", m_webapp.getRoot());
	}

	@AfterClass
	public static void stopPortal() throws Exception
	{
		m_portal.stop();
		m_portal.destroy();
	}

	static void writeServers(String text) throws Exception
	{
		Files.write(m_serversFile.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String readServers() throws Exception
	{
		return new String(Files.readAllBytes(m_serversFile.toPath()), StandardCharsets.ISO_8859_1);
	}

	static String param(String name, String value) throws Exception
	{
		// Yields "&name=value" with the value URL-encoded as UTF-8, matching the portal's request
		// encoding. For example, "Zoë" becomes "Zo%C3%AB".
		return "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
	}

	// Posts the form to the portal and returns the connection, answered
	static HttpURLConnection post(Tomcat portal, String form) throws Exception
	{
		// Uses the connector's actual port, because the portal was started with port 0.
		HttpURLConnection conn = (HttpURLConnection)new URL("http://localhost:" + portal.getConnector().getLocalPort() + Portal.PORTAL_PATH).openConnection();
		// Enabling output turns the request into a POST with the form as its body.
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the status sends the request and waits for the answer, so callers get a finished
		// response.
		conn.getResponseCode();
		return conn;
	}

	static String body(HttpURLConnection conn) throws Exception
	{
		// For a status of 400 or more, getInputStream throws, so the error stream carries the
		// body, such as the 500 message.
		InputStream in = (conn.getResponseCode() < 400) ? conn.getInputStream() : conn.getErrorStream();
		try (Scanner s = new Scanner(in, "UTF-8"))
		{
			// "\A" matches only at the start of input, so next() returns the whole body. An empty
			// body gives "".
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	static String page(String form) throws Exception
	{
		HttpURLConnection conn = post(m_portal, form);
		assertEquals(200, conn.getResponseCode());
		return body(conn);
	}

	//=========================================================================
	//		Jobs
	//=========================================================================

	@Test
	public void listShowsSpecifiedAndAutoDetectedServers() throws Exception
	{
		writeServers(SERVERS);
		String page = page("");

		assertTrue(page.contains(">Alpha</a>") && page.contains("http://localhost:9001/admin"));
		// The link shows é decoded, but the remove link carries it URL-encoded as UTF-8 (%C3%A9),
		// with & escaped as &amp; in the HTML.
		assertTrue(page.contains(">Café</a>") && page.contains("func=removeServer&amp;ServerName=Caf%C3%A9"));
		assertTrue(page.contains(">Found</a>") && page.contains("http://localhost:9003/admin"));
		// The auto-detected server is listed but has no remove link.
		assertFalse(page.contains("func=removeServer&amp;ServerName=Found"));
	}

	@Test
	public void addServerPutsItInListAndFile() throws Exception
	{
		writeServers(SERVERS);
		String page = page("func=addServer" + param("ServerName", "Zoë") + param("ServerURL", "http://localhost:9004/admin"));

		assertTrue(page.contains(">Zoë</a>"));
		assertTrue(readServers().matches("(?s).*\nZo\\\\u00EB +=\\s*http://localhost:9004/admin\n.*"));
	}

	@Test
	public void removeServerTakesItFromListAndFile() throws Exception
	{
		writeServers(SERVERS);
		String page = page("func=removeServer" + param("ServerName", "Alpha"));

		assertFalse(page.contains("Alpha"));
		assertFalse(readServers().contains("Alpha"));
		// Only the named server goes; the auto section survives.
		assertTrue(readServers().contains("Found"));
	}

	@Test
	public void showServerOpensItsAdministrationSignedIn() throws Exception
	{
		writeServers(SERVERS);
		HttpURLConnection conn = post(m_portal, "func=showServer" + param("ServerName", "Found"));
		String page = body(conn);

		assertTrue(page.contains("action=\"http://localhost:9003/admin\""));
		assertTrue(page.contains("name=\"userID\" value=\"tester\""));
		assertTrue(page.contains("name=\"password\" value=\"s3cret\""));
		// no-store and expires 0 keep the page that carries the password out of caches.
		assertTrue(conn.getHeaderField("Cache-Control").contains("no-store"));
		assertEquals("0", conn.getHeaderField("expires"));
	}

	@Test
	public void taskErrorIsShownWithItsMessage() throws Exception
	{
		writeServers(SERVERS);
		// A second portal on the same webapp root, but with no user. Its broker returns no
		// identity, so the task fails and the portal answers 500 with the request's error message.
		Tomcat nobodySignedIn = Portal.start(0, null, null, m_webapp.getRoot());
		try
		{
			HttpURLConnection conn = post(nobodySignedIn, "func=showServer" + param("ServerName", "Found"));

			assertEquals(500, conn.getResponseCode());
			assertTrue(body(conn).contains("is null"));
		}
		finally
		{
			// Runs even when an assertion fails, so the extra Tomcat does not keep its port and
			// threads.
			nobodySignedIn.stop();
			nobodySignedIn.destroy();
		}
	}

	//=========================================================================
	//		Rules
	//=========================================================================

	@Test
	public void serverWithEmptyNameOrUrlIsNotAdded() throws Exception
	{
		writeServers(SERVERS);
		// Works on the file directly, without the portal.
		QFServerList list = new QFServerList(m_serversFile.getPath());

		assertFalse(list.addQFServer(QFServerList.SPECIFIED, "", "http://localhost:9005/admin"));
		assertFalse(list.addQFServer(QFServerList.SPECIFIED, "Empty", ""));
		assertFalse(list.addQFServer(QFServerList.SPECIFIED, null, null));
		// Only Alpha and Café remain; none of the three bad entries was added.
		assertEquals(2, list.getSpecifiedServersList().size());
	}

	@Test
	public void namesAreFoundCaseInsensitively() throws Exception
	{
		writeServers(SERVERS);
		QFServerList list = new QFServerList(m_serversFile.getPath());

		assertEquals("Alpha", list.getQFServer(null, "ALPHA").getDisplayName());
		assertEquals("Found", list.getQFServer(QFServerList.AUTO_DETECTED, "found").getDisplayName());
		// With a section named, only that section is searched, so the auto server is not found as
		// specified.
		assertNull(list.getQFServer(QFServerList.SPECIFIED, "found"));
		// Case folding covers non-ASCII too: "CAFÉ" matches Café.
		assertTrue(list.deleteQFServer(null, "CAFÉ"));
		assertNull(list.getQFServer(null, "café"));
	}

	@Test
	public void fileWrittenAgainIsReadBackTheSame() throws Exception
	{
		writeServers(SERVERS);
		QFServerList list = new QFServerList(m_serversFile.getPath());
		list.addQFServer(QFServerList.AUTO_DETECTED, "Zoë", "http://localhost:9004/admin");
		String specified = list.getSpecifiedServersList().toString();
		String auto = list.getAutoDetectedServersList().toString();
		// Writes the in-memory lists, including Zoë, back to the file before it is read again.
		list.saveProperties();

		QFServerList reread = new QFServerList(m_serversFile.getPath());
		assertEquals(specified, reread.getSpecifiedServersList().toString());
		assertEquals(auto, reread.getAutoDetectedServersList().toString());
		assertTrue(auto.contains("Zoë") && specified.contains("Café"));
	}

	@Test
	public void pathOfFileNamedWithoutFolderIsTheWorkingFolder() throws Exception
	{
		QFServerList list = new QFServerList(QFServerList.SERVERLIST_FILENAME);

		// The path ends with a separator and is the absolute working folder.
		assertEquals(new File("").getAbsolutePath() + File.separator, list.getPropertiesPath());
	}

	@Test
	public void serverTakenOutOfTheFileLeavesTheList() throws Exception
	{
		writeServers(SERVERS);
		assertTrue(page("").contains(">Alpha</a>"));

		// Drops Alpha and the whole auto section. The next page must follow the file, which shows
		// the list is read on each request.
		writeServers("ServerList.Type = Specified\nCaf\\u00e9 = http://localhost:9002/admin\n");
		String page = page("");
		assertFalse(page.contains("Alpha"));
		assertFalse(page.contains("Found"));
		assertTrue(page.contains(">Café</a>"));
	}
}
