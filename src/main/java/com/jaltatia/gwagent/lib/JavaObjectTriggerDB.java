package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;

import java.io.File;
import java.io.IOException;

/** 
 * Java object implementation of the trigger database.
 *
 */

public class JavaObjectTriggerDB extends TriggerDB
{

   Object syntax;

   /** 
    * This object implements the Connection for the JAVA object implementation.
    *
    */

   class JavaObjectConnection extends Connection 
   {
      boolean transactionActive;
      boolean update;
      boolean server;
      Authorization auth;
      MemoryTriggerDB readDB;

      private void checkTrans(boolean active) throws LdapException.LdapTransactionException
      {
	 if (active == transactionActive) return;
	 else throw new LdapException.LdapTransactionException();
      }

      /**
       * This method deletes triggers subject to two conditions as mentioned 
       * below. 
       * @param t Object that represents a trigger in the trigger database
       * @exception LdapException.LdapAuthException If the caller is neither a 
       * client nor super_user.
       * @exception LdapException.LdapTransactionException delete called outside 
       * transaction 
       */
      private void deleteTrigger(Trigger t) throws LdapException.LdapAuthException, 
      LdapException.LdapTransactionException
      {
	 checkTrans(true);
	 if (t.triggerAuth.equals(auth) || auth.equals(super_user))
	 {
	    backup.deleteTrigger(t); 
	    update = true;
	 }
	 else
	    throw new LdapException.LdapAuthException();
      }

      JavaObjectConnection(Authorization auth, boolean server)
      {
	 this.server=server;
	 transactionActive = false;
	 this.auth = auth;
	 if (server) 
	 {
	    this.readDB = backup;
	 }
	 else
	    this.readDB = active;
      }

      public void close() throws IOException
      {
	 try
	 {
	    if (transactionActive) rollback();
	 }
	 catch (LdapException.LdapTransactionException e)
	 {
	 }
      }

      public void start() throws LdapException.LdapTransactionException
      { 
	 checkTrans(false); 
	 update = false; 
	 synchronized (quiescing)
	 {
	    transactionActive = true;
	    startCount++;
	 }
      }

      public void commit() throws IOException, LdapException.LdapTransactionException
      { 
	 checkTrans(true); 
	 decrement();
	 if (update)
	 {
	    backup.write(file, file1);
	    synchronized (quiescing)
	    {
	       synchronized(JavaObjectTriggerDB.this) 
	       {
	    	  if (startCount > 0) try {JavaObjectTriggerDB.this.wait();} catch (InterruptedException e) {}
	       }
	       active.copy(backup);
	    }
	    backup.copy(new MemoryTriggerDB(active));
	 }
	 transactionActive = false;
      }

      public void rollback() throws IOException, LdapException.LdapTransactionException
      { 
	 checkTrans(true); 
	 decrement();
	 if (update) 
	 {
	    try 
	    {
	       backup.copy(new MemoryTriggerDB(file, syntax));
	    } 
	    catch (Exception e)
	    {
	       throw new IOException(e.toString());
	    }
	 }  
	 transactionActive = false;
      }

      public TriggerEnumeration dnGet(String dn, String op, String when) 
      throws IOException, DN.InvalidDN, LdapException.LdapTransactionException
      {
	 checkTrans(true); 
	 return readDB.dnGet(dn, op, when);
      }

      public TriggerEnumeration typeGet(String type, String op, String when) 
      throws IOException, LdapException.LdapTransactionException
      {
	 checkTrans(true);
	 return readDB.typeGet(type, op, when);
      }

      public Trigger fetch(String name) throws IOException, LdapException.LdapNameNotFoundException,
      LdapException.LdapTransactionException
      {
	 checkTrans(true); 
	 return readDB.fetch(name);
      }

      public void createTrigger(Trigger trigger) throws IOException, 
      LdapException.LdapNameNotUniqueException, DN.InvalidDN, 
      LdapException.LdapTransactionException
      {
	 checkTrans(true); 
	 update = true;
	 trigger.triggerAuth = auth; 
	 backup.createTrigger(trigger);
      }

      /**
       * This method is called to delete the trigger that contains the name as
       * passed in the argument name.
       * @param name Name of the trigger as given by the triggers administrators.
       * @exception IOException If there are problems with the Input/Output 
       * operations.
       * @exception LdapException.LdapNameNotFoundException If the name does not
       * exists as a trigger in the trigger database.
       * @exception LdapException.LdapAuthException If the caller is neither a 
       * client nor super_user.
       * @exception LdapException.LdapTransactionException delete called outside 
       * transaction 
       */
      public void deleteTrigger(String name) throws IOException, 
      LdapException.LdapNameNotFoundException, LdapException.LdapAuthException,
      LdapException.LdapTransactionException
      {
	 checkTrans(true);
	 deleteTrigger(backup.fetch(name));
      }

