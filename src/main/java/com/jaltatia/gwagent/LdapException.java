/*
 * Checked exception that carries an LDAP result code and message, with subclasses that fix the
 * pair for name not found (32), invalid authorization (50), name not unique (68) and transaction
 * error (80).
 */
package com.jaltatia.gwagent;

/**
 *
 *Title:        LTAP
 */

public class LdapException extends Exception {
  public int ldap_code;
  public String LdapMessage;

  /**
   * No message is passed to Exception, so getMessage stays null; this toString is what shows the
   * code and text when GWAgent's handlers concatenate the exception into a log line.
   */
  public String toString() {
    return("LdapException: code=" + ldap_code + " message=" + LdapMessage);
  }

  public LdapException(int ldap_code, String LdapMessage) {
    this.ldap_code = ldap_code;
    this.LdapMessage = LdapMessage;
  }

  public static class LdapNameNotFoundException extends LdapException {
    public LdapNameNotFoundException(){
      super(32,"name not found");
    }
  }
  public static class LdapAuthException extends LdapException {
    public LdapAuthException(){
      super(50,"Invalid Authorization");
    }
  }
  public static class LdapNameNotUniqueException extends LdapException {
    public LdapNameNotUniqueException(){
      super(68,"name not unique");
    }
  }
  public static class LdapTransactionException extends LdapException {
    public LdapTransactionException(){
      super(80,"TransactionError");
    }
  }
}
