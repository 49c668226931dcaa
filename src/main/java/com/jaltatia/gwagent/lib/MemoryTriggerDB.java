package com.jaltatia.gwagent.lib;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.gwagent.LdapException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * Java Object implementation of database.  This is
 * built on top of the a Java hashtable object which can
 * serialize itself to a file, and be regenerated from a file.
 *
 */

class MemoryTriggerDB implements Serializable
{

   /** 
    * This method returns an initialized key used to access the trigger database by
    * calling the constructor with appropriate arguments.
    * @param trigger The trigger object initialized with trigger information.
    * @return Returns an EventConditionKey object.
    * @exception DN.InvalidDN If the distinguished name is not valid.
    */

   private EventConditionKey key(Trigger trigger) throws DN.InvalidDN
   {
      if (trigger.triggerScope.equals("type"))
	 return new EventConditionKey(trigger.triggerClassOrDn, 
	 trigger.triggerOp, 
	 trigger.triggerWhen);
      else 
	 return new EventConditionKey(new DN(trigger.triggerClassOrDn,syntax),
	 trigger.triggerOp, trigger.triggerWhen);
   }

   Hashtable triggersByName;
   Hashtable triggersByEventCondition;
   Object syntax;

   /** 
    * This method is used to copy the contents of a MemoryTriggerDB to the database object.
    * @param db Object whose triggersByName and triggersByEventCondition tables are taken over
    */

   void copy(MemoryTriggerDB db)
   {
      this.triggersByName = db.triggersByName;
      this.triggersByEventCondition = db.triggersByEventCondition;
   }

   /**
    * This method obtains the enumeration of triggers based on dn, op, correct
    * type.
    *
    */

   public TriggerDB.TriggerEnumeration dnGet(String dn, String op, String when)
   throws DN.InvalidDN
   {
      EventConditionKey k = new EventConditionKey(new DN(dn, syntax), op, when);
      Hashtable h =  (Hashtable) triggersByEventCondition.get(k);
      if (h==null) return new NullEnumeration();
      return new MemoryTriggerEnumeration(h.elements());
   }

   /**
    * This method obtains the enumeration of triggers based on name, op, correct
    * type and returns the triggers that match this find.
    *
    */

   public TriggerDB.TriggerEnumeration typeGet(String type, String op, String when)
   {
      EventConditionKey k = new EventConditionKey(type, op, when);
      Hashtable h = (Hashtable) triggersByEventCondition.get(k);
      if (h==null) return new NullEnumeration();
      return new MemoryTriggerEnumeration(h.elements());
   }

   /**
    * This method fetches the trigger object to locate a particular trigger.
    *
    */

   public Trigger fetch(String name) 
   throws LdapException.LdapNameNotFoundException
   {
      Object o = triggersByName.get(name);
      if (o == null) throw new LdapException.LdapNameNotFoundException();
      return (Trigger) o;
   }

   /**
    * This method creates the trigger and keys that are created for the new
    * trigger in the trigger hashTable has a key comprising op, when, dn
    * and returns a hashtable which consists of all the triggers having
    * the same key. This hashtable in turn is keyed using the trigger name.
    *
    */

   void createTrigger(Trigger trigger)
   throws LdapException.LdapNameNotUniqueException, DN.InvalidDN
   {
      if (triggersByName.containsKey(trigger.triggerName))
	 throw new LdapException.LdapNameNotUniqueException();
      EventConditionKey k = key(trigger);
      triggersByName.put(trigger.triggerName, trigger);
      Hashtable h = (Hashtable) triggersByEventCondition.get(k);
      if (h==null) 
      {
	 h = new Hashtable();
	 triggersByEventCondition.put(k, h);
      }
      h.put(trigger.triggerName, trigger);
   }

   /**
    * This method delete the trigger from the memory and removes the various 
    * keys that were used to store the trigger.
    *
    */

