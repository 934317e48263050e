<%@ page contentType="text/html; charset=UTF-8" session="false" import="java.net.URLEncoder, java.util.Collection, java.util.Iterator, ElmeRa.iManager.QFServerList" %>
<%
	// Links and forms lead back to the portal's own address
	String portalURL = request.getContextPath() + "/portal";
	String showServerURL = (String)request.getAttribute("ShowServerURL");
%>
<html>
<head><title>Manage Servers</title></head>
<body>
<% if (showServerURL != null) { %>
	<h2><%= request.getAttribute("ShowServerName") %></h2>
	<form method="post" action="<%= showServerURL %>">
		<input type="hidden" name="userID" value="<%= request.getAttribute("userID") %>">
		<input type="hidden" name="password" value="<%= request.getAttribute("password") %>">
		<input type="submit" value="Open administration">
	</form>
<% } %>
<%
	String[] lists	= {"SpecifiedServers", "AutoDetectedServers"};
	String[] titles	= {"Admin-specified servers", "Auto-detected servers"};
	for (int i = 0; i < lists.length; i++)
	{
		Collection servers = (Collection)request.getAttribute(lists[i]);
%>
	<h2><%= titles[i] %></h2>
	<table>
<%
		for (Iterator it = (servers != null) ? servers.iterator() : null; it != null && it.hasNext(); )
		{
			QFServerList.QFServer qfs = (QFServerList.QFServer)it.next();
			String name = URLEncoder.encode(qfs.getDisplayName(), "UTF-8");
%>
		<tr>
			<td><a href="<%= portalURL %>?func=showServer&amp;ServerName=<%= name %>"><%= qfs.getDisplayName() %></a></td>
			<td><%= qfs.getAdminURL() %></td>
<% if (QFServerList.SPECIFIED.equals(qfs.getServerType())) { %>
			<td><a href="<%= portalURL %>?func=removeServer&amp;ServerName=<%= name %>">Remove</a></td>
<% } %>
		</tr>
<%		} %>
	</table>
<%	} %>
	<h2>Add a server</h2>
	<form method="post" action="<%= portalURL %>">
		<input type="hidden" name="func" value="addServer">
		Name <input type="text" name="ServerName">
		URL <input type="text" name="ServerURL">
		<input type="submit" value="Add">
	</form>
</body>
</html>
