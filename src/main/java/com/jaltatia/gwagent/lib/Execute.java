/*
 * Base for trigger actions that each run on their own thread and report to a TriggerList.
 * GetExecute creates an instance and sets trigger and resource, then execute_action stores the
 * operation context and starts the thread. getMsg builds the outgoing Msg from the image, and the
 * notify methods forward an outcome or an exception to the list's decrement.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;

import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Execute extends Thread
{

    /**
     * ExecuteState merges these codes so FailCommand outranks NoExecuteCommand, which outranks
     * ExecuteCommand.
     */
    public static final int ExecuteCommand = 1;
    public static final int NoExecuteCommand = 2;
    public static final int FailCommand = 3;

    public static abstract class ActionResource
    {
        public abstract void dealloc() ;
    }

   /**
    * Named resources held for actions; dealloc releases every stored entry, and a put under an
    * existing name replaces the earlier resource, as Hashtable does.
    */
   public static class ActionResourceList
   {
       private Hashtable table;

       public ActionResourceList()
       {
          table = new Hashtable();
       }


       // Go through list of allocated resources and call dealloc() on them
       public void dealloc()
       {
           Enumeration resources = table.elements();

           while(resources.hasMoreElements() )
           {
              ActionResource resource = (ActionResource) resources.nextElement();
              resource.dealloc();
           }
       }


       public ActionResource get(Object name)
       {
           ActionResource r =    (ActionResource) table.get(name);
           return r;
       }

       public void put(Object name, ActionResource r)
       {
          table.put(name, r);
       }
   }


   protected Trigger trigger;
   protected TriggerList list;
   protected String dn;
   protected Image image;
   protected String debug;
   protected int ldap_status;
   protected Authorization bind_auth;
   protected ActionResourceList resource;


   void notify(int result)
   {
      notify(result,"");
   }
   

   void notify(int result, String strMsg)
   {
      Message.Trace(trigger.triggerName + " (" + debug + ") " + "returns: " + result + "[" + strMsg + "]");
      list.decrement(result,strMsg);
   }


   void notify(Exception e)
   {
      Message.Exception(trigger.triggerName + "(" + debug + ") obtains exception: ", e);
      list.decrement(e);
   }


   Msg getMsg(Socket socket)
   {
      // Only attributes named in the trigger's fields of interest are taken, and triggerNeeds
      // chooses before, after or both images as Image.getAttributes does.
      Attribute[] a = image.getAttributes(trigger.triggerFieldsOfInterest, trigger.triggerNeeds);
      // Each call appends the socket's local port to debug, so the tag in later notify traces
      // identifies the connection; two calls append two ports.
      debug = debug + ":" + socket.getLocalPort();
      return new Msg(dn, a, debug, trigger, bind_auth, ldap_status);
   }


   public void execute_action( TriggerList list, String dn, Image image, String debug, int ldap_status, Authorization bind_auth)
   {
      this.list = list;
      this.dn = dn;
      this.image = image;
      this.debug = debug;
      this.ldap_status = ldap_status;
      this.bind_auth = bind_auth;
      // Fields are set before start() so the new thread sees them; a Thread can be started only
      // once, so each instance serves a single action.
      start();
   }

}
