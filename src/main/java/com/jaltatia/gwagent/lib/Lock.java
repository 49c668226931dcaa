package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

import java.io.IOException;
import java.util.Hashtable;

class Lock 
{
   private Quiesce quiesce;
   private Hashtable ltap_locks;
    
   /**
    * This method creates the quiesce object and instantiates the Hashtable
    * used to store the lock information.
    * @exception IOException If there are problems with input/output
    * operations.
    */
   Lock() throws IOException
   {
      quiesce=new Quiesce();
      ltap_locks = new Hashtable();
   }    

   /**
    * This method is called from the getLock or releaseLock methods to
    * work with the lock table.  If no lock exists for the DN, one is created.
    * @param dn of the object whose lock needs to be accessed
    * @returns the lock
    */
   private Queue getQueue(DN dn)
   {
      Object o = ltap_locks.get(dn);
      if (o == null)
      {
	 o = new Queue();
	 ltap_locks.put(dn, o);
      }
      return (Queue)o;
   }


   /**
    * This method is called to obtain the lock on the entry that is specified by
    * its distinguished name.  The dn, hashtable of locks held and debug information
    * for the entry is passed as a parameter.
    * @param dn Distinguished name of the entry.
    * @param session_locks Hashtable handle of the locks held for this session
    * @param debug Trigger debugging information
    */
   void getLock(DN dn, Hashtable session_locks, String debug)
   {
      Message.Trace("CommandProcessor.getLock on " + dn.toString());
      quiesce.incrementOrPause();
      Queue s;
      int number;
      synchronized(this)
      {
	 s = getQueue(dn);
	 number = s.enqueue();
	 session_locks.put(dn, dn);
      }
      s.wait(number, debug);
   }


   /**
    * This method is called to release the lock on the entry that is specified by
    * its distinguished name.  The dn, hashtable of locks held and debug information
    * for the entry is passed as a parameter.
    * @param dn Distinguished name of the entry.
    * @param session_locks Hashtable handle of the locks held for this session
    * @param debug Trigger debugging information
    */
   synchronized void releaseLock(DN dn, Hashtable session_locks, String debug)
   {
      Queue s = getQueue(dn);
      if (s.dequeue(debug)) ltap_locks.remove(dn);
      session_locks.remove(dn);
      quiesce.decrement();
   }

}
