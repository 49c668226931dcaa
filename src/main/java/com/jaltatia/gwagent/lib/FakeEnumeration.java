/*
 * Enumerates triggers from a list of names: each nextElement builds the entry name
 * "triggerName=<name>, <root>", reads that entry through the LDAP stream and wraps it in a
 * Trigger, turning LDAP errors into IOException. The no-argument form is always empty.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.gwagent.LdapException;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;
import com.jaltatia.gwagent.my_ldap.StandLdapEntry;

import java.io.IOException;

class FakeEnumeration
      implements TriggerDB.TriggerEnumeration
{
   private int count, last;
   private StandLdapCommandStream s;
   private String root;
   private String[] names;
   
   public boolean hasMoreElements()
   {
      return count < last;
   }
   
   
   public Trigger nextElement() throws IOException
   {
      try
      {
         String name = "triggerName=" + names[count] + ", " + root;
         // count advances before the read, so a failed lookup still moves past that name.
         count++;
         StandLdapEntry entry = (StandLdapEntry) s.getEntry(name);
         Trigger t = new Trigger(entry);
         return t;
      }
      catch(LdapException e)
      {
         throw new IOException(e.toString());
      }
   }
   
   
   FakeEnumeration(String[] names, StandLdapCommandStream s, String root)
   {
      this.names = names;
      this.root = root;
      this.s = s;
      count = 0;
      // names must be non-null, or this line throws NullPointerException.
      last = names.length;
   }


   FakeEnumeration()
   {
      last = 0;
      count = 0;
   }
}
