package ElmeRa.iManager;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * List of ElmeRa Servers to administer, stored in a properties file.
 */
public class QFServerList extends Properties
{
	// Debugging
	private static final boolean	m_DEBUG	= false;
   
	// Constants
	public static final String SERVICE_NAME						= "ElmeRa Server iManager Plugin";
	public static final String SERVICE_DIRECTORY					= "QFSearch";
	public static final String SERVERLIST_FILENAME				= "Servers.properties";

	// Length and position constants
	protected static final int PROPSAlignmentColumn				= 30;
	protected static final int SERVERSAlignmentColumn			= 30;


	// Property Names
	public static final String STRING_ServerList_Type		 	= "ServerList.Type";
	private static final int HASH_ServerList_Type		 		= (STRING_ServerList_Type.toLowerCase()).hashCode();

	// Valid properties in this Properties file
	public static String[] CONTAINS_Props =
	{
	};

	// Header written at the top of the properties file
	protected static final String HEADER = 
	"# ElmeRa Server, \"Servers To Manage\" Properties File" + lineSeparator +
	 "#" + lineSeparator +
	 "# This file contains the list ElmeRa Search Servers that are available" + lineSeparator +
	 "# to be administered.  " + lineSeparator +
	 "#" + lineSeparator +
	 "#" + lineSeparator +
	 "# The Virtual Search Server List is organized by" + lineSeparator +
	 "#   ServerName=URL_to_Administer" + lineSeparator +
	 "#                where: \"ServerName\" is the case-insensitive name of a ElmeRa Server to Administer" + lineSeparator +
	 "#                and:\t \"URL_to_Administer\" is an HTTP URL used to administer the ElmeRa Server" + lineSeparator +
	 "#" + lineSeparator +
	 "#                NOTE:\t \"ServerName\" and \"URL_to_Administer\" may contain non-ASCII values as long as they" + lineSeparator +
	 "#                         are entered using encoded Unicode syntax (\\uxxxx)." + lineSeparator +
	 lineSeparator +
	 lineSeparator +
	 lineSeparator;


	//=========================================================================
	//		Constructor: private
	//=========================================================================
	/**
	 * private constructor. Prevents unassigned file access.
	 */
	private QFServerList() throws NullPointerException, FileNotFoundException, IOException
	{}

	/**
	 * Contructor for the object.
	 */
	protected QFServerList(String listFilename) throws NullPointerException, FileNotFoundException, IOException
	{
		// Instantiate the object
		super.setPropertiesFilename(listFilename);

		// Load the properties
		update();
	}

	/**
	 * Get all the properties supported by this class.
	 * 
	 * @return String array of property names.
	 */
	public String[] getProperties()
	{
		return CONTAINS_Props;
	}

	//=========================================================================
	//		Properties:		Specified Servers
	//=========================================================================

	// Server list types
	public static final String SPECIFIED						= "Specified";
	public static final String AUTO_DETECTED					= "Auto";

	// Mutext lock
	private static Object SYNC_OBJECT							= new Object();

	// static holder for type of list
	private static String currentListType						= SPECIFIED;

	// Admin-specified servers, keyed by lower-case display name
	protected static Hashtable specifiedServers					= null;

	// Auto-detected servers, keyed by lower-case display name
	protected static Hashtable autodetectedServers					= null;

	//=========================================================================
	//		Methods:		public
	//=========================================================================

	/**
	 * Get a collection of all entered ElmeRa search Servers,
	 * the servers are stored in a hastable, in the form of QFServer objects, with 
	 * the displayname the the hashtable key. Note the value is case-insensitive
	 * 
	 * @return	Collection		a collection of QFServer objects or null if the
	 *										list does not exist.
	 * @see		QFServer
	 */
	public synchronized Collection getSpecifiedServersList()
	{
		return (specifiedServers != null) ? new ElmeRaServers(specifiedServers.values()) : null;
	}

	/**
	 * Sets a collection of ElmeRa Server objects to
	 * replace the current list.  If the Hashtable is not empty the
	 * orignal list is replaced.
	 *
	 * @param 		specifiedServers	Hashtable of QFServer objects
	 * @see			QFServer
	 */
	public synchronized void setSpecifiedServersList(Hashtable specifiedServers)
	{
		// Store the list
		if (specifiedServers != null && specifiedServers.size() > 0)
			QFServerList.specifiedServers = specifiedServers;
	}

	/**
	 * Get a collection of all entered ElmeRa search Servers,
	 * the servers are stored in a hastable, in the form of QFServer objects, with 
	 * the displayname the the hashtable key. Note the value is case-insensitive
	 * 
	 * @return	Collection		a collection of QFServer objects or null if the
	 *										list does not exist.
	 * @see		QFServer
	 */
	public synchronized Collection getAutoDetectedServersList()
	{
		return (autodetectedServers != null) ? new ElmeRaServers(autodetectedServers.values()) : null;
	}

