/*
 * Runs the request loop for one client socket and sends results back to that client. run parses
 * commands one after another from the socket, keeps the latest authorization seen, and hands each
 * command to the CommandProcessor through processBefore. The processor then calls back into
 * notifyBefore with a decision code, and into notifyCommand with responses, which are written to
 * the socket. close shuts the socket once and then closes the processor. setProcessor must be
 * called before the thread starts, because run and the callbacks use the processor without a null
 * check.
 */
package com.jaltatia.gwagent;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.lib.Authorization;
import com.jaltatia.gwagent.lib.CommandProcessor;
import com.jaltatia.gwagent.lib.Initialization;
import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.gwagent.my_ldap.StandLdapCommand;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

class CommandLoop extends Thread implements CommandProcessor.ClientCommunication
{
  private CommandProcessor processor;
  private Socket           client;
  /**
   * Set by close so that a later close call returns at once.
   */
  boolean     closed = false;

  CommandLoop( Socket c )
  {
    client = c;
  }
  
  void setProcessor( CommandProcessor cp )
  {
    processor = cp;
  }

  /**
   * Acts on the processor's decision for one command: -1 drops it with no reply, 3 replies with an
   * error, 2 replies with success without running it and reports completion, and 1 has the
   * processor run it; any other code does nothing. An exception in these steps closes the
   * connection.
   */
  public void notifyBefore(Object commandSummary, LdapCommand baseCommand, int nResult, String strMsg)
  {
    boolean nDebug = false;
    if( Initialization.debug>0 )
    {
      nDebug = true;
    }

    if(nDebug)
      Message.Trace("IN: notifyBefore() Step 1");

    StandLdapCommand command = (StandLdapCommand) baseCommand;

    if(nDebug)
      Message.Trace("IN: notifyBefore() Step 2");

    try
    {
      switch(nResult)
      {
        case -1: // discard
          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 3");
          return;
  
        case 3: // fail command
        {
          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 4");

          System.err.println("Execute.FailCommand mode");
          int nLDAPCode=81;
          // message may carry an LDAP result code as "code|text"
          int nIdx=strMsg.indexOf('|');
          // The code is used only if at least one char comes before the bar; Integer.decode also
          // accepts hex such as "0x20". E.g. "32|No such object" gives code 32 and text "No such
          // object", "5|" gives code 5 and empty text, and "abc|x" fails to parse, which keeps 81
          // and the full text.
          if(nIdx>0)
          {
            try
            {
              Integer iCode = Integer.decode(strMsg.substring(0,nIdx));
              if(strMsg.length()>nIdx+1)
                strMsg = strMsg.substring(nIdx+1);
              else
                strMsg = "";
              nLDAPCode = iCode.intValue();
            }
            catch(NumberFormatException e)
            {
            }
          }

          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 5");

          notifyCommand(command.response(nLDAPCode,strMsg));

          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 6");
        }
        break;

        case 2: // no execute command
          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 7");

          System.err.println("Execute.NoExecuteCommand mode");
          // Replies with result code 0, then tells the processor that the command finished with
          // that same code.
          notifyCommand(command.response(0));

          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 8");

          processor.processAfter(commandSummary, 0);

          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 9");

          break;
  
        case 1: // execute command
        {
          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 10");

          System.err.println("Execute.ExecuteCommand mode");

          processor.processCommand(command, commandSummary);

          if(nDebug)
            Message.Trace("IN: notifyBefore() Step 11");
        }
      }
    }
    catch( Exception e )
    {
      Message.Error("Failure communicating result to client. Possibly cannot connect to LDAP server.");
      close(e);
    }

    if(nDebug)
      Message.Trace("OUT: notifyBefore() Step 12");
		
	}
	
  /**
   * Writes a response to the client socket. Once close has set client to null, responses are
   * dropped silently, and a write failure closes the connection.
   */
  public void notifyCommand( LdapCommand baseResponse )
  {
    StandLdapCommand response = (StandLdapCommand) baseResponse;

    try
    {
      if( client!=null )
      {
        response.put(client.getOutputStream());
      }
    }
    catch( IOException e )
    {
      close( e );
    }

  }
	
	/**
	 * synchronized together with the closed flag, so the shutdown steps run at most once even if
	 * several threads call close together.
	 */
	public synchronized void close( Exception e )
  {
    try
    {
  		if( closed )
  		{
  			return;
  		}
      closed = true;
      
      Message.Info("GWAgent attempting to terminate connection to LDAP...");
      
  		if( client!=null )
      {
  			// With linger on, close may block for up to 1500 seconds while unsent data remains.
  			client.setSoLinger(true,1500);
      }

  		if( client!=null )
      {
  			client.close();
      }

      client = null;
      
      Message.Info("GWAgent terminated connection to LDAP successfully.");

  		if( Initialization.debug>0 )
      {
        if( e instanceof EOFException )
        {
          Message.Trace( new StringBuffer()
              .append("EOF Exception, closing connection (")
              .append( processor.connection_count )
              .append(")")
              .toString());
        }
        else
        {
          Message.Exception( new StringBuffer()
              .append("Connection (")
              .append( processor.connection_count )
              .append(") closed: ")
              .toString(),e );
        }
      }	
      // The processor is closed after the socket; an exception here is logged by the catches
      // below.
      processor.close();
    }
    catch(IOException f)
    {
      Message.Exception("IOException in CommandLoop.close()",f);
    }
    catch(Exception eOther)
    {
      Message.Exception("Unexpected exception in CommandLoop.close()",eOther);
    }
  }
	
  public void run()
  {
    StandLdapCommand command = null;
    // Starts with an empty Authorization, so commands that come before any authorization still
    // have one; each command that carries one replaces it for all later commands.
    Authorization auth = new Authorization();

    if( client!=null )
    {
      try
      {
        client.setKeepAlive(true);    
        InputStream input = client.getInputStream();
        // Repeats until reading a command fails: a socket error, end of stream or any parse
        // exception breaks out. The loop does not call close itself.
        while(true)
        {
          try
    			{
            command = new StandLdapCommand(input);
            Authorization t = command.get_auth();
            if(t != null)
            	auth = t;
          }
          catch( SocketException e )
          {
            Message.Error(new StringBuffer()
                    .append("Client connection closed: Connection to LDAP server dropped. LDAP server may be down. ")
                    .append(e)
                    .toString());
            break;
          }
          catch( EOFException e )
          {
            Message.Info(new StringBuffer()
                    .append("Client connection close: Client executed unbind or dropped connection. ")
                    .append(e)
                    .toString());
            break;
          }
          catch( Exception e )
          {
            Message.Error(new StringBuffer()
                    .append("Command not processed due to exception. ")
                    .append(e)
                    .toString());
            break;
          }
    
          processor.processBefore(auth,command);
          try
          { 
            // Pauses 40 ms after each command; an interrupt is only logged and the loop goes on.
            Thread.sleep(40); 
          }
          catch( InterruptedException ie )
          {    
            Message.Error(new StringBuffer()
                          .append("Command not processed due to time out. [2] ")
                          .append(ie)
                          .toString());
          }
        }
      }
      catch(Exception e)
      {
        // Catches failures of setKeepAlive and getInputStream, and of processBefore, which lies
        // outside the inner try.
        Message.Error(new StringBuffer()
                      .append("Command not processed due to exception. Final Catch. ")
                      .append(e)
                      .toString());
      }
    }
    Message.Info("End of Command Processing loop. Client terminated connection or LDAP server dropped the client");
  }
}
