package com.jaltatia.edg.logging;

import java.io.IOException;
import java.util.Date;

/**
* <b>DESCRIPTION</b>.  A message handler that writes messages to a log file.
* Only messages at or above the console level are written.
* 
* 
*/
public class WriteToFileHandler implements MessageHandler
{
  /**
  * Constructor 
  * 
  * @param log - String of the log file.
  * 
  */
  
  public WriteToFileHandler(String log)
  {
    initLog(log,false);  
  }
  
  public WriteToFileHandler(String strLog,boolean bAppend)
  {
    initLog(strLog,bAppend);  
  }

  private void initLog(String strLog,boolean bAppend)
  {
    try
    {
      m_fw = new java.io.FileWriter(strLog,bAppend);
    }
    catch(java.io.IOException e)
    {
      Message.Error(new StringBuffer()
            .append(" Log File \"")
            .append(strLog)
            .append("\" could not be opened ")
            .append(bAppend?"for append.":".")
            .toString());
      m_fw = null;        
    }
    
    m_crlf = System.getProperty("line.separator");
  }
  
  /**
  * Records messages at or above the console level. 
  * 
  * @param level Type of message being logged (Info, Warning, Error, etc).
  * @param msg String message.
  * @return boolean value - false if the message could not be written,
  * otherwise true if passThrough is false 
  * 
  */
  public boolean OnMessage(int level, String msg)
  {
    if(level>=Message.GetConsoleLevel())
    {
      String prefix = "?: ";
      switch(level)
      {
        case Message.ERROR:
          prefix = "E: "; break;
        case Message.WARNING:
          prefix = "W: "; break;
        case Message.INFO:
          prefix = "I: "; break;
        case Message.TRACE:
          prefix = "T: "; break;
      }
      
      Date now = new Date();
      String outstr = new StringBuffer()
          .append(prefix)
          .append("[")
          .append(now.toString()).append("] ")
          .append(msg)
          .toString();

      if(m_fw == null) 
        return false;

      try
      {
        m_fw.write( new StringBuffer()
                    .append(outstr)
                    .append( m_crlf )
                    .toString());
        m_fw.flush();
      }
      catch(IOException e)
      {        
        return false;
      }
        
    }
    
    if(level>=Message.GetMessageLevel())
    {
    }
    return !m_bPassThrough;
  }

 /**
  * Handles Exceptions based on String msg
  *
  * @param msg String message.
  * @param ex An exception object
  * @return boolean value - always false
  *
  */
  public boolean Exception( String msg, Object ex )
  {
    // We just return false letting Message class handle the details
    return false;
  }

  /**
  * Passes recorded messages onto other handlers
  * 
  * @param bPass - boolean value to set m_bPassThrough
  * 
  */
  public void PassLoggedMessages( boolean bPass )
  {
    m_bPassThrough = bPass;
  }

  private String m_crlf;
  private java.io.FileWriter m_fw;
  private boolean m_bPassThrough = false;
}