      public TriggerEnumeration allTriggers() throws IOException, LdapException.LdapTransactionException
      {
	 checkTrans(true);
	 return readDB.allTriggers();
      }

      public void deleteAllTriggers() throws IOException, LdapException.LdapAuthException,
      LdapException.LdapTransactionException
      {
	 update=true;
	 checkTrans(true); 
	 TriggerEnumeration all = backup.allTriggers();
	 while(all.hasMoreElements()) deleteTrigger(all.nextElement());
      }

   }

   File file;
   File file1;
   String directory;
   MemoryTriggerDB active;
   MemoryTriggerDB backup;

   /**
    * This method is called to decrement the number of started transactions.
    */
   private synchronized void decrement() { startCount--;  if (startCount==0) notifyAll(); }

   public Connection connect(Authorization auth, boolean server)
   {
      JavaObjectConnection j = new JavaObjectConnection(auth, server);
      return j;
   }

   Authorization super_user;
   protected int startCount;
   Object quiescing;

   static final String db = "db";
   static final String db1 = "db11";


   /**
    * This is the constructor that reads in the ldap directory path for trigger
    * registry.
    * @param directory Ldap directory path for trigger registry.
    * @param super_user Object that represents super user authorization.
    * @exception IOException If there are problems with the Input/Output 
    * operations.
    */
   public JavaObjectTriggerDB(String directory, 
      Authorization super_user, 
      Object syntax)
   throws IOException
   {
      this.syntax = syntax;
      this.directory = directory;
      this.super_user = super_user;
      startCount = 0;
      quiescing = new Object();
      this.file = new File(directory, db);
      file1 = new File(directory, db1);
      if (file.exists())
      {
	 try
	 {
	    this.active = new MemoryTriggerDB(file, syntax);
	 }
	 catch (Exception e)
	 {
	    Message.Exception("Exception initializing trigger information: ", e);
	    throw new IOException(e.toString());
	 }
      }
      else this.active = new MemoryTriggerDB(syntax);
      this.backup = new MemoryTriggerDB(active);
   }

   /**
    * This method is for testing and debugging purposes.
    */
   public static void main(String args[]) throws IOException, LdapException, DN.InvalidDN
   {
      Authorization su = new Authorization("cn=Directory Manager", "<password>");
      AttributeSyntax syntax = new AttributeSyntax();
      TriggerDB db = new JavaObjectTriggerDB("db", su, syntax);
      Connection c = db.connect(su, true);
      Trigger t;
      TriggerEnumeration all;
      c.start();
      c.deleteAllTriggers();
      t=new Trigger();
      t.triggerWhen="before";
      t.triggerOp="modify";
      t.triggerScope="type";
      t.triggerIP="trigger-host.example";
      t.triggerPort="35126";
      t.triggerClassOrDn="person";
      t.triggerName="test name";
      t.triggerAuth=su;
      c.createTrigger(t);
      t=new Trigger();
      t.triggerWhen="before";
      t.triggerOp="modify";
      t.triggerScope="type";
      t.triggerIP="trigger-host.example";
      t.triggerPort="35126";
      t.triggerClassOrDn="person";
      t.triggerName="west name";
      t.triggerAuth=su;
      c.createTrigger(t);
      t=new Trigger();
      t.triggerWhen="before";
      t.triggerOp="modify";
      t.triggerScope="base";
      t.triggerIP="trigger-host.example";
      t.triggerPort="35126";
      t.triggerClassOrDn="o=test, o=bob";
      t.triggerName="rest name";
      t.triggerAuth=su;
      c.createTrigger(t);
      c.commit();
      c.start();
      all = c.allTriggers();
      System.out.println("printing in original db");
      while(all.hasMoreElements())
      {
	 t = all.nextElement();
	 t.print();
      }
      System.out.println("done printing in original db");
      t = c.fetch("test name");
      System.out.println("fetch by name");
      t.print();
      System.out.println("fetch by bad name");
      try
      {
	 t = c.fetch("best name");
	 System.out.println("non exist fetch succeeds");
      }
      catch (LdapException.LdapNameNotFoundException e) 
      {}
      all = c.dnGet("o=test, o=bob", "modify", "before"); 
      System.out.println("printing dn triggers");
      while(all.hasMoreElements())
      {
	 t = all.nextElement();
	 t.print();
      }
      all = c.typeGet("person", "modify", "before");
      System.out.println("printing type triggers");
      while(all.hasMoreElements())
      {
	 t = all.nextElement();
	 t.print();
      }
      System.out.println("deleting: rest name");
      c.deleteTrigger("rest name");
      c.commit();
      db = new JavaObjectTriggerDB("db", su, syntax);
      c = db.connect(su, true);
      c.start();
      all = c.allTriggers();
      System.out.println("printing all in new db");
      while(all.hasMoreElements())
      {
	 t = all.nextElement();
	 t.print();
      }
      c.commit();
   }

}