   void deleteTrigger(Trigger t)
   {
      triggersByName.remove(t.triggerName);
      EventConditionKey ec_key = null;
      try
      {
	 ec_key = key(t);
      }
      catch(DN.InvalidDN e){ }
      Hashtable h = (Hashtable) triggersByEventCondition.get(ec_key);
      h.remove(t.triggerName);
      if (h.isEmpty())
	 triggersByEventCondition.remove(ec_key);
   }

   /**
    * This method obtains the enumeration of all the triggers that are present 
    * in the trigger database.
    *
    */

   public TriggerDB.TriggerEnumeration allTriggers()
   {
      return new MemoryTriggerEnumeration(triggersByName.elements());
   }

   /**
    * This method is called to write the  data to a non-volatile storage
    * on the disk. After the trigger data writing is done to the disk
    * a call to rename is done for the file_backup. It writes the object.
    *
    */

   void write(File fileMain, File fileBackup) throws IOException
   {

      OutputStream fs = new FileOutputStream(fileBackup);
      ObjectOutputStream out = new ObjectOutputStream(fs);
      out.writeObject(this);
      /* Have to close out as well, or it won't flush and data will be lost */
      try {
	 out.close();
	 fs.close();
      } catch (IOException e) { e.toString(); }
      fileMain.delete();
      fileBackup.renameTo(fileMain);
   }

   /** Copies the original hashTable and initializes it as a local structure*/

   private static Hashtable copy(Hashtable src)
   {
      Enumeration e = src.keys();
      Hashtable targ = new Hashtable();
      while (e.hasMoreElements())
      {
	 Object src_key = e.nextElement();
	 Object src_element = src.get(src_key);
	 if (src_element instanceof Hashtable)
	    src_element = copy((Hashtable)src_element);
	 targ.put(src_key, src_element);
      }
      return targ;
   }

   /** This is a copy constructor that copies a MemoryTriggerDB to the current database.
     It creates a new objects that will shares members but keeps entries different according
     to memberwise copying */

   MemoryTriggerDB(MemoryTriggerDB c)
   {
      this.triggersByName = copy(c.triggersByName);
      this.syntax = c.syntax;
      this.triggersByEventCondition = copy(c.triggersByEventCondition);
   }

   /** This is the standard constructor. An empty hashtable is created */

   MemoryTriggerDB(Object syntax)
   {
      this.triggersByName= new Hashtable();
      this.triggersByEventCondition= new Hashtable();
      this.syntax = syntax;
   }

   /**
    * This is an overloaded constructor which is used to access a trigger from
    * specified file denoted by the parameter and returns an initialized
    * trigger database.
    * @param file File handle for the trigger info file.
    * @param syntax Ldap syntax to be used to access directory.
    * @exception IOException If there are problems with input/output
    * operations.
    * @exception ClassNotFoundException not using this
    * @exception OptionalDataException not using this
    */

   MemoryTriggerDB(File file, Object syntax)
   throws IOException, ClassNotFoundException, OptionalDataException
   {
      this.syntax = syntax;
      FileInputStream fis = new FileInputStream(file);
      ObjectInputStream in = new ObjectInputStream(fis);
      try
      {
	 Object o = in.readObject();
	 MemoryTriggerDB m = (MemoryTriggerDB)o;
	 Enumeration eTrigs = m.triggersByName.elements();
	 this.triggersByName = new Hashtable();
	 this.triggersByEventCondition = new Hashtable();
	 Trigger trig;
	 while (eTrigs.hasMoreElements())
	 {
	    trig = (Trigger)(eTrigs.nextElement());
	    createTrigger(trig);
	 }
      }
      catch (InvalidClassException e)
      {
	 Message.Exception("Disk copy of database is corrupt", e);
	 throw e;
      }
      catch (LdapException.LdapNameNotUniqueException e)
      {
	 Message.Exception("Non-Unique Triggers found in database, database is corrupted", e);
      }
      catch (DN.InvalidDN e)
      {
	 Message.Exception("Invalid DN found in trigger database, database is corrupted", e);
      }
      fis.close();
   }

   /** this method prints the values of the hashtable to standard out*/

   void do_print()
   { 
      System.out.println( triggersByEventCondition );
      System.out.println ("\n\n");
   }

}
