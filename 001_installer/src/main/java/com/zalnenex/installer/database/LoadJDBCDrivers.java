package com.zalnenex.installer.database;

import com.zalnenex.installer.common.JDBCDriversCommon;

import java.util.Locale;
import java.util.Properties;

/**
 * Run in a child JVM whose class path holds the jars of a JDBC driver folder: prints the property
 * JDBC_DRIVER_LIST, the enabled label followed by the names of the known drivers found, or the
 * no-drivers label.
 */
public class LoadJDBCDrivers
{
  /** Display name and driver class of each JDBC driver the installer knows. */
  static final String[][] DRIVERS =
  {
    { "DB2 Type 4", "com.ibm.db2.jcc.DB2Driver" },
    { "Oracle", "oracle.jdbc.OracleDriver" },
    { "Informix", "com.informix.jdbc.IfxDriver" }
  };

  /** args[0]: the installer locale, such as en_US. */
  public static void main(String[] args) throws Exception
  {
    if (args.length > 0)
    {
      String[] parts = (args[0] + "__").split("_", -1);
      Locale.setDefault(new Locale(parts[0], parts[1], parts[2]));
    }
    StringBuffer found = new StringBuffer();
    for (int i = 0; i < DRIVERS.length; i++)
    {
      try
      {
        Class.forName(DRIVERS[i][1]);
        found.append(found.length() == 0 ? "" : ", ").append(DRIVERS[i][0]);
      }
      catch (Throwable t)
      {
        // Not in the folder, or not loadable: not enabled.
      }
    }
    Properties result = new Properties();
    result.setProperty("JDBC_DRIVER_LIST",
      found.length() == 0 ? JDBCDriversCommon.NO_DRIVERS : JDBCDriversCommon.ENABLED + found);
    result.store(System.out, null);
  }
}
