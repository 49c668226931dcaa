/*
 * Process-wide configuration held in static fields. setInitialization fills RawAttributes and
 * default values, points Parser.token at a tokenizer over the given file and runs ParseInit on it.
 * The class also keeps the set of operation and timing pairs marked of interest, and getTriggerDB
 * builds the trigger store named by triggerDB.
 */
package com.jaltatia.gwagent.lib;

import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Initialization
{

   public static Set RawAttributes;
   public static String triggerDB;
   public static Authorization super_user_auth;
   public static int remoteport;
   public static int localport;
   public static int localportSSL;
   public static String RunSSLServer = "off"; // whether to start the ssl listener
   public static int remoteportSSL;
   public static String keystore;
   public static String keystorePW;
   public static int TriggerAccess;
   public static String host;

   // -1 or empty if not set

   public static int quiescePort = -1;
   public static String quiescePassword = "";

   /**
    * ExecuteState.stop casts this to TimeOutDisp and merges its disposition, so another TimeOut
    * type assigned here would fail there.
    */
   public static Trigger.TimeOut timeout = new Trigger.TimeOutDisp( 10000, 3);

   public static String root;
   public static boolean TreeTriggers = false;
   public static boolean TypeTriggers = false;
   public static boolean SendAuthorization = false;
   public static int debug = 0;

   private static Hashtable interest_table  = new Hashtable();

   /**
    * Joins operator and timing with one space, e.g. "modify" and "before" give "modify before".
    */
   private static String key(String operator, String when)
   {
       return (new StringBuffer()).append(operator ).append(" ").append(when).toString();
   }

   public static boolean is_of_interest(String operator, String when)
   {
       return interest_table.containsKey(key(operator, when) );
   }

   public static void addOfInterest(String operator, String when)
   {
        interest_table.put( key(operator, when), "ok" );
   }


   public static TriggerDB getTriggerDB(Object syntax) throws IOException
   {
      // Only "JavaObjectTriggerDB" is recognized; any other name returns null, and a null
      // triggerDB throws NullPointerException.
      if (triggerDB.equals("JavaObjectTriggerDB"))
      {
         return new JavaObjectTriggerDB("db", super_user_auth, syntax);
      }
      return null;
   }


   public static void setInitialization(String file) throws IOException
   {
      // A fresh set on each call, so repeated initialization starts from these six names.
      RawAttributes = new  HashSet();
      RawAttributes.add( new String("deftyvdnnativename1") );
      RawAttributes.add( new String("cosname") );
      RawAttributes.add( new String("username") );
      RawAttributes.add( new String("cn") );
      RawAttributes.add( new String("givenname") );
      RawAttributes.add( new String("sn") );

      StreamTokenizer token = new StreamTokenizer(new FileReader(file));
      Parser.token = token;
      // '#' starts a comment, double quotes delimit strings and tabs separate tokens, while space,
      // '=', ',', '@', ':' and '\' count as word characters, so a DN with spaces after its commas
      // reads as one word and only leading spaces are skipped.
      token.commentChar('#');
      token.quoteChar('"');
      token.whitespaceChars('\t','\t');
      token.wordChars(' ',' ');
      token.wordChars('=','=');
      token.wordChars(',',',');
      token.wordChars('@','@');
      token.wordChars(':',':');
      token.wordChars('\\','\\');
      InetAddress address = InetAddress.getLocalHost();
      String host = address.getHostName();
      // The host defaults to this machine's own name.
      Initialization.host = host;
      // fill in default values as very last resort
      remoteport = 389;
      localport = 4000;
      TriggerAccess = 5000;
      localportSSL = 4010;
      RunSSLServer = "off";
      remoteportSSL = 636;
      keystore = "C:\\dem\\util\\GWAgentStore";
      keystorePW = "password";
      ParseInit parser = new ParseInit();
      parser.parse();
   }
}
