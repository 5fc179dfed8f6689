package com.zalnenex.installer;

import static org.junit.Assert.assertTrue;

import com.ibm.db2.jcc.DB2Driver;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zerog.ia.api.pub.ConsoleInstaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Runs the installer's console start on typed lines and keeps what it printed. */
public abstract class ConsoleTestCase
{
  protected static final String NO_DRIVERS = "no\n";
  protected static final String FILES = "1\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** What the last run printed. */
  protected String output;

  /** Runs the start with args on the typed lines; returns its exit status. */
  protected int install(String typed, String[] args) throws Exception
  {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(typed.getBytes()));
    System.setOut(new PrintStream(printed, true));
    try
    {
      return ConsoleInstaller.run(args);
    }
    finally
    {
      System.setIn(in);
      System.setOut(out);
      output = printed.toString();
    }
  }

  protected int install(String typed) throws Exception
  {
    return install(typed, new String[0]);
  }

  /** The value of the variable name in the list the last run printed at its end. */
  protected String variable(String name)
  {
    String list = output.substring(output.lastIndexOf("Installer variables"));
    int i = list.indexOf("\n" + name + "=");
    assertTrue(name + " is not printed", i > -1);
    i += name.length() + 2;
    return list.substring(i, list.indexOf('\n', i)).trim();
  }

  protected static String text(String key)
  {
    return LocaleResource.getResource(key);
  }

  /** A folder the WebSphere check accepts. */
  protected File webSphere() throws IOException
  {
    File was = new File(tmp.getRoot(), "was");
    new File(was, "properties/version").mkdirs();
    new File(was, "properties/version/WAS.product").createNewFile();
    return was;
  }

  /**
   * Typed lines from the start up to the repository panel: Enter at the welcome, the new install
   * folder aas in tmp with instance test, the JDBC answers, the WebSphere folder, no manual deployment.
   */
  protected String toRepository(String jdbcAnswers) throws IOException
  {
    return "\n" + new File(tmp.getRoot(), "aas") + "\ntest\n" + jdbcAnswers + webSphere() + "\nno\n";
  }

  /** JDBC answers that use the drivers of dir. */
  protected static String drivers(File dir)
  {
    return "yes\n" + dir + "\nyes\n";
  }

  /** A driver folder with the DB2 stand-in driver (db2.jar) and H2 (h2.jar). */
  protected File db2Drivers() throws Exception
  {
    File dir = tmp.newFolder("drivers");
    FileUtils.copyFile(codeSource(org.h2.Driver.class), new File(dir, "h2.jar"));
    File stubs = codeSource(DB2Driver.class);
    if (stubs.isFile())
    {
      FileUtils.copyFile(stubs, new File(dir, "db2.jar"));
      return dir;
    }
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "db2.jar")));
    File[] classes = new File(stubs, "com/ibm/db2/jcc").listFiles();
    for (int i = 0; i < classes.length; i++)
    {
      zip.putNextEntry(new ZipEntry("com/ibm/db2/jcc/" + classes[i].getName()));
      FileUtils.copyFile(classes[i], zip);
    }
    zip.close();
    return dir;
  }

  private static File codeSource(Class c) throws Exception
  {
    return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
  }
}
