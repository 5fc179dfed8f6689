package com.zalnenex.installer.database;

import com.zalnenex.installer.common.JDBCDriversCommon;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Connects to the repository database named by the $REPOSITORY_*$ variables, loading its driver
 * from the jars of the JDBC driver folder only.
 */
public class DatabaseConnectionTest
{
  /**
   * The repository databases: name, JDBC driver class and URL pattern ({0} server, {1} port,
   * {2} catalog, {3} server instance).
   */
  public static final String[][] DATABASES =
  {
    { "DB2", "com.ibm.db2.jcc.DB2Driver", "jdbc:db2://{0}:{1}/{2}" },
    { "Oracle", "oracle.jdbc.OracleDriver", "jdbc:oracle:thin:@{0}:{1}:{2}" },
    { "Informix", "com.informix.jdbc.IfxDriver", "jdbc:informix-sqli://{0}:{1}/{2}:INFORMIXSERVER={3}" }
  };

  /** After a successful test: the database's product name and version. */
  public static String MESSAGE = "";

  /**
   * Opens the connection and keeps the product name and version in MESSAGE. Throws with the
   * driver's own error text when the connection cannot be made.
   */
  public static void test(VariableAccess var) throws Exception
  {
    MESSAGE = "";
    Connection con = getConnection(var);
    try
    {
      DatabaseMetaData meta = con.getMetaData();
      MESSAGE = meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion();
    }
    finally
    {
      con.close();
    }
  }

  public static Connection getConnection(VariableAccess var) throws Exception
  {
    String database = var.substitute("$REPOSITORY_DATABASE$");
    String[] db = null;
    for (int i = 0; i < DATABASES.length; i++)
    {
      if (DATABASES[i][0].equals(database))
        db = DATABASES[i];
    }
    if (db == null)
      throw new Exception(LocaleResource.getResource("ConfigureRepository.Error.UnknownDatabase", database));

    String url = MessageFormat.format(db[2], new Object[] { var.substitute("$REPOSITORY_SERVER$"),
      var.substitute("$REPOSITORY_PORT$"), var.substitute("$REPOSITORY_CATALOG$"),
      var.substitute("$REPOSITORY_SERVER_INSTANCE$") });

    Vector urls = new Vector();
    StringTokenizer jars = new StringTokenizer(JDBCDriversCommon.generateJDBCDriverClassPath(var), File.pathSeparator);
    while (jars.hasMoreTokens())
      urls.add(new File(jars.nextToken()).toURI().toURL());
    // The parent sees the JDK alone, so the driver must come from the driver folder.
    ClassLoader loader = new URLClassLoader((URL[])urls.toArray(new URL[urls.size()]),
      ClassLoader.getSystemClassLoader().getParent());

    Driver driver;
    try
    {
      driver = (Driver)Class.forName(db[1], true, loader).newInstance();
    }
    catch (ClassNotFoundException e)
    {
      throw new Exception(LocaleResource.getResource("ConfigureRepository.Error.NoDriver", db[1]));
    }

    Properties info = new Properties();
    info.put("user", var.substitute("$REPOSITORY_USER$"));
    info.put("password", var.substitute("$REPOSITORY_PASSWORD$"));
    return driver.connect(url, info);
  }
}
