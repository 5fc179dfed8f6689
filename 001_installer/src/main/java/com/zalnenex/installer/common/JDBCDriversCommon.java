/*
 * Checks a chosen JDBC driver directory, asks a separate JVM which drivers the jars in it provide,
 * and records the directory, the jar names and the driver text in installer variables. validate
 * ties the steps together: it canonicalizes $JDBC_DRIVER_DIR$, takes a ready driver text or calls
 * getDriverList, and hands the text to setDriverInfo. The summary printers, jdbcFileIterator and
 * generateJDBCDriverClassPath later read back those same variables. Panels reach the one shared
 * instance through getInstance.
 */
package com.zalnenex.installer.common;

import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.common.ZalnenexCommonPanel;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.util.ExecuteInNewProcess;
import com.zalnenex.installer.util.IAVariableStore;
import com.zalnenex.installer.util.Log;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class JDBCDriversCommon extends ZalnenexCommonPanel
{
  /**
   * setDriverInfo treats only text that begins with this label, trailing space included, as a list
   * of usable drivers.
   */
  public static final String ENABLED = LocaleResource.getResource("JDBCDrivers.label.enabled") + " ";
  public static final String ERROR = LocaleResource.getResource("JDBCDrivers.label.error");
  public static final String NO_DRIVERS = LocaleResource.getResource("JDBCDrivers.label.nodrivers");
  
  public static final String JDBC = "jdbcdir";

  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static ZalnenexCommonPanel singleton = null;
  /**
   * Holds the probe class once getDriverList has looked it up, so later calls skip Class.forName.
   */
  static Class loadJDBCDriversClass;
  
  private JDBCDriversCommon()
  {
  }

  public static ZalnenexCommonPanel getInstance() 
  {
    if (singleton == null)
      singleton = new JDBCDriversCommon();
    return singleton;
  }

  /**
   * Returns the driver text, or throws an Exception with a localized message. Before any process
   * starts, it rejects a missing path, a path that is not a directory, the lib directory under
   * $AAS_HOME$, and any directory that holds aasserver.jar.
   */
  public static String getDriverList(String dir, VariableAccess varAccess) throws Exception
  {
    String driverList = "";

    File directory = new File(dir);

    //see if directory argument really is a directory
    if (!directory.exists())
      throw new Exception(LocaleResource.getResource("JDBCDrivers.Error.DirectoryNotExist", dir));
    else if (!directory.isDirectory())
      throw new Exception(LocaleResource.getResource("Global.NotADir", dir));

    //directory cannot be the AAS lib directory
    final File aasLibDir = new File(varAccess.substitute("$AAS_HOME$"), "lib");
    if (directory.equals(aasLibDir))
      throw new Exception(varAccess.substitute(LocaleResource.getResource("JDBCDrivers.CannotBeLibDir")));

    //directory cannot have aasserver.jar in it
    File aasserverFile = new File(directory, "aasserver.jar");
    if (aasserverFile.exists())
      throw new Exception(LocaleResource.getResource("JDBCDrivers.CannotHaveAasserverjar"));

    //run LoadJDBCDrivers in a separate JVM with the jars of the given directory on the classpath
    String javaHome = varAccess.substitute("$JAVA_HOME$");
    // The JVM under $JAVA_HOME$ runs with a classpath built from the jars of the chosen directory,
    // so the probe sees only those drivers.
    ExecuteInNewProcess exec = new ExecuteInNewProcess(javaHome, ExecuteInNewProcess.generateLibClassPath(directory));
    try
    {
      // Only the class name goes to the child JVM, which loads the class itself; its one argument
      // is the installer locale. When executeCommand returns false, driverList stays empty.
      if (exec.executeCommand(
            (loadJDBCDriversClass == null ?
            (loadJDBCDriversClass = classForName("com.zalnenex.installer.database.LoadJDBCDrivers"))
            : loadJDBCDriversClass)
            .getName(),
        new String[]{varAccess.substitute("$INSTALLER_LOCALE$")}))
      {
        // The child's output is read as a resource bundle, and the text comes from its
        // JDBC_DRIVER_LIST key; a missing key throws and is caught below.
        driverList = exec.getOutputAsResourceBundle().getString("JDBC_DRIVER_LIST");
      }
    }
    catch (Exception e)
    {
      // Failures here are only printed, and driverList stays empty, so the check below reports
      // them as the single "cannot get drivers" error.
      e.printStackTrace();
    }

    // An empty result means the run failed, the key was missing, or the probe wrote an empty
    // value.
    if (driverList.equals(""))
      throw new Exception(LocaleResource.getResource("JDBCDrivers.Error.CannotGetDrivers"));

    return driverList;
  }

  /**
   * Text without the ENABLED prefix clears the jar list and the directory. Enabled text stores the
   * bare names of the .jar and .zip files in jdbcDir, and also the text itself; in that branch
   * $JDBC_DRIVER_DIR$ is left as the caller set it.
   */
  public static void setDriverInfo(File jdbcDir, String driverList, 
                                                   VariableAccess varAccess)
  {
    if (!driverList.startsWith(ENABLED))
    {
      //set defaults
      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_LIST$", new String[0], false);
      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_DIR$", "", false);
    }
    else
    {
      // Names are stored without their directory; jdbcFileIterator joins them back to
      // $JDBC_DRIVER_DIR$.
      File[] driverJars = jdbcDir.listFiles(new JarZipFilter());
      String[] fileNames = new String[driverJars.length];

      for (int i = 0; i < driverJars.length; i++)
      {
        fileNames[i] = driverJars[i].getName();
      }

      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_LIST$", fileNames, false);
      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_ENABLED_TEXT$", driverList, false);
    }
  }
  
  /**
   * DB2DriverType defaults to "4" when the table lacks it. The directory variable is written only
   * when JDBCDriverDirectory is present, so an earlier value survives otherwise.
   */
  public void populateVariables(Hashtable h, VariableAccess var)
  {
    String dir = (String)h.get("JDBCDriverDirectory");

    String db2DriverType = "4";  // default DB2 driver type
    
    Object current = h.get("DB2DriverType");
    if (current != null)
    {
      db2DriverType = (String)current;
    }
    IAVariableStore.setVariable(var, "$IBM_DB2_DRIVER_TYPE$", db2DriverType);

    if (dir != null)
    {
      IAVariableStore.setVariable(var, "$JDBC_DRIVER_DIR$", dir);
    }
  }

  public void validate(VariableAccess varAccess) throws PanelException
  {
    validate(varAccess, null);
  }

  /**
   * An empty $JDBC_DRIVER_DIR$ means no extra drivers and only clears the variables. Any failure
   * to resolve the path or read the drivers becomes a PanelException titled
   * JDBCDrivers.Error.Title.
   */
  public void validate(VariableAccess varAccess, String preDriverList) throws PanelException
  {
    String dir = varAccess.substitute("$JDBC_DRIVER_DIR$");

    if (dir.length() == 0)
    {
      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_LIST$", new String[0], false);
      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_DIR$", "", false);
    }
    else
    {
      // Written before the list is known; setDriverInfo overwrites it when the final text starts
      // with ENABLED. From the one-argument validate this value is null.
      IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_ENABLED_TEXT$", preDriverList, false);

      // Store the canonical path of the directory.
      try
      {
        // The canonical path replaces what the user typed, so later joins in jdbcFileIterator
        // start from a resolved directory; an IOException is reported as a missing directory.
        IAVariableStore.setVariable(varAccess, "$JDBC_DRIVER_DIR$", new File(dir).getCanonicalPath(), false);
      } 
      catch (IOException  e)
      {
        throw new PanelException(getResource("JDBCDrivers.Error.Title"), LocaleResource.getResource("JDBCDrivers.Error.DirectoryNotExist", dir));
      }

      //set driver info
      String driverList = "";
      try 
      {
        // A null preDriverList, as the one-argument validate passes, runs the probe; any other
        // value, such as the console's earlier result, is used as it stands.
        if (preDriverList == null)
          driverList = JDBCDriversCommon.getDriverList(dir, varAccess);
        else
          driverList = preDriverList;
      }
      catch (Exception e) 
      {
        getLog().printStackTrace(e);
        throw new PanelException(getResource("JDBCDrivers.Error.Title"), e.getMessage());
      }

      //set applicable variables
      setDriverInfo(new File(dir), driverList, varAccess);
    }
  }
  
  public String getName()
  {
    return "JDBC_DRIVERS";
  }
  
  /**
   * Write a summary of the upgrade values to the given stream.
   */
  public void printUpgradeSummary(PrintWriter out, VariableAccess response) {
    // The directory, DB2 type and driver text lines appear only when a directory is set.
    String dir = response.substitute("$JDBC_DRIVER_DIR$");
    if (!dir.equals("")) {
	    printSummaryLine(out, 
            LocaleResource.getResource("UpgradeSummary.JDBC.Directory"), dir);
	    printSummaryLine(out, 
            LocaleResource.getResource("UpgradeSummary.JDBC.DB2Type"), 
                             response.substitute("$IBM_DB2_DRIVER_TYPE$"));
	    printSummaryLine(out, 
            LocaleResource.getResource("UpgradeSummary.JDBC.Drivers"), 
                             response.substitute("$JDBC_DRIVER_ENABLED_TEXT$"));
    }
	    // This warning line sits outside the if, so the upgrade summary prints it even when no
	    // directory is set.
	    printSummaryLine(out, 
            LocaleResource.getResource("JDBCDrivers.bundled.driver.warning"), 
                             LocaleResource.getResource("JDBCDrivers.bundled.driver.warning.text"));
  }
  

  /**
   * Prints the same three lines as the upgrade summary when a directory is set, but without the
   * bundled-driver warning.
   */
  public void printPreInstallSummary(PrintWriter out, VariableAccess var)
  {
    String dir = var.substitute("$JDBC_DRIVER_DIR$");
    if (!dir.equals("")) {
	    printSummaryLine(out, 
            LocaleResource.getResource("UpgradeSummary.JDBC.Directory"), dir);
	    printSummaryLine(out, 
            LocaleResource.getResource("UpgradeSummary.JDBC.DB2Type"), 
                             var.substitute("$IBM_DB2_DRIVER_TYPE$"));
	    printSummaryLine(out, 
            LocaleResource.getResource("UpgradeSummary.JDBC.Drivers"), 
                             var.substitute("$JDBC_DRIVER_ENABLED_TEXT$"));
    }
  }

  public boolean isSelected(VariableAccess var)
  {
    return true;
  }
  
  /**
   * Returns an empty iterator when the jar list is null or empty or the directory is empty.
   * Missing files are logged and skipped; for example, with dir "/opt/jdbc", list
   * {"a.jar","b.zip"} and only a.jar on disk, it yields just /opt/jdbc/a.jar.
   */
  public static Iterator jdbcFileIterator(VariableAccess var)
  {
    String libDir = var.substitute("$JDBC_DRIVER_DIR$");
    String[] jars = (String[])var.getVariable("$JDBC_DRIVER_LIST$");
    ArrayList fileList = new ArrayList();

    if(jars != null && jars.length != 0 && libDir != null && libDir.length() != 0) {  
	    for(int i = 0; i < jars.length; i++) {
        String jar = jars[i];
        File file = new File(libDir, jar);
        if(file.exists()) {
	        fileList.add(file);
        } else {
	        Log.getLog().printlnError("The jdbc file " + file + " does not exist");
        }
	    }
    }
    return fileList.iterator();
  }
  
  /**
   * Each canonical path is followed by File.pathSeparatorChar, so a non-empty result ends with a
   * separator, e.g. "/opt/jdbc/a.jar:" on Unix. A file whose canonical path fails is left out.
   */
  public static String generateJDBCDriverClassPath(VariableAccess var) {
    StringBuffer libClassPath = new StringBuffer();
    Iterator it = jdbcFileIterator(var);
    while(it.hasNext()) {
	    File f = (File)it.next();
	    try {
        libClassPath.append(f.getCanonicalPath()).append(File.pathSeparatorChar);
	    } catch(IOException e) { e.printStackTrace(); }
    }
    getLog().println("JDBCDriversCommon: generateJDBCDriverClassPath(): returning classpath: " + 
                         libClassPath.toString());
    return libClassPath.toString();
  }
    
  /**
   * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the inline
   * lookup in getDriverList needs no extra catch.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }

  }

  /**
   * Matches names ending in .jar or .zip in any case; lowercasing uses Locale.ENGLISH so the
   * result does not depend on the default locale, e.g. "DRIVER.JAR" is accepted.
   */
  private static class JarZipFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      String lowerName = name.toLowerCase(Locale.ENGLISH);

      if (!(lowerName.endsWith(".jar") || lowerName.endsWith(".zip"))) 
      {
        return false;
      } 
      else 
      {
        return true;
      }
    }
  }
}
