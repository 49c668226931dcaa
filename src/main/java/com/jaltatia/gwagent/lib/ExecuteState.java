/*
 * Tracks a fixed number of concurrently running actions. Each decrement merges a result code and
 * an optional message and lowers the count, and the call that reaches zero wakes a thread waiting
 * on this object. stop marks the state done so later decrements are ignored, and if actions are
 * still outstanding it merges the configured time-out disposition.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

class ExecuteState
{
   int active_threads;
   int result;
   String debug;
   boolean done=false;
   private StringBuffer m_msgBuf; 

    public String getMessage()
    {
	return m_msgBuf.toString();
    }

   /**
    * Keeps the worst result seen: FailCommand always wins, and NoExecuteCommand replaces only
    * ExecuteCommand, so results 2, then 3, then 1 leave 3.
    */
   private void merge_result(int result)
   {
      if (result == Execute.FailCommand)
      {
         this.result = result;
      }
      else if (result == Execute.NoExecuteCommand &&  this.result != Execute.FailCommand)
      {
         // result initialized to ExecuteCommand
         this.result = result;
      }
   }


    synchronized void stop()
    {
       done = true;
       if (active_threads != 0)
       {
          Message.Trace("triggers time out: " + debug);
          // Initialization.timeout must be a TimeOutDisp or this cast throws ClassCastException.
          Trigger.TimeOutDisp t = (Trigger.TimeOutDisp) Initialization.timeout;
          merge_result(t.disposition);
       }
    }

    synchronized public void decrement(int nResult, String strMsg)
    {
	// strMsg must not be null; non-empty messages are joined with the platform line separator and
	// empty ones add nothing.
	if (strMsg.length() > 0)
	{
	    if (m_msgBuf.length() > 0)
		m_msgBuf.append(System.getProperty("line.separator"));
	    m_msgBuf.append(strMsg);
	}
	decrement(nResult);
    }

    synchronized public void decrement(int result)
    {
       // Results that arrive after stop are dropped, so a late action cannot change the merged
       // result.
       if(done)
       {
          Message.Trace("returning from decrement without decrementing threads counter");
          return;
       }

       merge_result(result);
       active_threads--;
       Message.Trace("decrementing active threads in ExecuteState for: " + debug);
       Message.Trace("remaining active threads in ExecuteState: " + active_threads);

       if (active_threads == 0)
       {
          // Wakes one thread waiting on this object's monitor once every action has reported.
          notify();
       }
    }

    ExecuteState ( int active_threads, String debug )
    {
       this.result = Execute.ExecuteCommand;
       this.active_threads = active_threads;
       this.debug = debug;
	  m_msgBuf = new StringBuffer(128);
    }
}
