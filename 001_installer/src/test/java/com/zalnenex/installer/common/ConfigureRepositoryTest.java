/*
 * Drives the console installer through the repository panel with typed lines, then checks the
 * printed texts and the final variable list. Before each test an H2 database REPO is created in a
 * fresh db2 folder, and that folder's path goes into the system property db2.stub.dir. The driver
 * folder from db2Drivers supplies db2.jar and h2.jar, and the DB2 tests expect their connection
 * test to reach that database.
 */
package com.zalnenex.installer.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnenex.installer.ConsoleTestCase;

import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The repository panel: file or database repository, the connection test against the DB2 stand-in. */
public class ConfigureRepositoryTest extends ConsoleTestCase
{
  /**
   * Typed lines: 2 picks a database repository, and 1 picks DB2, the first entry of
   * DatabaseConnectionTest.DATABASES; server and port follow.
   */
  static final String DB2 = "2\n1\nlocalhost\n50000\n";

  File catalogs;

  @Before
  public void createCatalog() throws Exception
  {
    catalogs = tmp.newFolder("db2");
    System.setProperty("db2.stub.dir", catalogs.getPath());
    // Connecting once creates the database file with db2admin and secret as its credentials.
    Connection con = DriverManager.getConnection("jdbc:h2:" + new File(catalogs, "REPO").getAbsolutePath(),
      "db2admin", "secret");
    con.close();
  }

  @After
  public void clearSetting()
  {
    // System properties outlive the test, so the folder setting is removed after each one.
    System.clearProperty("db2.stub.dir");
  }

  @Test
  public void fileRepositoryEndsWithoutTest() throws Exception
  {
    install(toRepository(NO_DRIVERS) + FILES);
    assertEquals("File", variable("$REPOSITORY_TYPE$"));
    assertFalse(output.contains(text("ConfigureRepository.ConnectTest.Message")));
  }

  @Test
  public void db2RepositoryPassesTheConnectionTest() throws Exception
  {
    install(toRepository(drivers(db2Drivers())) + DB2 + "REPO\ndb2admin\nsecret\n\n\n");
    assertTrue(output.contains(text("ConfigureRepository.Catalog.DB2")));
    // The success text is followed by MESSAGE, which here is H2's product name and a version
    // starting with 2.
    assertTrue(output.contains(text("ConfigureRepository.ConnectTest.Successful") + "\r\nH2 2."));
    // REPO has no AAS_INSTANCES table, so pairAlreadyExists returns false and no notice is
    // printed.
    assertFalse(output.contains(text("ConfigureRepository.MachineInstanceExists")));
    assertEquals("Database", variable("$REPOSITORY_TYPE$"));
    assertEquals("DB2", variable("$REPOSITORY_DATABASE$"));
    assertEquals("localhost", variable("$REPOSITORY_SERVER$"));
    assertEquals("50000", variable("$REPOSITORY_PORT$"));
    assertEquals("REPO", variable("$REPOSITORY_CATALOG$"));
    assertEquals("db2admin", variable("$REPOSITORY_USER$"));
    assertEquals("secret", variable("$REPOSITORY_PASSWORD$"));
  }

  @Test
  public void wrongPasswordAndUnknownCatalogAreAskedAgain() throws Exception
  {
    // Each retry offers the last answers as defaults, so empty lines keep them. The second round
    // retypes only catalog NOPE and password secret; the third retypes only catalog REPO and keeps
    // secret.
    install(toRepository(drivers(db2Drivers())) + DB2 + "REPO\ndb2admin\nwrong\n\n" + "\n\n\n\nNOPE\n\nsecret\n\n"
      + "\n\n\n\nREPO\n\n\n\n\n");
    assertTrue(output.contains(text("ConfigureRepository.ConnectTest.Failed") + "\r\nWrong user name or password"));
    assertTrue(output.contains(text("ConfigureRepository.ConnectTest.Failed") + "\r\nDatabase \""));
    assertTrue(output.contains(text("ConfigureRepository.Server") + " (Default: localhost)"));
    assertTrue(output.contains(text("ConfigureRepository.Catalog.DB2") + " (Default: NOPE)"));
    assertTrue(output.contains(text("ConfigureRepository.ConnectTest.Successful")));
    assertEquals("REPO", variable("$REPOSITORY_CATALOG$"));
    assertEquals("secret", variable("$REPOSITORY_PASSWORD$"));
  }

  @Test
  public void informixAsksTheServerInstance() throws Exception
  {
    // Informix is the third database and asks for a server instance after the server. The driver
    // folder holds no Informix driver, so the test fails and FILES falls back to a file
    // repository.
    install(toRepository(drivers(db2Drivers())) + "2\n3\nlocalhost\nol_srv\n9088\nREPO\ninformix\npw\n\n" + FILES);
    assertTrue(output.contains(text("ConfigureRepository.ServerInstance")));
    assertTrue(output.contains(text("ConfigureRepository.ConnectTest.Failed")));
    assertEquals("ol_srv", variable("$REPOSITORY_SERVER_INSTANCE$"));
    assertEquals("File", variable("$REPOSITORY_TYPE$"));
  }

  @Test
  public void manualDeploymentUsesDatabaseAndRecordedPairGivesNotice() throws Exception
  {
    Connection con = DriverManager.getConnection("jdbc:h2:" + new File(catalogs, "REPO").getAbsolutePath(),
      "db2admin", "secret");
    con.createStatement().execute("CREATE TABLE AAS_INSTANCES (MACHINE_NAME VARCHAR(255), INSTANCE_NAME VARCHAR(255))");
    PreparedStatement ps = con.prepareStatement("INSERT INTO AAS_INSTANCES VALUES (?, ?)");
    ps.setString(1, InetAddress.getLocalHost().getHostName());
    ps.setString(2, "test");
    ps.execute();
    con.close();
    String typed = toRepository(drivers(db2Drivers()));
    // The trailing no for manual deployment becomes yes, and DB2 loses its leading 2 because no
    // repository type is asked then.
    install(typed.substring(0, typed.length() - 3) + "yes\n" + DB2.substring(2) + "REPO\ndb2admin\nsecret\n\n\n");
    assertFalse(output.contains(text("ConfigureRepository.Console.Choose.Prompt")));
    assertTrue(output.contains(text("ConfigureRepository.MachineInstanceExists")));
    assertEquals("Database", variable("$REPOSITORY_TYPE$"));
  }
}
