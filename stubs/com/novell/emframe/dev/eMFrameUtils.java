// Stand-in for the portal host's utilities: not the portal, only what the module calls.
package com.novell.emframe.dev;

public class eMFrameUtils
{
	// Request attribute holding the message that the portal shows
	public static final String ERROR_MESSAGE		= "ErrorMessage";

	public static void setErrorMessage(Throwable t, TaskContext context)
	{
		context.getRequest().setAttribute(ERROR_MESSAGE, t.getMessage());
	}
}
