/*
 * Tests the JDBC drivers panel through ConsoleTestCase scripts. toRepository(answers) builds the
 * answers up to and through the drivers panel, FILES finishes the run, and the results are read
 * from the output and the installer variables. The drivers() and db2Drivers() helpers provide a
 * folder holding driver jars that the child-JVM probe recognizes. The last test calls
 * JDBCDriversCommon.generateJDBCDriverClassPath directly with a standalone VariableAccess.
 */
package com.zalnenex.installer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnenex.installer.ConsoleTestCase;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.util.Log;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/** The JDBC drivers panel with its driver probe in a child JVM, the summaries and the silent install. */
public class JDBCDriversTest extends ConsoleTestCase
{
  @Test
  public void refusedFoldersAreAskedAgainAndNoLeavesNoFolder() throws Exception
  {
    File file = tmp.newFile();
    File lib = new File(tmp.getRoot(), "aas/lib");
    lib.mkdirs();
    File server = tmp.newFolder("server");
    new File(server, "aasserver.jar").createNewFile();
    File missing = new File(tmp.getRoot(), "missing");
    // Each "yes" offers a folder: a missing path, a plain file, the lib folder of the install
    // home, and a folder containing aasserver.jar. Every one is refused and asked again, and the
    // final "no" declines a driver folder.
    install(toRepository("yes\n" + missing + "\nyes\n" + file + "\nyes\n" + lib + "\nyes\n" + server + "\nno\n") + FILES);
    assertTrue(output.contains(LocaleResource.getResource("JDBCDrivers.Error.DirectoryNotExist", missing.getPath())));
    assertTrue(output.contains(LocaleResource.getResource("Global.NotADir", file.getPath())));
    // lib.getParent() is tmp/aas, the install home that the message names.
    assertTrue(output.contains(text("JDBCDrivers.CannotBeLibDir").replace("$AAS_HOME$", lib.getParent())));
    assertTrue(output.contains(text("JDBCDrivers.CannotHaveAasserverjar")));
    // With no folder chosen, the directory variable is empty and the DB2 driver type still
    // defaults to 4.
    assertEquals("", variable("$JDBC_DRIVER_DIR$"));
    assertEquals("4", variable("$IBM_DB2_DRIVER_TYPE$"));
  }

  @Test
  public void driverFolderListsItsDriversInTheSummary() throws Exception
  {
    File none = tmp.newFolder("none");
    // The JUnit jar, found through the code source of the Test class, is copied in as other.jar,
    // giving a folder with a jar but no JDBC driver.
    FileUtils.copyFile(new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
      new File(none, "other.jar"));
    File drivers = db2Drivers();
    // The none folder is shown with no drivers and declined, then a path through "../drivers" is
    // given. The stored directory is its canonical form.
    install(toRepository("yes\n" + none + "\nno\n" + drivers(new File(drivers, "../drivers"))) + FILES);
    assertTrue(output.contains(text("JDBCDrivers.Info") + text("JDBCDrivers.label.nodrivers")));
    String enabled = text("JDBCDrivers.label.enabled") + " DB2 Type 4";
    assertTrue(output.contains(text("JDBCDrivers.Info") + enabled));
    assertEquals(drivers.getCanonicalPath(), variable("$JDBC_DRIVER_DIR$"));
    assertEquals(enabled, variable("$JDBC_DRIVER_ENABLED_TEXT$"));
    assertEquals("4", variable("$IBM_DB2_DRIVER_TYPE$"));
    String list = variable("$JDBC_DRIVER_LIST$");
    // The jar list order is not fixed, so both orders are accepted.
    assertTrue(list.equals("db2.jar,h2.jar") || list.equals("h2.jar,db2.jar"));
    // The pre-installation summary prints directory, DB2 type and enabled drivers as consecutive
    // indented lines.
    assertTrue(output.contains("Pre-installation summary\n  " + text("UpgradeSummary.JDBC.Directory") + " "
      + drivers.getCanonicalPath() + "\n  " + text("UpgradeSummary.JDBC.DB2Type") + " 4\n  "
      + text("UpgradeSummary.JDBC.Drivers") + " " + enabled + "\n"));
    assertFalse(output.contains(text("JDBCDrivers.bundled.driver.warning.text")));
  }

  @Test
  public void silentInstallSetsWhatTheTypedRunSets() throws Exception
  {
    File drivers = db2Drivers();
    install(toRepository(drivers(drivers)) + FILES);
    String[] names = { "$JDBC_DRIVER_DIR$", "$JDBC_DRIVER_ENABLED_TEXT$", "$IBM_DB2_DRIVER_TYPE$" };
    String[] typed = new String[names.length];
    for (int i = 0; i < names.length; i++)
      typed[i] = variable(names[i]);

    File response = tmp.newFile();
    String location = "$AAS_HOME$=" + new File(tmp.getRoot(), "aas") + "\n$AAS_INSTANCE_NAME$=test\n$WAS_HOME$="
      + webSphere() + "\n";
    // JDBCDriverDirectory and DB2DriverType in the response file must give the same three
    // variables the typed run set.
    FileUtils.writeStringToFile(response, location + "JDBCDriverDirectory=" + drivers + "\nDB2DriverType=4\n", "UTF-8");
    assertEquals(0, install("", new String[] { response.getPath() }));
    for (int i = 0; i < names.length; i++)
      assertEquals(typed[i], variable(names[i]));
    // A silent run never shows a yes/no prompt.
    assertFalse(output.contains("(Y/N)"));

    // Without the driver keys, the silent run leaves no driver folder and keeps type 4.
    FileUtils.writeStringToFile(response, location, "UTF-8");
    assertEquals(0, install("", new String[] { response.getPath() }));
    assertEquals("4", variable("$IBM_DB2_DRIVER_TYPE$"));
    assertEquals("", variable("$JDBC_DRIVER_DIR$"));
  }

  @Test
  public void driverClassPathLeavesOutAndLogsAJarThatIsGone() throws Exception
  {
    File jar = tmp.newFile("a.jar");
    VariableAccess var = new VariableAccess();
    var.setVariable("$JDBC_DRIVER_DIR$", tmp.getRoot().getPath());
    var.setVariable("$JDBC_DRIVER_LIST$", new String[] { "a.jar", "gone.jar" });
    // Only the jar that exists goes into the class path, as its canonical path followed by the
    // path separator. The missing one is left out and logged to Log.FILE.
    assertEquals(jar.getCanonicalPath() + File.pathSeparator, JDBCDriversCommon.generateJDBCDriverClassPath(var));
    assertTrue(FileUtils.readFileToString(Log.FILE, "UTF-8").contains(new File(tmp.getRoot(), "gone.jar") + " does not exist"));
  }
}
