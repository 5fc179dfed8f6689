/*
 * Drives the installer's console start through ConsoleTestCase. install() takes a scripted string
 * of answers, where each "\n" ends one answer, and optionally command-line arguments. Each test
 * then checks the captured output and the installer variables read back with variable(). Prompt
 * text is built through text() and LocaleResource, so the assertions follow the resource bundle
 * rather than literal wording. previous() makes a folder that looks like an earlier installation,
 * and silent() writes a response file so the same start runs without prompts. Tests that change
 * os.name or ConfigureWebSphereCommon.USUAL_DIRS restore them in finally blocks, because later
 * tests in the same JVM would otherwise see the changed values.
 */
package com.zalnenex.installer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnenex.installer.ConsoleTestCase;
import com.zalnenex.installer.internal.common.LocaleResource;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** The welcome, install location and WebSphere panels, and back, run from the console start. */
public class InstallerConsoleTest extends ConsoleTestCase
{
  /**
   * Builds a new folder whose installation.properties holds the given version and instanceName
   * keys, which is what the location panel checks. For example, previous("4.0", "test") gives a
   * folder that the tests below expect to be refused as too old, while "5.0" or "5.1" is accepted
   * as an upgrade.
   */
  private File previous(String version, String instance) throws Exception
  {
    File home = tmp.newFolder();
    FileWriter w = new FileWriter(new File(home, "installation.properties"));
    w.write("version=" + version + "\ninstanceName=" + instance + "\n");
    w.close();
    return home;
  }

  @Test
  public void welcomeShowsTheWindowsNoticeOnlyOnWindows() throws Exception
  {
    // Without a Windows os.name, the welcome panel shows the console notice with $JAVA_HOME$
    // filled in but not the Windows notice.
    install(toRepository(NO_DRIVERS) + FILES);
    assertTrue(output.contains(text("ZalnenexInstallation.Title")));
    assertTrue(output.contains(text("ZalnenexInstallation.Console").replace("$JAVA_HOME$", System.getProperty("java.home"))));
    assertFalse(output.contains(text("ZalnenexInstallation.WindowsConsole")));

    String os = System.getProperty("os.name");
    // Only the os.name system property is changed, so the welcome panel's Windows branch is chosen
    // while the rest of the run stays on this JVM; the script for this run carries one more empty
    // answer than the first run.
    System.setProperty("os.name", "Windows 10");
    try
    {
      install("\n" + toRepository(NO_DRIVERS) + FILES);
    }
    finally
    {
      // Restored even when install throws, because os.name is JVM-wide state read by every later
      // test.
      System.setProperty("os.name", os);
    }
    assertTrue(output.contains(text("ZalnenexInstallation.WindowsConsole")));
    assertEquals("test", variable("$AAS_INSTANCE_NAME$"));
  }

  @Test
  public void newLocationSetsHomeAndInstance() throws Exception
  {
    // Exit status 0 means the whole scripted run finished on a fresh location.
    assertEquals(0, install(toRepository(NO_DRIVERS) + FILES));
    String home = new File(tmp.getRoot(), "aas").getPath();
    // $AAS_HOME$ and $USER_INSTALL_DIR$ must match, and $FOUND_PREVIOUS_INSTALL$ stays false
    // because tmp/aas holds no installation.properties.
    assertEquals(home, variable("$AAS_HOME$"));
    assertEquals(home, variable("$USER_INSTALL_DIR$"));
    assertEquals("test", variable("$AAS_INSTANCE_NAME$"));
    assertEquals("false", variable("$FOUND_PREVIOUS_INSTALL$"));
  }

  @Test
  public void fileOldVersionAndPatchWithoutPreviousAreRefused() throws Exception
  {
    File file = tmp.newFile();
    File old = previous("4.0", "test");
    File fresh = new File(tmp.getRoot(), "fresh");
    File prev = previous("5.1", "test");
    // Under -patch, the location answers come in order: a plain file (IsFile), a 4.0 installation
    // (version error), then a folder with no installation (patch error). Each one is refused and
    // asked again before the 5.1 installation is accepted.
    install("\n" + file + "\ntest\n" + old + "\n\n" + fresh + "\n\n" + prev + "\n\n" + NO_DRIVERS
      + webSphere() + "\nno\n" + FILES, new String[] { "-patch" });
    assertTrue(output.contains(LocaleResource.getResource("InstallLocation.Error.IsFile", file.getPath())));
    assertTrue(output.contains(text("InstallLocation.InvalidVersionTitle") + ": "
      + LocaleResource.getResource("InstallLocation.Error.Version", "4.0")));
    assertTrue(output.contains(text("InstallLocation.InvalidPatchTitle") + ": "
      + LocaleResource.getResource("InstallLocation.Error.Patch", fresh.getPath())));
    // The accepted location is the last answer, and it is marked as a previous installation.
    assertEquals(prev.getPath(), variable("$AAS_HOME$"));
    assertEquals("true", variable("$FOUND_PREVIOUS_INSTALL$"));
  }

