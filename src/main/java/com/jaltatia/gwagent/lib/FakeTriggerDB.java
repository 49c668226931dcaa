/*
 * A TriggerDB that reads trigger lists straight from the directory over one StandLdapCommandStream
 * opened with the super-user credentials. A lookup by DN reads the entry "triggerClass=top," + dn,
 * a lookup by type reads "triggerClass=<type>," + root, and in both the attribute named when + op
 * holds trigger names that FakeEnumeration then fetches. The transaction and create methods do
 * nothing, fetch and allTriggers return null, and deleteTrigger passes the name to
 * Trigger.deleteTrigger.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapEntry;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;

import java.io.IOException;

public class FakeTriggerDB extends TriggerDB
{
   StandLdapCommandStream s;
   /**
    * The field initializer copies Initialization.root when the object is built, so configuration
    * must be loaded before construction.
    */
   String root = Initialization.root;
   
   FakeTriggerDB() throws IOException
   {
      try
      {
         // Host, port and credentials also come from Initialization; LDAP failures reach the
         // caller as IOException carrying the LDAP message text.
         s = new StandLdapCommandStream(Initialization.super_user_auth, Initialization.host, Initialization.remoteport);
      }
      catch(LdapException e)
      {
         throw new IOException(e.toString());
      }
   }
   
   
   /**
    * Both arguments are ignored; every connection shares the outer stream and root.
    */
   public Connection connect(Authorization auth, boolean server)
   {
      return new FakeTriggerConnection();
   }
   
   
   class FakeTriggerConnection extends Connection
   {
      FakeTriggerConnection()
      {
         super();
      }
      
      
      public void start()
            throws LdapException.LdapTransactionException
      {
      }
      
      
      public void rollback()
            throws IOException, LdapException.LdapTransactionException
      {
      }
      
      
      public void commit()
            throws IOException, LdapException.LdapTransactionException
      {
      }
      
      public void close() throws IOException
      {
      }


      public void createTrigger(Trigger trigger)
            throws IOException, LdapException.LdapNameNotUniqueException, DN.InvalidDN, LdapException.LdapTransactionException
      {
      }
      
      
      public void deleteTrigger(String triggerName)
            throws IOException, LdapException.LdapNameNotFoundException, LdapException.LdapTransactionException
      {
         try
         {
            System.out.println(triggerName + " " + root);
            // LDAP errors are rewrapped as IOException, so the declared LdapException subtypes do
            // not escape from here.
            Trigger.deleteTrigger( triggerName, s, root );
         }
         catch( LdapException e )
         {
            throw new IOException(e.toString());
         }
      }


      public Trigger fetch(String triggerName)
            throws IOException, LdapException.LdapNameNotFoundException, LdapException.LdapTransactionException
      {
         return null;
      }
      
      
      public TriggerEnumeration allTriggers()
            throws IOException, LdapException.LdapTransactionException
      {
         return null;
      }
      
      
      public TriggerEnumeration dnGet(String dn, String op, String when)
            throws IOException, DN.InvalidDN, LdapException.LdapTransactionException
      {
         LdapEntry entry = null;
         try
         {
            entry = s.getEntry("triggerClass=top," + dn);
         }
         catch(LdapException.LdapNameNotFoundException e)
         {
            // A missing entry means no triggers: an empty enumeration is returned instead of an
            // error.
            return new FakeEnumeration();
         }
         catch(LdapException e)
         {
            throw new IOException(e.toString());
         }

         // The attribute name puts timing before operation, so when "before" and op "modify" read
         // the attribute "beforemodify".
         String[] strings = entry.getValue(when + op);

         return new FakeEnumeration(strings, s, root);
      }

      public void deleteAllTriggers()
         throws IOException
         , LdapException.LdapTransactionException
      {
      }

      public TriggerEnumeration typeGet(String type, String op, String when)
            throws IOException, LdapException.LdapTransactionException
      {
         LdapEntry entry = null;
         try
         {
            // Type entries sit directly under the configured root, while DN entries sit under the
            // watched entry itself.
            entry = s.getEntry("triggerClass=" + type + ","+ root);
         }
         catch(LdapException.LdapNameNotFoundException e)
         {
            return new FakeEnumeration();
         }
         catch(LdapException e)
         {
            throw new IOException(e.toString());
         }
   
         String[] strings = entry.getValue(when + op);
         return new FakeEnumeration(strings, s, root);
      }
   }
         
         
   public static void main(String[] argv)
         throws IOException, LdapException, DN.InvalidDN
   {
      // Configuration is loaded first because the constructor below reads host, port, credentials
      // and root from Initialization.
      Initialization.setInitialization("../../ltap.config"); // sets up Initialization
      FakeTriggerDB db = new FakeTriggerDB();
      TriggerDB.Connection connection = db.connect(new Authorization(), true);
      connection.start();
      
      // Prints the triggers registered for a type, then those for one DN, by name.
      TriggerDB.TriggerEnumeration e = connection.typeGet("person", "modify", "before");
      while(e.hasMoreElements())
      {
         Trigger t = e.nextElement();
         System.out.println("trigger=" + t.triggerName);
      }
      
      e = connection.dnGet("cn=L. Tap,  o=bob", "modify", "before");
      while(e.hasMoreElements())
      {
         Trigger t = e.nextElement();
         System.out.println("trigger=" + t.triggerName);
      }
      
      connection.commit();
   }
}
