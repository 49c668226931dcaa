/*
 * Starts the LTAP relay: main reads command-line options and the config file, may set JVM-wide SSL
 * keystore properties, then polls the LDAP server until a probe connection succeeds. That probe,
 * or a syntax file given with -S, supplies the attribute syntax used to build the trigger
 * database, and the probe is then closed. Depending on the RunSSLServer setting it starts either
 * an SSL server or the plain runServer accept loop, each alongside a TriggerAccessDaemon on the
 * TriggerAccess port. The static fields are shared state set while parsing options and read later
 * by loadCannedSyntax and main.
 */
package com.jaltatia.gwagent;

import com.jaltatia.edg.logging.Message;
import com.jaltatia.edg.logging.WriteToFileHandler;
import com.jaltatia.edg.util.Crypt;
import com.jaltatia.gwagent.lib.CommandProcessor;
import com.jaltatia.gwagent.lib.Execute;
import com.jaltatia.gwagent.lib.Initialization;
import com.jaltatia.gwagent.lib.TriggerDB;
import com.jaltatia.gwagent.my_ldap.StandLdapCommandStream;
import com.jaltatia.ldap.messages.LDAPAttributes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 *Title:        LTAP
 *Description:  <P>GWAgent acts as the relay for LTAP.
 */

public class GWAgent {

  public GWAgent() {
    try {
        jbInit();
    }
    catch(Exception e) {
        e.printStackTrace();
    }
  }



    //  Logger for this run
  static WriteToFileHandler m_log = null;
  /**
   * Cleared by -S, so main loads the syntax from syntaxFile instead of asking the LDAP server for
   * it.
   */
  static boolean  m_negotiateSyntax=true;
  static String syntaxFile = null;

