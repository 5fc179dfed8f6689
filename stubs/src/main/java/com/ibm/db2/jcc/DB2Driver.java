// Stand-in for the DB2 server together with its type-4 JDBC driver, which cannot be had. It takes
// the URL form jdbc:db2://server:port/catalog and hands on to the H2 database file named by the
// catalog in the folder of the system property db2.stub.dir (default: the folder db2 in the user's
// home). A catalog without such a file, or a wrong user or password, is refused by H2.
package com.ibm.db2.jcc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver
{
  static final String PREFIX = "jdbc:db2://";

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url))
      return null;
    String rest = url.substring(PREFIX.length());
    int slash = rest.indexOf('/');
    int colon = rest.lastIndexOf(':', slash);
    String catalog = slash < 0 ? "" : rest.substring(slash + 1);
    if (colon <= 0 || !catalog.matches("\\w+") || !rest.substring(colon + 1, slash).matches("[0-9]+"))
      throw new SQLException("Invalid URL " + url + ", expected jdbc:db2://server:port/catalog", "08001");
    String dir = System.getProperty("db2.stub.dir", new File(System.getProperty("user.home"), "db2").getPath());
    return new org.h2.Driver().connect("jdbc:h2:" + new File(dir, catalog).getAbsolutePath() + ";IFEXISTS=TRUE", info);
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion()
  {
    return 4;
  }

  public int getMinorVersion()
  {
    return 0;
  }

  public boolean jdbcCompliant()
  {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
