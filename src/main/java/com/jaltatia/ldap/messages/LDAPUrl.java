package com.jaltatia.ldap.messages;

import com.jaltatia.ldap.util.ldapcdr;
import com.jaltatia.ldap.util.ldapconst;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 *This class is used to convert an LDAP URL string to separate components of
 *the URL. This is similar to the way the java.net.URL class works.
 */

public class LDAPUrl implements ldapconst {

    public String dn      = null;                       /* Base distinguished name   */
    public   String[] attrs   = null;
    public   int scope = 0;
    public   String  filter = "(objectClass=*)";

    private int  deref = 0;
    private int timelimit = 120;
    private int sizelimit = 50;
    public boolean attrsonly = false;

    public String urlS = null;
    public URL urltem = null;


    //Constructors
    /*
        Construct a new LDAPUrl object from the given URL.
    */
    public LDAPUrl( String urlstring ) throws IOException {

      urlS = urlstring;
      urltem = new URL(null, urlstring, new URLStreamHandler() {
          protected URLConnection openConnection(URL u) throws IOException {
              throw new IOException("an LDAP URL is only parsed");
          }
      });
      String attrString = null;
      String scopeString = null;
      int tokenType = 0;

// Parse file part 

      String sreq = urltem.getFile();
      StringReader sr = new StringReader(sreq);
      int tempI = sreq.length() > 0 ? sreq.charAt(0) : -1;

      if (tempI == 47) sr.read(); //skip slash if any

      StreamTokenizer token = new StreamTokenizer(sr);
      token.resetSyntax();
      token.wordChars(0, 255);      // digits, '/' and quotes are plain characters
      token.ordinaryChar('?');      // '?' separates the parts
      int index = 0;

      while ( (tokenType = token.nextToken() )  != StreamTokenizer.TT_EOF){

        index++;
        token.pushBack();

        StringWriter sw = new StringWriter();

        while ( (tokenType = token.nextToken())  != '?' && tokenType != StreamTokenizer.TT_EOF){

          switch (tokenType) {
            case StreamTokenizer.TT_WORD :
              sw.write(ldapcdr.fromURLString(token.sval));
              break;
            case '%' :
              tokenType = token.nextToken();
              if (tokenType != StreamTokenizer.TT_NUMBER) 
                 System.err.println("Syntax error!");

              // "%20" is an escaped space
              if ( (int)( token.nval ) == 20) 
                 sw.write(0x20);

              break;
            case '=' :
                sw.write( tokenType );
                break;

            default :
                sw.write( tokenType );
                break;
            } 


        }
        switch (index) {
            case 1 :
              dn = sw.toString();
              break;
            case 2 :
              attrString = sw.toString();
              break;
            case 3 :
              scopeString = sw.toString();
              if (scopeString.equalsIgnoreCase("add")) {
                scope = 0;
              }
              if ( (scopeString.equalsIgnoreCase("one")) || (scopeString.equalsIgnoreCase("delete"))  ) {
                scope = 1;
              }
              if ( (scopeString.equalsIgnoreCase("sub")) || (scopeString.equalsIgnoreCase("replace")) ) {
                scope = 2;
              }
              break;
            case 4 :
              filter = sw.toString();
              break;
            default :
              break;
        }

      }

      if ( (attrString != null) && (attrString.length() != 0)  ) {
          int alen = attrString.length();
          int ind = 0; 
          for (int i=0; i < alen; i++) {
               if   ( attrString.charAt(i) == ',') ind++;
          }
          attrs = new String[ind+1];
          StringWriter sw = new StringWriter();
          int indA = 0;
          char tempChar;

          for (int i=0; i < alen; i++) {
               if   ( (tempChar = attrString.charAt(i)) == ',') {
                 attrs[indA] = sw.toString();
                  indA++;
                  sw = new StringWriter();
              } else {
                  sw.write(tempChar);
              }
          }
          attrs[indA] = sw.toString();
      }
    }

    /*
        Get the attribute names, an array of strings.
    */
    public String[] getAttributeArray() { 
         return attrs;
    }

    /*
        Get the base distinguished name.
    */
    public String  getDN() {
         return dn;
    }

    /*
        Get the search filter.
    */
    public String getFilter() {
        return filter;
    }

    /*
        Get the host name or IP address.
    */
    public String getHost(){
        return urltem.getHost();
    }

    /*
        Get the port associated with an LDAP server.
    */
    public int getPort(){
        return urltem.getPort();
    }

    /*
        Get the search scope.
    */
    public int getScope(){
        return scope;
    }

    /*
        Get the URL string.
    */
    public String getURL(){
        return urlS;
    }

}
