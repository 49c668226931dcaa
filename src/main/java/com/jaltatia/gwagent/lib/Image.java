/*
 * Holds the before and after state of one directory entry around an operation, plus a table
 * mapping attribute names to a change code. Triggers use monitorCheck to decide whether a watched
 * attribute changed and getAttributes to extract what an action needs. The five-argument
 * constructor builds both images and the table at once from the command. The four-argument one
 * reads only the before image and leaves the after image and table for getAttributes() to read
 * from the directory the first time monitorCheck runs.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.LdapCommand;
import com.jaltatia.gwagent.my_ldap.LdapCommandStream;
import com.jaltatia.gwagent.my_ldap.LdapEntry;
import com.jaltatia.gwagent.my_ldap.StandLdapEntry;
import com.jaltatia.ldap.messages.ValueList;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Image
{
   /**
    * Operational attributes dropped from the table when a trigger watches every attribute.
    */
   private static String [] system_names =
   {
      "creatorsname",
      "createtimestamp",
      "modifiersname",
      "modifytimestamp",
      "subschemasubentry",
   };
   
   
   /**
    * Change codes, stored as Integer values in the attributes table.
    */
   public static final int ChangeAdd = 0;
   public static final int ChangeDelete = 1;
   public static final int ChangeModify = 2;
   public static final int ChangeNoChange = 3;
   
   private Trigger t;
   private LdapCommandStream ldap_access;
   private LdapCommand command;
   private LdapEntry before_image;
   private LdapEntry after_image;
   private String dn;
   private String op;
   private Hashtable attributes;
   
   public boolean is_modified(String field) 
   {
      Object change = attributes.get(field.toLowerCase());
      
      // A missing attribute and an unchanged one both count as not modified.
      return change != null && ((Integer) change).intValue() != ChangeNoChange;
   }
   
   /**
    * ldap_access is set only by the four-argument constructor, so after the five-argument one the
    * caller's stream is returned.
    */
   public LdapCommandStream getStream(LdapCommandStream stream)
   {
      if (ldap_access != null) {
         return ldap_access;
      } else {        
         return stream;
      }
   }
   
   public Image(Trigger t, LdapCommandStream ldap_access, LdapCommand command, String dn)
      throws LdapException, IOException
   {
      this.t = t;
      this.op = command.get_op();

      //
      //  Data access uses a new stream with the trigger's authorization.
      //
      this.ldap_access = ldap_access.newStream(t.triggerAuth);
      if (op == "add") {
         before_image = new StandLdapEntry();
      } else {
         // This uses the caller's stream passed as a parameter, not the trigger-authorized stream
         // just stored in the field.
         before_image = ldap_access.getEntry(dn);
      }
      this.command = command;
      this.dn = dn;
   }
   
   public Image(Object syntax, Trigger t, LdapCommandStream ldap_access, LdapCommand command, String dn)
      throws LdapException, IOException
   {
      this.t = t;
      this.op = command.get_op();
      
      if (op == "add")
      {
         before_image = new StandLdapEntry();
         // The after image is derived from the command and the syntax without reading the
         // directory.
         after_image = command.makeAddAfterImage(dn, syntax);
         attributes = command.getChangeType();
      }
      else if (op == "modify")
      {
         before_image = ldap_access.getEntry(dn);
         after_image = command.makeModifyAfterImage(before_image, syntax);
         attributes = command.getChangeType();  // list of changed attributes
         
         // mark the before image attributes that the command does not change as unchanged
         
         Enumeration before = before_image.getAttributeNames();
         
         while (before.hasMoreElements())
         {
            Object bef = before.nextElement();
            
            // For example, if a modify changes only mail on an entry holding cn and mail, mail
            // keeps the command's code and cn is added as ChangeNoChange.
            if (!attributes.containsKey(bef))
            {
               attributes.put(bef, new Integer(ChangeNoChange));
            }
         }
      }
      else if (op == "delete")
      {
         after_image = new StandLdapEntry();
         before_image = ldap_access.getEntry(dn);
         init(ChangeDelete, before_image);
      }
      else if (op == "modrdn")
      {
         before_image = ldap_access.getEntry(dn);
         // modrdn shares one object as both images and marks every attribute unchanged.
         after_image = before_image;
         init(ChangeNoChange, before_image);
      }
   }
   
   
   /**
    * Creates the table on first use and gives every attribute of entry the same code; a name
    * already present is overwritten.
    */
   private void init(int v, LdapEntry entry)
   {
      if (attributes == null)
      {
         attributes = new Hashtable();
      }
      Integer value = new Integer(v);
      
      Enumeration names = entry.getAttributeNames();
      
      while (names.hasMoreElements() )
      {
         attributes.put(names.nextElement(), value);
      }
   }
   
   
   private void getAttributes() throws IOException, LdapException
   {
      String op = command.get_op();
      if (op == "add")
      {
         after_image = ldap_access.getEntry(dn);
         init(ChangeAdd, after_image);
      }
      else if (op == "delete")
      {
         init(ChangeDelete, before_image);
         after_image = new StandLdapEntry();
      }
      else if (op == "modify")
      {
         after_image = ldap_access.getEntry(dn);
         // Both images are marked unchanged first so attributes present in only one image still
         // appear in the table.
         init(ChangeNoChange, after_image);
         init(ChangeNoChange, before_image);
         Hashtable command_changes = command.getChangeType();
         Enumeration changes = command_changes.keys();
         
         while (changes.hasMoreElements())
         {
            String change = (String) changes.nextElement();
            
            // Command changes overwrite only names already in the table, so a change to an
            // attribute absent from both images is dropped.
            if (attributes.containsKey(change))
            {
               attributes.put(change, command_changes.get(change));
            }
         }
      }
   }
   
   
   /**
    * Passes when the trigger watches no specific fields, or when any watched field, looked up
    * lower-cased, has a code other than ChangeNoChange; a watched "Mail" is found under "mail".
    */
   boolean monitorCheck() throws IOException, LdapException {
      Integer type;      
      //
      // modrdn operations always pass the check.
      //
      if (op.equals("modrdn")) return true;
      
      //
      // The attribute change table is only fetched on demand, once per op.
      //
      if (attributes == null) getAttributes();              // fetch the change table
      String[] mods = t.triggerModifiedFields;
      if (mods == null || mods.length == 0) {               // watching the object
         return true;
      } else {                                              // watching given attributes
         for (int i = 0; i < mods.length; i++) {
            type = (Integer) attributes.get(mods[i].toLowerCase());
            if (type != null && (type.intValue() != ChangeNoChange)) return true;
         }
         return false;                                      // none of them modified
      }
   }
   

   public LdapEntry get_before()
   {
      return before_image;
   }
   
   
   public LdapEntry get_after()
   {
      return after_image;
   }
   
   
   public Hashtable get_attributes()
   {
      return attributes;
   }
   
   /**
    * needs 0 returns an empty array; otherwise one Attribute per table entry, with values only
    * from the images needs asks for, so a value outside 1..3 yields empty before and after arrays.
    */
   private Attribute [] getAttributes(Hashtable attributes,  int needs)
   {
      int count =  attributes.size();
      
      // If needs flag not set to bring any image then return no attributes.
      if (needs == 0) {
         return new Attribute [0];
      }
      
      // The array is sized from the table before the loop, and count is then reused as the fill
      // index.
      Attribute [] a = new Attribute[count];
      Enumeration e = attributes.keys();
      count = 0;
      
      while(e.hasMoreElements())
      {
         String name = (String) e.nextElement();
         int change_type = ((Integer) attributes.get(name)).intValue();
         String [] before;
         String [] after;
         ValueList rawBefore = null;
         ValueList rawAfter = null;
         
         // needs: 1 = before image, 2 = after image, 3 = both
         if ( needs == 1 || needs == 3 )
         {
            before = before_image.getValue(name);
            // if there is a matching raw binary value, include it in the Attribute.
            rawBefore = before_image.rawGetValue( name );
         }
         else
            before = new String[0];
         
         if ( needs == 2 || needs == 3 )
         {
            after = after_image.getValue(name);

            // if there is a matching raw binary value, include it in the Attribute.
            rawAfter = after_image.rawGetValue( name );
         }
         else
            after = new String[0];
         
         a[count] = new Attribute(name, change_type, before, after);

         // if there are raw bytes for the values, include it in the Attribute
         a[count].rawBefore = rawBefore;
         a[count].rawAfter  = rawAfter;

         count++;
      }
      
      return a;
   }
   

   // if fields is empty - monitor every thing. Otherwise just the specified ones

   public Attribute [] getAttributes(String [] fields, int needs)
   {
      // An empty field list means all attributes; this returns null until the table exists.
      if(fields.length == 0)
      {
         if(attributes == null)
            return null;

         // looking at all attributes.
         // take out the system attributes.
         for (int i =  0; i < system_names.length; i++)
         {
            // Removal happens on the shared table itself, so the system attributes are gone for
            // later calls and for get_attributes too.
            attributes.remove(system_names[i]);
         }
         
         return getAttributes(attributes, needs); // get specified attr values
      }
      else
      {
         // The table must already exist on this path; requested names are lower-cased and names
         // not in it are skipped.
         Hashtable new_attributes = new Hashtable();
         
         for(int i = 0; i < fields.length; i++)
         {
            String key = fields[i].toLowerCase();

            Object change_type = attributes.get(key);
            
            if (change_type != null)
            {
               new_attributes.put(key, change_type);
            }
         }
         
         return getAttributes(new_attributes, needs);
      }
   }  
}
