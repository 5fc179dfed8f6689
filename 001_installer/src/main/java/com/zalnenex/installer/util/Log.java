package com.zalnenex.installer.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** The installer's log: zalnenex_installer.log in the temporary folder (java.io.tmpdir), appended to. */
public class Log
{
  public static final File FILE = new File(System.getProperty("java.io.tmpdir"), "zalnenex_installer.log");

  private static Log log;

  private PrintWriter out;

  private Log()
  {
    try
    {
      out = new PrintWriter(new FileWriter(FILE, true), true);
    }
    catch (IOException e)
    {
      // Without a log file the lines go to the error stream.
      out = new PrintWriter(System.err, true);
    }
  }

  public static synchronized Log getLog()
  {
    if (log == null)
      log = new Log();
    return log;
  }

  public synchronized void println(String line)
  {
    out.println(new Date() + " " + line);
  }

  public void printlnError(String line)
  {
    println("ERROR: " + line);
  }

  public synchronized void printStackTrace(Throwable t)
  {
    println("ERROR: " + t);
    t.printStackTrace(out);
  }
}