  /**
   * Parses the -S syntax file; returns null when no file was set or when opening or parsing
   * throws, and a null result makes main stop with "Could not access attribute syntax".
   */
  static Object loadCannedSyntax() {
    try {
      if (syntaxFile == null) return null;
      File f = new File(syntaxFile);
      FileInputStream fis = new FileInputStream(f);
      return CommandProcessor.getSyntax(fis);
    } catch (Exception e) {
      return null;
    }
  }
    // Main Entry point...
  public static void main(String args[]) throws IOException, LdapException,NumberFormatException {

    // Parse arguments.
    String config = "ltap.config";

    // Options are handled left to right, so -v prints the version and returns only after earlier
    // options have already taken effect.
    for (int n=0;n < args.length; n++) {
            if ("-v".equals(args[n])) {
                System.out.println("$ProjectVersion: 3.1.00 [Oct-10-2005] $");
                return;
            }

      // Only arguments longer than two characters that start with '-' count as options; a bare
      // "-L" or an argument without a dash is skipped with no warning.
      if (args[n].length() > 2 && args[n].charAt(0) == '-') {
        switch(args[n].charAt(1)) {

          case 'L':   // specify logging
            String strLog = args[n].substring(2);
            // Everything after -L is the log file path, e.g. -Lgw.log writes to gw.log;
            // registering the handler with Message routes later messages to it.
            m_log = new WriteToFileHandler(strLog, true);
            Message.Register(m_log);
            m_log.PassLoggedMessages(true);
            break;

          case 'C':
            config = args[n].substring(2);
            System.out.println("config file: " + config);
            break;

          case 'D':
            break;

          case 'S':
            String val=args[n].substring(2);
            syntaxFile=val;
            m_negotiateSyntax = false;
            break;

          case 'E':   // turn on logging
        switch(args[n].charAt(2)) {
          case '0':   // debugging off (the default)
                // continue moves straight on to the next argument, so -E0 leaves the debug
                // settings as they are.
                continue;
          case '1':   // standard debugging
                Initialization.debug = 1;
                Message.Info("Standard debug output enabled.");
                break;
          case '2':   // standard debugging plus LDAP attribute debugging
                LDAPAttributes.enableDebug(true);
                Message.Info("LDAP Attribute debug output enabled.");
                Initialization.debug = 1;
                Message.Info("Standard debug output enabled.");
                break;
          // Any other level, e.g. -E5, is only traced and otherwise ignored.
          default:
                Message.Trace("Invalid debug option specified: " + args[n].substring(2) +
                              ", ignored.");
                break;
        }
        break;

          default:
            Message.Warning("Invalid command option specified: " + args[n]);
        }
      }
    }

    // The configuration must load before anything below reads Initialization's fields; if loading
    // fails, the process exits with status 1.
    try {
      Initialization.setInitialization(config);
    } catch (Exception e) {
      Message.Error("Exception while reading the initialization file 'ltap.config': " + e);
      Message.Info("GWAgent is shutting down.");
      System.exit(1);
    }

    boolean bTurnOnSSL         = false;
    int     nSSLport           = Initialization.localportSSL;

    String sTurnOnSSL  = Initialization.RunSSLServer;
    // Only the value "on", in any case, enables SSL; the same keystore and its decrypted password
    // then serve as both key store and trust store through JVM-wide system properties.
    if (sTurnOnSSL.equalsIgnoreCase("on")) {
    bTurnOnSSL = true;

      String sKeystore   = Initialization.keystore;
      String sKeystorePW = Initialization.keystorePW;

      // use constant key
      Crypt crypt = new com.jaltatia.edg.util.Crypt((long)0xc1);
      String sKeystorePWdecrypt =  crypt.decrypt(sKeystorePW);

      System.setProperty("javax.net.ssl.keyStore",              sKeystore);
      System.setProperty("javax.net.ssl.keyStorePassword",      sKeystorePWdecrypt);
      System.setProperty("javax.net.ssl.trustStore",            sKeystore);
      System.setProperty("javax.net.ssl.trustStorePassword",    sKeystorePWdecrypt);
    }

    // Execute server mode
    StandLdapCommandStream ldap = null;
    int i = 0;
    // Retries every 2 seconds until a probe connection is valid; the warning is logged when i is
    // 0, 60, 120 and so on, so on the first failure and then once per 60 retries, about every two
    // minutes of sleeping.
    while(true) {
      ldap = new StandLdapCommandStream(Initialization.host, Initialization.remoteport);

      if(ldap == null || !ldap.isValid()) {
        Message.Error("Connection to LDAP could Not be initialized. Make sure LDAP server is running and check login credentials.");
        if( i % 60 == 0)
          Message.Warning("LDAP Server is down. GWAgent will try to reconnect ...");

        try {
          Thread.sleep(2000);
          i++;;
        } catch (Exception e) {
          Message.Exception("Fatal exception while retrying LDAP connection.",e);
          break;
        }
      }
      else {
        Message.Info("LDAP Connection initialized.");
              Object syntax = null;
              TriggerDB trigger_db = null;
              // sMsg records which step was running, so the catch below reports either the syntax
              // access or the trigger setup.
              String sMsg = "accessing attribute syntax";
              boolean bSyntaxOk=false;
        try {
                if ( m_negotiateSyntax== false ) {
                    System.out.println("Syntax negotiation off.");
                    System.out.println("loading syntax from file.");
                    syntax = loadCannedSyntax();
                }
                else {
                    syntax = CommandProcessor.getSyntax(ldap);
                }
                // Set before trigger setup, so only a missing syntax stops startup at the check
                // below.
                bSyntaxOk=(syntax!=null);

          sMsg      = "initializing triggers";
          trigger_db = Initialization.getTriggerDB(syntax);
        }
        catch (Exception e) {
          Message.Exception("Exception " + sMsg + ": ", e);
        }

        // The probe connection is needed only for syntax negotiation and is closed before any
        // listener starts.
        ldap.close();

              if (!bSyntaxOk) {
                    Message.Error("Could not access attribute syntax");
                    // return leaves main, so no listener starts without a syntax.
                    return;
              }

              if(bTurnOnSSL) {
          Message.Info("Starting **SSL** proxy for " + Initialization.host + ":" + Initialization.remoteportSSL + " on port " + Initialization.localportSSL);
          // Both branches call CommandProcessor.setLock before serving; in the plain branch
          // runServer makes that call itself.
          CommandProcessor.setLock();
          new SSLServer(Initialization.localportSSL, trigger_db, syntax);
          new TriggerAccessDaemon(new ServerSocket(Initialization.TriggerAccess), trigger_db);
          Message.Info("Starting TriggerAccessDaemon on: " + Initialization.TriggerAccess);
              }
              else {
          Message.Info("Starting proxy for " + Initialization.host + ":" + Initialization.remoteport + " on port " + Initialization.localport);
          // runServer loops over accept and normally leaves only by throwing; that lands here,
          // waits 7 seconds and exits with status 1.
          try{
          runServer(new ServerSocket(Initialization.localport), trigger_db, syntax);
          }
          catch (Exception e) {
                    Message.Error("Could NOT start proxy . Error is: " + e);
        try {
                    Thread.sleep(7000);
                } catch(InterruptedException ie) {
                    System.exit(1);
                }
                    System.exit(1);
          }
              }

        // In plain mode this is reached only if runServer returns; in SSL mode main instead breaks
        // out of the retry loop and ends without calling System.exit.
        if(bTurnOnSSL == false) {
          Message.Info("Server terminated.");
          System.exit(1);
        }

        break;
      }
    }
  } // End of main