  @Test
  public void previousInstanceIsAdoptedOnYesAndAskedAgainOnNo() throws Exception
  {
    File prev = previous("5.0", "prod");
    // Back at the JDBC drivers panel runs the location panel again, which finds the installation again.
    install("\n" + prev + "\ntest\nno\n\n\nyes\nback\n\n\n" + NO_DRIVERS + webSphere() + "\nno\n" + FILES);
    String question = text("InstallLocation.FoundPrevInstance").replace("$FOUND_INSTANCE_NAME$", "prod")
      .replace("$AAS_HOME$", prev.getPath());
    // split takes a regular expression, so the question's "?" is escaped; n occurrences give n+1
    // pieces as long as the output goes on after the last one. The result 2 shows the question is
    // asked on the first visit and again after back from the drivers panel.
    assertEquals(2, output.split(question.replace("?", "\\?")).length - 1);
    assertEquals("prod", variable("$AAS_INSTANCE_NAME$"));
    assertEquals("true", variable("$FOUND_PREVIOUS_INSTALL$"));
    // Adopting the found instance turns the run into an upgrade, so the upgrade summary is printed
    // instead of a plain one.
    assertTrue(output.contains("Upgrade summary"));
    assertTrue(output.contains(text("JDBCDrivers.bundled.driver.warning.text")));
  }

  /** Runs the start silently over the install folder home, as a patch or not; returns its exit status. */
  private int silent(String home, boolean patch) throws Exception
  {
    File response = tmp.newFile();
    FileWriter w = new FileWriter(response);
    // The response file uses the installer variable names as keys, in $NAME$=value lines.
    w.write("$AAS_HOME$=" + home + "\n$AAS_INSTANCE_NAME$=test\n$WAS_HOME$=" + webSphere() + "\n");
    w.close();
    // For a patch, "-patch" must come before the response file path in the argument list.
    return install("", patch ? new String[] { "-patch", response.getPath() } : new String[] { response.getPath() });
  }

  @Test
  public void silentInstallOverAPreviousInstallationUpgrades() throws Exception
  {
    File prev = previous("5.1", "main");
    // The trailing "/" checks that the home is stored without it, as the next assertion compares
    // against prev.getPath().
    assertEquals(0, silent(prev + "/", false));
    assertEquals(prev.getPath(), variable("$AAS_HOME$"));
    assertEquals("true", variable("$FOUND_PREVIOUS_INSTALL$"));
    // $FOUND_INSTANCE_NAME$ comes from the instanceName key written by previous().
    assertEquals("main", variable("$FOUND_INSTANCE_NAME$"));
    assertTrue(output.contains("Upgrade summary"));
  }

  @Test
  public void silentInstallRefusesAnOldVersionAndAPatchWithoutPrevious() throws Exception
  {
    // In silent mode, a refused location ends the run with status 1 and prints the same message
    // prefixed with "ERROR: ".
    assertEquals(1, silent(previous("4.0", "test").getPath(), false));
    assertTrue(output.contains("ERROR: " + text("InstallLocation.InvalidVersionTitle") + ": "
      + LocaleResource.getResource("InstallLocation.Error.Version", "4.0")));
    File fresh = tmp.newFolder();
    assertEquals(1, silent(fresh.getPath(), true));
    assertTrue(output.contains("ERROR: " + text("InstallLocation.InvalidPatchTitle") + ": "
      + LocaleResource.getResource("InstallLocation.Error.Patch", fresh.getPath())));
  }

  @Test
  public void webSphereDefaultsToTheDetectedFolderRefusesOthersAndBackReturns() throws Exception
  {
    File was = webSphere();
    File other = tmp.newFolder("other");
    String usual = ConfigureWebSphereCommon.USUAL_DIRS[0];
    // USUAL_DIRS is a shared static array, so its first entry is swapped for the test folder to
    // make it the detected default, then put back in finally.
    ConfigureWebSphereCommon.USUAL_DIRS[0] = was.getPath();
    try
    {
      // Manual deployment leaves out the repository type: back at the database returns here.
      install(toRepository(NO_DRIVERS).replace(was + "\nno\n", other + "\nno\n" + was + "\nyes\nback\n\nno\n") + FILES);
    }
    finally
    {
      ConfigureWebSphereCommon.USUAL_DIRS[0] = usual;
    }
    String label = text("ConfigureWebSphere.RootDir") + " (" + text("Global.Default") + ": ";
    // The first prompt offers the detected folder as default. After other is refused, the prompt
    // comes back with other as its default.
    assertTrue(output.contains(label + was + "): " + other));
    assertTrue(output.contains(LocaleResource.getResource("ConfigureWebSphere.Error.NotWebSphere", other.getPath())));
    assertTrue(output.contains(label + other + "): " + was));
    String chooseType = text("ConfigureRepository.Console.Choose.Prompt");
    // With manual deployment, the repository type chooser is skipped, so the first database text
    // appears before the first type prompt.
    assertTrue(output.indexOf(text("ConfigureRepository.Database")) < output.indexOf(chooseType));
    assertEquals(was.getPath(), variable("$WAS_HOME$"));
    // The final no, given after back, overrides the earlier yes.
    assertEquals("false", variable("$WEBSPHERE_MANUAL_DEPLOYMENT$"));
  }
}
