package com.jaltatia.edg.logging;

/**
 * <b>DESCRIPTION</b>.  The Message class allows you to issue messages at various levels and
 * define conditions for delivery, and then control whether they get classified further
 * and delivered to registered handlers.  Message will log any unhandled message to
 * the current StdOut using the default handler for the class.  Unhandled exceptions will
 * print the stack trace to StdErr to review in the case of a problem.
 * Use the various routines in the Message class.
 *
 *
 */
public class Message {
  /** Issue a trace message */
  public static void Trace(String msg) {
    Out(TRACE, msg);
  } // tracing levels (logging only)

  /** Issue an info message */
  public static void Info(String msg) {
    Out(INFO, msg);
  } // informative notice (logging)

  /** Issue a warning message */
  public static void Warning(String msg) {
    Out(WARNING, msg);
  } // warning (possible error)

  /** Issue an error message */
  public static void Error(String msg) {
    Out(ERROR, msg);
  } // an error has been encountered

  /** Issue a message based on an Exception */
  public static void Exception(Object ex) {
    Exception("", ex);
  }

  /**
   * Issue a message based on an Exception
   *
   * @param strMsg
   *            String used to log the log message.
   * @param ex
   *            An exception object
   */
  public static synchronized void Exception(String strMsg, Object ex) {
    MsgHandlerRef h = m_topMsgHandler;

    boolean bHandled = false;
    for (; h != null && !bHandled; h = h.getNext()) {
      bHandled = h.getHandler().Exception(strMsg, ex);
    }

    if (!bHandled) {
      String strReason = null;
      if (ex instanceof Throwable) {
        strReason = ((Throwable) ex).getMessage();
      }
      if (strReason == null) {
        Error(new StringBuffer().append("Exception (").append(ex.toString())
                .append("): ").append(strMsg).toString());
      } else {
        Error(new StringBuffer().append("Exception (")
                .append(ex.getClass().getName()).append(") [")
                .append(strReason).append("]: ").append(strMsg).toString());
      }

      if (ex instanceof Throwable) {
        ((Throwable) ex).printStackTrace();
      }
    }
  }

  /**
   * Register a MessageHandler to receive Messages...
   *
   * @param handler
   *            The new message handler.
   */
  public static synchronized void Register(MessageHandler handler) {
    MsgHandlerRef newRef = new MsgHandlerRef(handler, m_topMsgHandler);

    if (m_topMsgHandler != null) {
      m_topMsgHandler.setPrev(newRef);
      m_topMsgHandler = newRef;
    }
  }

  /** Unregister a MessageHandler */
  public static synchronized void Unregister(MessageHandler handler) {
    MsgHandlerRef chkRef = m_topMsgHandler;

    while (chkRef != null) {
      if (chkRef.getHandler() == handler) {
        MsgHandlerRef prevRef = chkRef.getPrev();
        MsgHandlerRef nextRef = chkRef.getNext();

        if (prevRef != null) {
          prevRef.setNext(nextRef);
        }

        if (nextRef != null) {
          nextRef.setPrev(prevRef);
        }

        if (chkRef == m_topMsgHandler) {
          m_topMsgHandler = nextRef;
        }

        chkRef.Release();
        break;
      }
      chkRef = chkRef.getNext();
    }
  }

  /**
   * Log the message based on the type.
   *
   * @param level
   *            Type of message being logged (Info, Warning, Error, etc).
   * @param msg
   *            String message.
   */
  public static synchronized void Out(int level, String msg) {
    MsgHandlerRef h = m_topMsgHandler;

    boolean bHandled = false;
    for (; h != null && !bHandled; h = h.getNext()) {
      bHandled = h.getHandler().OnMessage(level, msg);
    }

    if (!bHandled) {
      m_defaultHandler.OnMessage(level, msg);
    }
  }

  public static void SetConsoleLevel(int level) {
    m_consoleLevel = level;
  }

  public static void SetMessageLevel(int level) {
    m_messageLevel = level;
  }

  /** Get the console level */
  public static int GetConsoleLevel() {
    return m_consoleLevel;
  }

  /** Get the message level */
  public static int GetMessageLevel() {
    return m_messageLevel;
  }

  /** Tracing. */
  public static final int TRACE = 0;

  /** Info. */
  public static final int INFO = 1;

  /** Warning. */
  public static final int WARNING = 2;

  /** Error. */
  public static final int ERROR = 3;

  /** Off. */
  public static final int OFF = 99;

  private static int m_consoleLevel = TRACE;

  private static int m_messageLevel = OFF;

  /** The message handler. */
  private static DefaultHandler m_defaultHandler = new DefaultHandler();

  /** The first message handle. */
  private static MsgHandlerRef m_topMsgHandler = new MsgHandlerRef(
          m_defaultHandler, null);
}