    // Run Proxy
  public static void runServer(ServerSocket ss, TriggerDB trigger_db, Object syntax) throws IOException, LdapException
  {
    // Each accepted client gets its own raw socket to this host and port, plus two super-user
    // command streams, all opened inside the loop below.
    String host = Initialization.host;
    int remoteport = Initialization.remoteport;

    // A null socket only logs an error and returns, after which main exits.
    if (ss == null) {
      Message.Error("Server socket was not established.");
      return;
    }

    StandLdapCommandStream ldap         = null;
    StandLdapCommandStream ldap1        = null;

    // The lock is set once, before the trigger daemon or any client processor exists.
    CommandProcessor.setLock();

    new TriggerAccessDaemon(new ServerSocket(Initialization.TriggerAccess), trigger_db);
    Message.Info("Starting TriggerAccessDaemon on: " + Initialization.TriggerAccess);


    Message.Trace("Waiting for client connections...");
    int nDebug=0;

    // The loop never ends on its own: LdapException and SocketException close the client and go on
    // to the next accept, while other IOExceptions leave runServer.
    while (true) {
      Message.Trace("Accept loop Step 1");
      Socket client=null, ldap_server = null;
      Message.Trace("Accept loop Step 2");

      try {
        client      = ss.accept();
        Message.Trace("Accept loop Step 3");
        client.setKeepAlive(true);

        Message.Trace("Accept loop Step 4");
        // A raw socket to the LDAP server is opened for each client before the command streams; a
        // failure here logs a warning and skips to the next accept.
        ldap_server = new Socket(host, remoteport);
        Message.Trace("Accept loop Step 5");
      } catch (Exception e) {
        Message.Warning("Exception on Server Socket accept(): Cannot connect to LDAP server. " + e);
        client.close();
        continue;
      }
      Message.Trace("Accept loop Step 6");

      Message.Trace("Socket listening.");
      try {
        Message.Trace("Accept loop Step 7");
              Execute.ActionResourceList resource = new Execute.ActionResourceList();
        Message.Trace("Accept loop Step 8");

        // Two separate super-user streams are opened for each client and passed together to the
        // processor.
        ldap = new StandLdapCommandStream(Initialization.super_user_auth, Initialization.host, Initialization.remoteport);
        Message.Trace("Accept loop Step 9");
        ldap1= new StandLdapCommandStream(Initialization.super_user_auth, Initialization.host, Initialization.remoteport);
        Message.Trace("Accept loop Step 10");

                                                        //:Check. Don't proceed if connection failed.
        if(ldap == null || !ldap.isValid() || ldap1 == null || !ldap1.isValid()) {
          Message.Error("Could not connect to remote LDAP server. Client request failed");
          client.close();
          continue;
        }

        Message.Trace("Accept loop Step 11");
        CommandLoop loop  = new CommandLoop(client);
        Message.Trace("Accept loop Step 12");


        // nDebug counts the processors created so far, so the first client gets 0, the next 1, and
        // so on.
        CommandProcessor processor = new CommandProcessor(trigger_db, Initialization.super_user_auth, resource, loop, nDebug, syntax, ldap, ldap1);
        Message.Trace("Accept loop Step 13");
              nDebug++;


        // Order matters here: the processor is attached to the loop, its response side is started
        // on the raw server socket, and only then is the client loop started.
        loop.setProcessor(processor);
              Message.Trace("Accept loop Step 14");
        processor.startResponse(ldap_server);
              Message.Trace("Accept loop Step 15");
        loop.start();
        Message.Trace("Accept loop Step 16");
      } catch (LdapException ldapex) {
        Message.Error("Proxy error occured processing request " + ldapex);
        client.close(); // Close the socket if CommandLoop or CommandProcessor instantiation failed.
      } catch (SocketException se) {
        Message.Error("LDAP server possibly has been shutdown without notifying the GWAgent client. " +
                      "Resetting the GWAgent server... ");
        client.close();
      } finally {
        Message.Trace("Accept loop Step 17 - loop ended");
      }
    } // end of main accept loop while (true)
  }
  private void jbInit() throws Exception {
  }
}