	/**
	 * Sets a collection of ElmeRa Server objects to
	 * replace the current list.  If the Hashtable is not empty the
	 * orignal list is replaced.
	 *
	 * @param 		autodetectedServers	Hashtable of QFServer objects
	 * @see			QFServer
	 */
	public synchronized void setAutoDetectedServersList(Hashtable autodetectedServers)
	{
		// Store the list
		if (autodetectedServers != null && autodetectedServers.size() > 0)
			QFServerList.autodetectedServers = autodetectedServers;
	}

	/**
	 * Adds a ElmeRa Search Server to the list of servers if the server is
	 * not already in the list, else it is replaced.
	 * 
	 * @param		serverType				Type of list, SPECIFIED is used if null or empty.
	 * @param		displayName				String containing name of server, can not be null nor zero length.
	 * @param		adminURL				String containing the admin URL, can not be null nor zero length.
	 * @return		boolean (TRUE)			if server was added/replaced into the list.
	 * @see			QFServer
	 */
	public synchronized boolean addQFServer (String serverType, String displayName, String adminURL)
	{
		// Verify that the displayName and adminURL are not null nor zero length
		if (displayName == null || displayName.length() < 1)
			return false;
		else if (adminURL == null || adminURL.length() < 1)
			return false;

		// Set to SPECIFIED, if type is not valid
		if (serverType == null || serverType.length() < 1)
			serverType = SPECIFIED;

		// Format the server name
		String dispName = displayName.toLowerCase(Locale.ENGLISH);

		// Create an QFServer object
		QFServer qfs	= new QFServer();

		if (qfs == null)
			return false;

		// Add the object to the list
		qfs.displayName	= displayName;					// friendly name of the ElmeRa Server
		qfs.adminURL		= adminURL;					// URL for the administration of the ElmeRa Server
		qfs.serverType		= serverType;

		if (!serverType.equalsIgnoreCase(QFServerList.AUTO_DETECTED))
		{
			// Create the list on first use
			if (specifiedServers == null)
				specifiedServers	= new Hashtable(20);

			// Add or replace the element
			specifiedServers.put(dispName, qfs);
		}
		else
		{
			// Create the list on first use
			if (autodetectedServers == null)
				autodetectedServers	= new Hashtable(20);

			// Add or replace the element
			autodetectedServers.put(dispName, qfs);
		}

		return true;
	}

	/**
	 * Deletes a ElmeRa Search Server from the list of servers if the server is
	 * in the list
	 * 
	 * @param		displayName		displayName of QFServer to be deleted.
	 * @see			QFServer
	 */
	public synchronized boolean deleteQFServer (String type, String displayName)
	{
		// Verify the displayName
		if (displayName == null || displayName.length() < 1)
			return false;

		boolean deletedSpecified		= false;
		boolean deletedDetected			= false;

		// Format the server name
		String dispName = displayName.toLowerCase(Locale.ENGLISH);

		// Get the element
		if (specifiedServers != null && (type == null || SPECIFIED.equalsIgnoreCase(type)))
		{
			// Delete the element
			deletedSpecified	= (specifiedServers.remove(dispName) != null);
		}

		if (autodetectedServers != null && (type == null || AUTO_DETECTED.equalsIgnoreCase(type)))
		{
			// Delete the element
			deletedDetected	= (autodetectedServers.remove(dispName) != null);
		}

		return (deletedSpecified || deletedDetected);
	}

	/**
	 * Gets a ElmeRa Server from the list of servers
	 * 
	 * @param		displayName		displayName of QFServer to get.
	 * @return		QFServer        						null if key not found
	 * @see			QFServer
	 */
	public synchronized QFServer getQFServer (String type, String displayName)
	{
		// Check the displayName
		if (displayName == null || displayName.length() < 1)
			return null;

		// Format the server name
		String dispName		= displayName.toLowerCase(Locale.ENGLISH);

		// Try to get the element
		QFServer specQfs	= null;
		QFServer autoQfs	= null;

		if (specifiedServers != null && (type == null || SPECIFIED.equalsIgnoreCase(type)))
		{
			specQfs = (QFServer)specifiedServers.get(dispName);
		}

		if (specQfs == null && autodetectedServers != null && (type == null || AUTO_DETECTED.equalsIgnoreCase(type)))
		{
			autoQfs = (QFServer)autodetectedServers.get(dispName);
		}

		return (specQfs != null) ? specQfs : autoQfs;
	}


	//=========================================================================
	//		Methods:		protected
	//=========================================================================

