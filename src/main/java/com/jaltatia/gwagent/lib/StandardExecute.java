package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * a class to handle standard trigger calls. for one trigger fire
 */
class StandardExecute extends Execute {
	public void run() {
		Msg msg;
		Socket socket = null;
		String pIP = trigger.triggerIP;
		int pPort = new Integer(trigger.triggerPort).intValue(); 
		try {
			socket = new Socket(trigger.triggerIP, new Integer(trigger.triggerPort).intValue());
			msg = getMsg(socket);
			Message.Trace("command: " + list.command_number + " being sent to GWDSM");
			msg.print(socket.getOutputStream());
			InputStream input = socket.getInputStream();
			StringBuffer strBuf = new StringBuffer(512);
			int nResult = ProcessExtendedResult(input, strBuf);
			Message.Trace("done ProcessingExtendedResult: " + list.command_number);
			notify(nResult, strBuf.toString());
		}
		catch (Exception e) { 
			Message.Warning("socket exception while processing on command: " + list.command_number);
			notify(e); 
		}
		try {
			if (socket != null) socket.close();
		}
		catch (IOException x) {
			Message.Warning("socket exception on command: " + list.command_number);
		}
	}
	
	/**
	 * Read the trigger return code and the string message that may have been appended to the trigger
	 * by GWDSM.
	 * @param stream the trigger connection's input
	 * @param buf receives "ldapcode|message" text
	 * @return the trigger result code
	 */
	private int ProcessExtendedResult(InputStream stream, StringBuffer buf)
	{
		int nResult = 0;
		try	{
			Message.Trace("waiting for GWDSM results for command: " + list.command_number);
			nResult = stream.read();
			Message.Trace("Received GWDSM results for command: " + list.command_number + " result is: "+Integer.toString(nResult));
			if (nResult == 100) {
				//the server returned an extended string, so process the string and read the actual result
				nResult = stream.read();
			}
			else {
				//old behavior processing -- no extended string returned
				if (nResult == 3)
				{
					// insert the basic string in the buffer
					buf.append(80).append("|The Enterprise Directory Gateway rejected the request.");
				}
				return nResult;
			}
		}	catch (IOException e)	{
			//if we get an IOexception before results are obtained, try sending old TriggerError back
			// but log that there was an error at the socket layer also
			Message.Warning("IO read/socket exception before results obtained on command: " + list.command_number);
			nResult = 3; 
			buf.append(2).append('|').append(
				"The Gateway LDAP Agent received an indeterminate response; the update MAY have failed.  Please refresh your object.");
			return nResult;
		}

		// read the LDAP result code
		try	{
			int nLDAPCode = stream.read();
			buf.append(nLDAPCode).append('|');
		}
		catch (IOException e)	{
			return nResult;
		} 

		// and, try to read as much as we can of the error message
		try	{
			while (true) {
				int ch = stream.read();
				if (ch == -1 || (char)ch=='\0') break;
				buf.append((char)ch);
			}
		}
		catch (IOException e)	{
			buf.append("...<communication error: part of message may have been lost>");
		}

		return nResult;
	}
}
