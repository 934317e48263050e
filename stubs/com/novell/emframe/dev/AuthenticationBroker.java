// Stand-in for the portal host's sign-in: the signed-in user is the one the portal was started with.
package com.novell.emframe.dev;

public class AuthenticationBroker
{
	private String m_userID			= null;
	private String m_password		= null;

	public AuthenticationBroker(String userID, String password)
	{
		m_userID		= userID;
		m_password	= password;
	}

	/**
	 * @return	{userID, password} of the signed-in user, or null when nobody is signed in.
	 */
	public String[] getIdentity()
	{
		return (m_userID != null && m_password != null) ? new String[] {m_userID, m_password} : null;
	}
}