	/**
	 * Initializes the data
	 */
	protected synchronized void initializeLoadVars()
	{
		if (specifiedServers != null)
			specifiedServers.clear();

		specifiedServers = null;

		if (autodetectedServers != null)
			autodetectedServers.clear();

		autodetectedServers = null;
	}

	/**
	 * No property in this file has a default value.
	 */
	protected boolean isAllDefaults()
	{
		return false;
	}

	/**
	 * Finds the property for the specified key. This list
	 * supports no properties, so null is always returned.
	 *
	 * @param			key	hash key for the property
	 * @return			null
	 * @see    		Properties
	 */
	public String getProperty(String key)
	{
		// Validate the property name and value
		if (key == null || key.length() < 1)
			return null;

		key						= key.toLowerCase(Locale.ENGLISH);

		switch(key.hashCode())
		{
			default:
				break;
		}

		return null;
	}

	/**
	 * Sets the list type when the key is the list type property,
	 * otherwise adds a server of the current list type with the
	 * key as its display name and the value as its admin URL.
	 *
	 * Note, the value for the key should be a Unicode string.
	 * 
	 * @param  	key	The key for the property.
	 * @param  	value	The property value.
	 * @see    	Properties
	 */
	public boolean setProperty(String key, String value)
	{
		// Validate the property name and value
		if (key == null || key.length() < 1 || value == null)
			return false;

		// Determine the action based on the key name
		if (key.toLowerCase(Locale.ENGLISH).hashCode() == HASH_ServerList_Type)
		{
			if (value != null && !value.equalsIgnoreCase(SPECIFIED))
				currentListType = AUTO_DETECTED;
			else
				currentListType = SPECIFIED;

			return true;
		}

		// Must be a server
		return addQFServer(currentListType, key, value);
	}


	/**
	 * Writes the server lists to the properties file.
	 * 
	 * @param			bw 						BufferedWriter object to the properties file.
	 *
	 * @see    		Properties
	 */
	protected synchronized void store(BufferedWriter bw) throws IOException
	{
		// "Writes comments"
		bw.write(HEADER);

		//---------------------------------
		// "Writes the Specified Servers"
		//---------------------------------
		if (specifiedServers != null && !specifiedServers.isEmpty())
		{
			bw.write("# Admin-specified ElmeRa Servers");
			bw.newLine();
			// Set Type
			saveProperty(bw, STRING_ServerList_Type, SPECIFIED, SERVERSAlignmentColumn);

			for (Iterator iterator	= specifiedServers.values().iterator(); iterator.hasNext(); )
			{
				// Get the object
				QFServer qfs = (QFServer)iterator.next();

				if (qfs != null)
				{
					// Add the property
					saveProperty(bw, qfs.displayName, qfs.adminURL, SERVERSAlignmentColumn);
				}
			}
		}
		//---------------------------------
		// "Writes the AutoDetected Servers"
		//---------------------------------
		if (autodetectedServers != null && !autodetectedServers.isEmpty())
		{
			bw.write("# Auto-detected ElmeRa Servers");
			bw.newLine();
			// Set Type
			saveProperty(bw, STRING_ServerList_Type, AUTO_DETECTED, SERVERSAlignmentColumn);

			for (Iterator iterator	= autodetectedServers.values().iterator(); iterator.hasNext(); )
			{
				// Get the object
				QFServer qfs = (QFServer)iterator.next();

				if (qfs != null)
				{
					// Add the property
					saveProperty(bw, qfs.displayName, qfs.adminURL, SERVERSAlignmentColumn);
				}
			}
		}
	}

	//=========================================================================
	//		Class:		QFServer
	//=========================================================================

	/**
	 * Class to store the description of each ElmeRa Server.
	 */
	public class QFServer implements Comparable
	{
		// The title of the ElmeRa Server
		String	displayName			= null;
		// The URL to the administrative page of the ElmeRa Server
		String  adminURL			= null;
		// Type of server
		String  serverType			= SPECIFIED;

		// Returns the name of the server
		public String getDisplayName()
			{ return displayName; }
		// Returns the administration URL of the server
		public String getAdminURL()
			{ return adminURL; }
		// Returns the type of the server
		public String getServerType()
			{ return serverType; }

		public String toString()
			{ return "displayName: " + displayName + "; adminURL: " + adminURL +"; type: " + serverType; }

		public int compareTo(Object obj)
		{
			if (obj != null && (obj instanceof QFServer))
			{
				return (this.displayName != null && this.displayName.length() >= 1) ?
							 this.displayName.toLowerCase(Locale.ENGLISH).compareTo(((QFServer)obj).displayName.toLowerCase(Locale.ENGLISH)) :
							 1;
			}
			else
				return -1;
		}
	}

	public class ElmeRaServers extends TreeSet
	{
		ElmeRaServers(Collection col)
			{ super(col); }

		public int getSize()
			{ return this.size(); }
	}
}
