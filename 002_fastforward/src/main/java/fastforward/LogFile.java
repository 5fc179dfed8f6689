package fastforward;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;

/**
 * This class is used to write to a log file.
 */
public class LogFile {
   // These are the levels that the log file can be set to
   public static final int INTERNAL = 0;
   /**
    * Levels are ordered by severity. writeln drops any message below logLevel, so the default INFO
    * drops INTERNAL, DEBUG and VERBOSE.
    */
   public static final int DEBUG = 1;
   public static final int VERBOSE = 2;
   public static final int INFO = 3;
   public static final int SYSTEM = 4;
   public static final int WARNING = 5;
   public static final int ERROR = 6;
   public static final int FATAL = 7;
   // The ASSERTION level is for crashes or other very serious internal problems
   public static final int ASSERTION = 8;


   /**
    * FIRST and LAST bound the range of levels, 0 to 8.
    */
   public static final int FIRST = INTERNAL;
   public static final int LAST = ASSERTION;

   private String name;
   private File file;
   /**
    * Serializes writes within this instance only. Separate LogFile objects on the same file do not
    * share this lock.
    */
   private Object fileLock = new Object();
   private int logLevel = INFO;
   /**
    * Lines always end in CRLF, whatever the platform.
    */
   private static final String LINEFEED = "\r\n";
   private DateFormat stampFormatter;

   /**
    * Log files are normally associated with a name which is written
    * out as an extra field in each log entry. For example, a log file called autoload would have
    * a "autoload" label which was put at the beginning of each message:
    * <p/>
    * example 08/29/2001 4:00pm (myfooer): writing
    * example 08/29/2001 4:00pm (myfooer): read 23 rows
    * example 08/29/2001 4:00pm (myfooer): error
    * the error was not good
    *
    * @param name The name of the process to put in the log file.
    */
   public LogFile(String name) {
      this(name, Locale.getDefault());
   }

   /**
    * Create a log file with a name and a specific locale.
    *
    * @param name The name of the process to put in the log file.
    * @param locale The locale to use to format the dates.
    */
   public LogFile(String name, Locale locale) {
      this.name = name;
      // Medium date with long time. In a US English locale a line looks like "Aug 29, 2001 4:00:00
      // PM PDT (autoload): read 23 rows".
      stampFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG, locale);
   }

   public int getLogLevel() {
      return logLevel;
   }

   /**
    * Set the logging level used to determine which messages will be recorded in the log file.
    * Messages are only written to the log file if their level is greater or equal to the current log level.
    *
    * @param logLevel The new LogFile level.
    */
   public void setLogLevel(int logLevel) {
      this.logLevel = logLevel;
   }

   public File getFile() {
      return file;
   }

   public void setFile(File file) {
      this.file = file;
   }

   /**
    * Write a line to the log file if level is greater than or equal to logLevel
    *
    * @param level One of the level constants of this class.
    * @param msg The line to write to the log file.
    */
   public void writeln(int level, String msg) throws IOException {
      // A message is written only when its level is at least logLevel. For example, DEBUG (1) is
      // dropped at INFO (3).
      if (level < logLevel)
         return;

      synchronized (fileLock) {
         Writer writer = null;

         try {
            // The file is opened in append mode and closed for every message, so no handle is kept
            // between calls and a file removed by clear is recreated on the next write.
            writer = getWriter();
            writeMessage(writer, msg);
            writer.flush();
         } finally {
            if (writer != null) {
               writer.close();
            }
         }

      }
   }

   /**
    * Write a line to the log file if level is greater than or equal to logLevel
    *
    * @param level One of the level constants of this class.
    * @param msg The line to write to the log file.
    * @param ex An exception whose message and stack trace are also written, may be null.
    */
   public void writeln(int level, String msg, Throwable ex) throws IOException {
      if (level < logLevel)
         return;

      synchronized (fileLock) {
         Writer writer = null;

         try {
            writer = getWriter();
            writeMessage(writer, msg);

            Throwable t = ex;
            // After the message line comes the throwable's message (or its class name if it has
            // none), then its stack trace, then one level of root cause.
            if (t != null) {
               //
               // Also write the stack trace from the exception
               //
               String msgStr = t.getMessage();
               writer.write(msgStr == null ? t.getClass().getName() : msgStr);
               writer.write(LINEFEED);

               // PrintWriter passes straight through to writer, which is flushed below.
               t.printStackTrace(new PrintWriter(writer));

               //
               // If there is nested exception information, also output that exception info
               //
               Throwable rootException = null;

               // ServletException exposes its nested exception through getRootCause, so that is
               // used instead of getCause.
               if (t instanceof ServletException) {
                  //
                  // If this a a servlet exception, include the exception information from the inner exception
                  //
                  rootException = ((ServletException)t).getRootCause();
               } else {
                  //
                  // Otherwise use the cause of the throwable as the nested exception to log
                  //
                  rootException = t.getCause();
               }

               if (rootException != null) {
                  writer.write("Root Cause:");
                  writer.write(LINEFEED);
                  msgStr = rootException.getMessage();
                  writer.write(msgStr == null ? rootException.getClass().getName() : msgStr);
                  writer.write(LINEFEED);

                  rootException.printStackTrace(new PrintWriter(writer));
               }

            }

            writer.flush();
         } finally {
            if (writer != null) {
               writer.close();
            }
         }
      }
   }

   /**
    * Clear a log file.
    */
   public void clear() throws IOException {
      // Delete the file if it exists
      if (file.exists())
         file.delete();
   }

   private void writeMessage(Writer writer, String msg) throws IOException {
      writer.write(getTimestamp());
      // If name is null the label is left out, giving "timestamp: msg".
      if (name != null) {
         writer.write(" ("); writer.write(name); writer.write(")");
      }
      writer.write(": ");
      writer.write(msg);
      writer.write(LINEFEED);
   }

   private Writer getWriter() throws IOException {
      // setFile must be called before any message is written.
      if (file == null) {
         // This should be an internal programming error
         throw new RuntimeException("LogFile file property is not set");
      }

      // true opens the file for appending, so earlier entries are kept.
      FileOutputStream output = new FileOutputStream(file.getPath(), true);
      // Entries are always written as UTF-8, whatever the platform default.
      return new OutputStreamWriter(output, "UTF-8");
   }

   private String getTimestamp() {
      return stampFormatter.format(new Date());
   }

}
