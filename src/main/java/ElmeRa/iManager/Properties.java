package ElmeRa.iManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public abstract class Properties implements Cloneable
{
	// Debugging
	private static final boolean	m_DEBUG	= false;

	// Properties that use defaults
 	protected static String STRING_Use_Default_Value = "use default";

	// Used to align the property names and values 
	private static final char keyValueSeparatorChar				= '=';
	private static final char commentChar 						= '#';
	private static final char escapeChar						= '\\';

	private static final char[] hexDigit = 
	{
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};


	// Line separator of underlying OS. 
	protected static String lineSeparator	= System.getProperty("line.separator");

	// Base path for files
   protected String basePath				= null;

	// The properties file most reently loaded 
	protected File propertiesFile			= null;

	// The timestamp of the properties file the last time that it was loaded
	protected long lastModified			= 0;

	// Flags whether this object contains properties  
	protected boolean isLoaded				= false;

	// Defaults for the Properties   
	protected Properties defaults       =  null;


	//=========================================================================
	//		Methods:		protected
	//=========================================================================

	/**
	 * Constructor for the object without defaults.
	 */	
	protected Properties()
	{
		defaults	=	null;

		setBasePath(null);
	}
	
	/**
	 * Constructor for the object.
	 *
	 * @param defaults		Default properties
	 */
	protected Properties(Properties defaults)
	{
		this.defaults = defaults;

		setBasePath(null);
	}

	/**
	 * Called as a final step to clean up the object
	 * prior to the zero-fing of memory.
	 */
	protected void finalize()
	{
		cleanUp();
	}

	/**
	 * Called to clean up the object.
	 */
	public boolean cleanUp()
	{
		return true;
	}


	//=========================================================================
	//		Methods:		public
	//=========================================================================

	/**
	 * Get all the properties supported by this class.
	 * 
	 * @return String array of property names.
	 */
	public abstract String[] getProperties();

	/**
	 * Check whether a property is supported by this class.
	 * 
	 * @return true if the property is supported.
	 */
	public boolean supportsProperty(String propertyName)
	{
		if (propertyName == null || propertyName.trim().length() == 0)
			return false;

		String[] props = getProperties();

		if (props == null)
			return false;

		for (int i=0; i < props.length; i++)
		{
			if (propertyName.equals(props[i]))
				return true;
		}

		return false;
	}

	/**
	 * Gets the Properties object of default values
	 * for this Properties object.
	 * 
	 * @return	Properties object of defaults.
	 */
	public Properties getDefaults()	
	{
		return defaults;
	}
	
	/**
	 * Gets the basePath for the properties files.
	 * 
	 * @return		String representation of the basePath.
	 */
	protected String getBasePath()
	{
		return basePath;
	}

	/**
	 * Returns the filename of the Properties file.
	 * This name does not include the path to the properties 
	 * file.
	 * 
	 * @return		String representation of properties filename
	 */
	public String getPropertiesFilename()
	{
		return (propertiesFile != null) ? propertiesFile.getName() : null;
	}

	/**
	 * Returns the path to the Properties file.
	 * With a trailing file seperator (i.e. '\')
	 * 
	 * @return		String representation of the path to the Properties file
	 */
	public String getPropertiesPath()
	{
		if (propertiesFile != null)
		{
			String parentPath	=	propertiesFile.getParent();
			if (parentPath == null)
				parentPath		=	propertiesFile.getAbsoluteFile().getParent();
			return  (!parentPath.endsWith(File.separator)) ? (parentPath +File.separatorChar) : parentPath;
		}
		return null;
	}

	/**
	 * Returns the full path and filename os the properties file.
	 * 
	 * @return		String representation of the properties filename and path
	 */
	public String getPropertiesFullName()
	{
		if (propertiesFile != null)
		{
			try
			{
				return propertiesFile.getCanonicalPath();
			}
			catch (Exception e)
			{
				return propertiesFile.getAbsolutePath();
			}
		}
		return null;
	}

	/**
	 * Checks whether a Properties file exists wit the same filename
	 * and path as the one load or identified by this Properties object.
	 * 
	 * @return		TRUE if the file currently exists.
	 */
	public boolean fileExists()
	{
		return (propertiesFile != null && propertiesFile.exists() && propertiesFile.canRead()) ? true : false;
	}

	/**
	 * Reads a property list (key and element pairs) from a file.
	 * Errors while reading the file are ignored.
	 * 
	 * @return          Properties object
	 * @see #propertiesFile
	 */
	public synchronized Properties loadProperties() throws NullPointerException, FileNotFoundException
	{
		initializeLoadVars();

		// Load the File <filename>
		try
		{
			// Get the file
			if (!propertiesFile.exists())
			{
				throw new FileNotFoundException(propertiesFile.getPath());
			}

			// Check if file can be read
			if (!propertiesFile.canRead())
				throw new IOException("Unable to read from file: " + propertiesFile.getPath());

			// Create a buffered reader 
			String encoding		= "8859_1";

			BufferedReader br = new BufferedReader(
                          new InputStreamReader(
                          new FileInputStream(this.propertiesFile), encoding), 
                          4096);

			try
			{
				load(br);
			}
			finally
			{
				br.close();
			}

			// Indicate properties have been loaded.
			isLoaded = true;
		}
		catch (Exception e)
		{
		}

		// Return the properties
		return this;
	}


	/**
	 * Sets the properties file and loads it.
	 * 
	 * @param filename		Fully qualified filename or the filename only (note: requires basePath)
	 * @exception NullPointerException 		If the String is invalid or the
	 *                                 		File object does not reference a file.
	 * @exception IOException					If an I/O exception occurs.
	 * @see #propertiesFile
	 */
	public void setPropertiesFilename(String filename) throws NullPointerException, IOException
	{				
		if (filename == null || filename.length() == 0)
			throw new NullPointerException("Properties filename");

		// Set up to create the File Object
		File file = null;
		
		// Resolve against the base path if one is set
		if (basePath != null && basePath.length() > 0)
			file = new File(basePath, filename);
		else
			file = new File(filename);
		
		// Validate the file
		if (file == null)
			throw new NullPointerException("Properties File object");
	  	
		if (file.equals(this.propertiesFile))
			return;

		// Load the file
		this.propertiesFile = file;					// Pointer to File Object
		this.lastModified = propertiesFile.lastModified();

		try
		{
			this.isLoaded = false;
			update();
		}
		catch (FileNotFoundException fe)
		{
		}
	}

	/**
	 * Returns the state of whether the properties file
	 * has changed, with exception that the file was not
	 * previously opened
	 *
	 * @return true if file has chained
	 */
	public boolean hasChanged()
	{
		if (propertiesFile == null || !isLoaded)
			return true;

		File propFile = new File(propertiesFile.getPath());
		
		if (propFile != null)
			return (this.lastModified != propFile.lastModified());

		return true;
	}

	/**
	 * Reloads the properties file if it exists and has changed.
	 *
	 * @see #propertiesFile
	 */
	public synchronized void update() throws FileNotFoundException, NullPointerException, IOException
	{
		if (hasChanged())
		{
			File tmpFile = new File(this.propertiesFile.getPath());
			if (tmpFile != null && tmpFile.exists())
			{
				this.propertiesFile = tmpFile;					// Pointer to File Object
				this.lastModified = propertiesFile.lastModified();

				this.loadProperties();
			}
		}
	}

	/**
	 * Sets the property indicated by the specified key value.
	 *
	 * Note, the value for the key should be a Unicode string.
	 * 
	 * @param  key    	the property key.
	 * @param  value 	a Unicode string value for the key.
	 * @return        	true if the property was set.
	 * @see    			Properties
	 */
	public abstract boolean setProperty(String key, String value);

	/**
	 * Finds the property for the specified key. Returns null
	 * if the property is not found.
	 *
	 * Note, the value for the key should be a Unicode string.
	 * 
	 * @return			the value of the specified key,
	 *                	or null if it did not have one.
	 * @see    			Properties
	 */
	public abstract String getProperty(String key);

	/**
	 * Reads a property list (key and element pairs) from the input
	 * character stream in a simple line-oriented format.
	 * <p>
	 * Every property occupies one line of the input stream. Each line
	 * is terminated by a line terminator (<code>\n</code> or <code>\r</code>).
	 * Lines	from the input stream are processed until end of stream is reached on 
	 * the input stream.
	 *
	 * @param      reader   			The input character stream.
	 * @exception  IOException  	If an I/O error occurs.
	 * @see    Properties
	 */
	protected synchronized void load(BufferedReader reader) throws IOException
	{
		while (true)
		{
			// get next line
			String line = reader.readLine();
			if (line == null)
				return;

			// Set up the variable to determine length
			String	newLine = line.trim();
			int len			= newLine.length();

			// continue for comments (#) and blank lines
			if (len > 0 && newLine.charAt(0) != commentChar)
			{
				int firstEqual		= newLine.indexOf(keyValueSeparatorChar);
				for (int i=0; i < firstEqual; i++)
					if (newLine.charAt(i) == escapeChar && ++i == firstEqual)
						firstEqual = newLine.indexOf(keyValueSeparatorChar, i + 1);
				String propName	= null;
				String propVal		= null;
				if (firstEqual == -1)
				{
					// no key value separator, the whole line is the key
					firstEqual = len; 

					propName			= newLine.substring(0, firstEqual).trim();
					propVal			= ""; 
				}
				else
				{
					// Key or value found
					propName			= newLine.substring(0, firstEqual).trim();
					propVal = (firstEqual < len) ? newLine.substring(firstEqual + 1).trim() : "";
				}

				// Convert encoding if there 
				String key		= loadConvert(propName);
				String value	= loadConvert(propVal);
					
				// Ignore properties that cannot be set
				try
				{
					setProperty(key, value);
				}
				catch (Throwable t)
				{}
			}
		}
	}

	/*
	 * Converts encoded &#92;uxxxx to unicode chars
	 * and changes special saved chars to their original forms
	 */
	private String loadConvert (String theString)
	{
		char aChar;
		int len				= theString.length();

		// Limit the result to be not longer then the original
		StringBuffer outBuffer	= new StringBuffer(len);

		for (int x=0; x<len; )
		{
			aChar = theString.charAt(x++);
			if (aChar == escapeChar)
			{
				aChar = theString.charAt(x++);
				if (aChar == 'u')
				{
					// Read the xxxx
					int value = 0;
					for (int i=0; i<4; i++)
					{
						aChar = theString.charAt(x++);

						switch (aChar) 
						{
							case '0': case '1': case '2': case '3': case '4':
							case '5': case '6': case '7': case '8': case '9':
								value = (value<<4) + aChar - '0';
								break;
							case 'a': case 'b': case 'c':
							case 'd': case 'e': case 'f':
								value = (value<<4) + 10 + aChar - 'a';
								break;
							case 'A': case 'B': case 'C':
							case 'D': case 'E': case 'F':
								value = (value<<4) + 10 + aChar - 'A';
								break;
							default:
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}
					outBuffer.append((char)value);
				}
				else
					outBuffer.append(aChar);
			}
			else
				outBuffer.append(aChar);
		}
		return outBuffer.toString();
	}
	
	private static char toHex(int nibble)
	{
		return hexDigit[(nibble & 0xF)];
	}
	
	/**
     * Writes the properties to the properties file using
     * the {@link #store(BufferedWriter) store} method.
     * If defaults exist and all values are defaults, the
     * properties file is deleted instead.
     * Errors while writing the file are ignored.
     *
     * @throws     NullPointerException  if no properties file is specified.
     * @throws     IOException  if the properties file cannot be written.
     */
	public synchronized void saveProperties() throws NullPointerException, IOException
	{
		// Get the filename
		if (propertiesFile == null)
			throw new NullPointerException("Invalid properties filename: null");

		// If not file write
		if (propertiesFile.exists() && !propertiesFile.canWrite())
			throw new IOException("Unable to write to file: " + propertiesFile.getPath());

		// Set to zero if all property values are set to default
		if (defaults != null && isAllDefaults())
		{
			if (defaults != null && propertiesFile.exists())
			{
				try
				{
					propertiesFile.delete();
					this.lastModified	= 0;
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			try
			{
				// Create the file writer
				String encoding	= "8859_1";

				BufferedWriter bw = new BufferedWriter(
								new OutputStreamWriter(
								new FileOutputStream(propertiesFile), encoding), 
								4096);
								
				try
				{
					// Write to file
					store(bw);
				}
				finally
				{
					bw.flush();
					bw.close();
					bw	= null;

					// get the last modified
					propertiesFile			= new File(this.propertiesFile.getPath());
					this.lastModified		= propertiesFile.lastModified();
				}
			}
			catch (Exception e)
			{
				// Ignore write errors
			}
		}
	}

	protected abstract boolean isAllDefaults();

	protected abstract void store(BufferedWriter writer) throws IOException;

	/*
	 * Converts unicodes to encoded &#92;uxxxx and escapes
	 * special characters with a preceding slash
	 */
	private static String saveConvert(String theString, boolean escapeSpace)
	{
		int len				= theString.length();
		StringBuffer outBuffer	= new StringBuffer(len*2);

		for (int x=0; x<len; x++)
		{
			char aChar = theString.charAt(x);
			if ((aChar < 0x0020 && aChar != '\t') || aChar > 0x007e)
			{
				outBuffer.append(escapeChar);
				outBuffer.append('u');
				outBuffer.append(toHex((aChar >> 12) & 0xF));
				outBuffer.append(toHex((aChar >>  8) & 0xF));
				outBuffer.append(toHex((aChar >>  4) & 0xF));
				outBuffer.append(toHex(aChar & 0xF));
			}
			else
			{
				if (aChar == escapeChar || (escapeSpace && (aChar == keyValueSeparatorChar || aChar == commentChar && x == 0)))
					outBuffer.append(escapeChar);
					
				outBuffer.append(aChar);
			}
		}
		return outBuffer.toString();
	}

	/**
	 * Writes the property indicated by the specified
	 * key to the <code>BufferedWriter</code>.
	 *
   	 * @param  os      		the output stream.
	 * @param  key      	the key to be placed into this property list.
	 * @throws IOException	if writing to BufferedWriter generates an error.
	 */
	protected static void saveProperty(BufferedWriter os, String key) throws IOException
	{
		saveProperty(os, key, null, 0, null);
	}
	
	/**
	 * Writes the property indicated by the specified
	 * key/value pair to the <code>os</code>.
	 *
   	 * @param  os      		the output stream.
	 * @param  key      	the key to be placed into this property list.
	 * @param  value 		the value corresponding to <tt>key</tt>.
	 * @throws IOException	if writing to BufferedWriter generates an error.
	 */
	protected static void saveProperty(BufferedWriter os, String key, String value) throws IOException
	{
		saveProperty(os, key, value, 0, null);
	}

	/**
	 * Writes the property indicated by the specified
	 * key/value pair to the <code>os</code>.
	 *
   	 * @param  os      		the output stream.
	 * @param  key      	the key to be placed into this property list.
	 * @param  value 		the value corresponding to <tt>key</tt>.
	 * @param  alignVal		the alignment of the value
	 * @throws IOException	if writing to BufferedWriter generates an error.
	 */
	protected static void saveProperty(BufferedWriter os, String key, String value, int alignVal) throws IOException
	{
		saveProperty(os, key, value, alignVal, null);
	}

	/**
	 * Writes the property indicated by the specified
	 * key/value pair to the <code>os</code>.
	 *
   	 * @param  os      		the output stream.
	 * @param  key      	the key to be placed into this property list.
	 * @param  value 		the value corresponding to <tt>key</tt>.
	 * @param  alignVal		the alignment of the value.
	 * @param  comment		the comment to be added before the key/value pair
	 * @throws IOException	if writing to BufferedWriter generates an error.
	 */
	protected static void saveProperty(BufferedWriter os, String key, String value, int alignVal, String comment) throws IOException
	{
		// Write the property name and value
		if (comment != null && comment.length() > 0)
		{
			// "Writes comments"
			os.write(comment, 0, comment.length());
			os.newLine();
		}

		// Convert the property name and value
		String name		= saveConvert(key, true);
			
		int written 	= name.length();
		os.write(name, 0, written);						
			
		if (value != null && value.length() > 0)
		{
			if (written < alignVal)
			{
				for (int i=written; i<alignVal; i++)
					os.write(' ');
			}
			
			// Add the (=)
			if (alignVal > 0)
			{
				os.write(keyValueSeparatorChar);
				os.write(' ');
			}
			else
			{
				os.write(keyValueSeparatorChar);
			}
				
			// Write the value
			String val	= saveConvert(value, false);	
			os.write(val);
		}

		// Add the new line
		os.newLine();	

		// Clean up
		comment	= null;
		key		= null;
		value	= null;

	}

	/**
	 * Performs intializing of Property object on load.
	 * 
	 */
	protected void initializeLoadVars()
	{}

   /**
	 * Creates and returns a copy of this object. The precise meaning of "copy" may depend on 
	 * the class of the object. The general intent is that, for any object x, the expression: 
	 *
	 * <pre>
	 *     x.clone() != x
	 * </pre>
	 * 
	 * will be true, and that the expression: 
	 * 
	 * <pre>
	 * x.clone().equals(x)
	 * </pre> 
	 * 
	 * will be true, but these are not absolute requirements. 
	 * 
	 * <p>
	 * By convention, the returned object should be obtained by calling super.clone. If a subclass 
	 * overrides this method, it should call super.clone to obtain the cloned instance. The classes 
	 * that override this method must implement the Cloneable interface.
	 * <p>
	 * The method does not perform a "deep copy. It only provides a "shallow copy" of the object.
	 * The object's properties will contain the same references as the orignal.
	 * 
	 * @return Returns a "shallow copy" of the object.
	 * @exception CloneNotSupportedException  If cloning is not supported
	 */
	public Object clone() throws CloneNotSupportedException, NullPointerException
	{
		// Creates a shallow copy of the object
		return super.clone();
	}

	/**
	 * Set the basePath for this Properties object.
	 * 
	 * @param	str	String representation of the basePath
	 */
	protected void setBasePath(String str)
	{
		if (str == null)
			basePath = null;
		else if (str.length() > 0)
		{
			File tmpFile = new File(str);
			if (tmpFile != null)
			{
				if (tmpFile.isDirectory())
				{					
					try
					{
						basePath	= tmpFile.getCanonicalPath();
					}
					catch (Exception e)
					{
						basePath	= tmpFile.getAbsolutePath();
					}
					
					if (basePath.charAt(basePath.length()-1) != File.separatorChar)
						basePath = basePath + File.separatorChar;
				}
			}
		}
	}


}
