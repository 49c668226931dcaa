/*
 * Carries one trigger event: the entry DN, attribute changes, trigger settings copied from a
 * Trigger, the binding user's credentials and an LDAP status. print() writes a readable dump to
 * standard out with the password masked. print(OutputStream) serializes every field in a fixed
 * order through a fresh Encoder, and the reader must consume them in that same order. The output
 * field is replaced on each serializing call.
 */
package com.jaltatia.gwagent.lib;

import com.jaltatia.ldap.messages.ValueList;
import com.jaltatia.ldap.util.berval;

import java.io.IOException;
import java.io.OutputStream;

/** 
 * This class is for printing trigger information 
 *
 */
class Msg
{

   String dn;
   String triggerName;
   String triggerWhen;
   String triggerOp;
   String triggerClassOrDn;
   String triggerScope;
   Attribute attributes[];
   String triggerArg;
   Authorization bind_auth;
   int ldap_status;
   String debug;

   Msg() { }

   Msg(String dn, Attribute attributes[], String debug, Trigger trig, Authorization bind_auth, int ldap_status)
   {
      this.dn = dn;
      this.attributes = attributes;
      this.debug =debug;
      this.triggerWhen = trig.triggerWhen;
      this.triggerOp = trig.triggerOp;
      this.triggerClassOrDn = trig.triggerClassOrDn;
      this.triggerScope = trig.triggerScope;
      this.triggerArg = trig.triggerArg;
      this.triggerName = trig.triggerName;
      this.bind_auth = bind_auth;
      this.ldap_status = ldap_status;
   }

   /** this method prints the trigger info to the standard out. */
   void print()
   {
      System.out.println("dn="+dn+" user="+bind_auth.get_user()+" pass=****");
      System.out.println("debug="+debug+" name="+triggerName+" when="+triggerWhen+" op="+triggerOp);
      System.out.println("type="+triggerClassOrDn+" scope="+triggerScope+" arg="+triggerArg+" status="+ldap_status);
      Attribute.print(attributes);
   }
   
   /**
    * Returns true only when every character is at most 127, so an empty string gives true.
    */
   public boolean ContainsASCII (String testName) {
       int ntemp;
       for (int x=0; x<testName.length(); x++) {
           ntemp=(int)testName.charAt(x);
           if (ntemp>127) 
               return false;
       }
       return true;
   }
   
   

   /**
    * The order is name, dn, when, op, type, scope, arg, user, password, status, debug. Then come
    * the attribute count and, for each attribute, its name, type, before values and after values.
    * If attributes is null, nothing is written after debug.
    */
   private void print_first(Encoder output) throws IOException
   {
      output.print(triggerName);
      output.print(dn);
      output.print(triggerWhen);
      output.print(triggerOp);
      output.print(triggerClassOrDn);
      output.print(triggerScope);
      output.print(triggerArg);
      output.print(bind_auth.get_user());
      output.print(bind_auth.get_password());
      output.print(ldap_status);
      output.print(debug);
      Attribute a[] = attributes;
      if (a != null)
      {
	 output.print(a.length);
	 for (int i=0; i<a.length; i++)
	 {
            output.print(a[i].attribute_name);
            
            output.print(a[i].type);
            
            String testName =a[i].attribute_name.toLowerCase();
            
            // Attributes listed in Initialization.RawAttributes are matched by lowercased name.
            // They send their raw BER bytes instead of strings when the joined after values
            // contain a non-ASCII character.
            if (Initialization.RawAttributes.contains(testName))
            {
                String[] sToTest=a[i].after;
                String sToSend="";
                int length=sToTest.length;
                for (int b=0; b<length; b++) 
                {
                    sToSend=sToSend+sToTest[b];
                }
                
                if (!ContainsASCII(sToSend))
                {

                    ValueList vlbefore = a[i].rawBefore;
                    ValueList vlafter  = a[i].rawAfter;

                    // If either raw list is missing, null arrays are sent for both, so the
                    // before/after pair stays in step.
                    if ((vlbefore == null) || (vlafter == null)) 
                    {
                        String [] str_b = null;
                        String [] str_a = null;
                        output.printBytes(str_b);
                        output.printBytes(str_a);
                    }
                    else
                    {
                        // Only the first raw value of each list is sent.
                        berval before = vlbefore.getValue( 0 );
                        berval after  = vlafter.getValue(  0 );
                        
                        output.printToDSM(before.getValue());
                        output.printToDSM(after.getValue());
                    }
                       
                }
                else
                {
                    output.printBytes(a[i].before);
                    output.printBytes(a[i].after);
                }
                    
                
                
            }
            else
            {
                output.printBytes(a[i].before);
                output.printBytes(a[i].after);

            }

	 }
      }
   }

   void print(OutputStream out) throws IOException
   {
      output = new Encoder();
      print_first(output);
      output.flush(out);
   }

   void print(OutputStream out, int code) throws IOException
   {
      String x = String.valueOf(code);
      output = new Encoder();
      print_first(output);
      // Zero-pads the code to nine digits. For code 42, "00000000042" minus its first two
      // characters gives "000000042".
      String y = "000000000"+x;
      output.print(y.substring(x.length()));
      output.flush(out);
   }

   Encoder output;


   /**
    * Encodes a sample string, int and string array to standard out.
    */
   public static void main(String args[]) throws IOException
   {
      Encoder encoder = new Encoder();
      String array[] = new String[2];
      encoder.print("first");
      encoder.print(1);
      array[0] = "abc";
      array[1] = "cde";
      encoder.print(array);
      encoder.flush(System.out);
   }

}
