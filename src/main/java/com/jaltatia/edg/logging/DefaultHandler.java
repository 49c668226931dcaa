package com.jaltatia.edg.logging;

import java.util.Date;

/**
 * <b>DESCRIPTION</b>.  We provide a default message handler that logs to the console.
 * Only messages at or above the console level are displayed; by default that
 * is every level.
 *
 *
 */
class DefaultHandler implements MessageHandler
{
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

      System.out.println(new StringBuffer()
          .append(prefix)
          .append("[")
          .append(now.toString()).append("] ")
          .append(msg)
          .toString());
    }
    if(level>=Message.GetMessageLevel())
    {
    }
    return true;
  }

  public boolean Exception(String msg, Object ex)
  {
    // We just return false letting Message class handle the details
    return false;
  }
}
