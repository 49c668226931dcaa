/*
 * Serves one accepted client socket on its own thread by pairing it with a new connection to a
 * local agent on port 4000. Bytes from the client are skipped until a '0' byte arrives, which is
 * passed to the agent; after that, everything the agent sends is relayed back to the client. Any
 * exception ends run through the catch, and the finally block closes the client socket.
 */
package com.jaltatia.gwagent;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

class ClientServiceThread extends Thread
{
	Socket          m_clientSocket;
  int             m_clientID = -1;
  boolean         m_bRunThread = true;

  ClientServiceThread( Socket s, int i )
  {
    m_clientSocket = s;
    m_clientID = i;
  }

  public void run()
  {
    BufferedReader         in = null;
    PrintWriter         	out = null;
    PrintWriter         	out_To_gwagent = null;
    PrintWriter     		out_To_client = null;
    
    System.out.println("Accepted Client : ID - " + m_clientID + " : Address - " 
												+ m_clientSocket.getInetAddress().getHostName());
    try
    {
			InputStream in_client = m_clientSocket.getInputStream();	
    	m_clientSocket.getOutputStream();
			
			Socket socket_gwagent;
			try 
			{
			    socket_gwagent = new Socket( "localhost", 4000 );
			} 
			catch ( UnknownHostException uhe ) 
			{
		    	System.out.println("Unknown Host :localhost");
			    socket_gwagent = null;
			} 
			catch ( IOException ioe ) 
			{ 
		    	System.out.println("Cant connect to server at 12111. Make sure it is running.");
			    socket_gwagent = null;
			}
			
			out_To_gwagent = new PrintWriter( new OutputStreamWriter ( socket_gwagent.getOutputStream( ) ) );
			
			int test = 0;
			
			DataInputStream din = new DataInputStream(in_client);
			       
			// skip client bytes until a '0' (48) arrives, which is forwarded
			while(test != -1)
			{
				// readByte returns a signed value from -128 to 127 and throws EOFException at end
				// of stream instead of returning -1.
				test = din.readByte();
         		 if( test == 48 )
         		 {
         		  // terminate loop
         		  out_To_gwagent.print(test);
         		  break;
         		 } //endif				
           }//endwhile
           
            
           out_To_client = new PrintWriter(new OutputStreamWriter(m_clientSocket.getOutputStream()));
           
           InputStream in_gwagent = socket_gwagent.getInputStream();	
           DataInputStream din_from_agent = new DataInputStream(in_gwagent); 
            
            
            test = 0;
           while(test != -1)
           {
            test = din_from_agent.readByte();
            // Each byte from the agent is also written as signed decimal text with no separator;
            // e.g. byte 65 becomes "65".
            out_To_client.print(test);
           }//endwhile
           
	   }
       catch (Exception e) //Error in talking to the socket, exit run()
       { 
       	   	e.printStackTrace();
       }
       finally
       {
          try
          {
            if(in != null)
              in.close();
            if(out != null)
              out.close();
            // Closing the socket also closes the streams taken from it.
            m_clientSocket.close();
            System.out.println("...Stopped");
          }    
          catch(IOException ioe)
          {
            ioe.printStackTrace();
          }
       }
    }
}
