package com.zalnenex.installer.common;

import com.zalnenex.installer.database.DatabaseConnectionTest;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.internal.common.ZalnenexCommonPanel;
import com.zerog.ia.api.pub.VariableAccess;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Shared logic behind the repository panel: the databases offered, the catalog prompt of each, and
 * the connection test of a database repository.
 */
public class ConfigureRepositoryCommon extends ZalnenexCommonPanel
{
  private static ZalnenexCommonPanel singleton = null;

  private ConfigureRepositoryCommon()
  {
  }

  public static ZalnenexCommonPanel getInstance()
  {
    if (singleton == null)
      singleton = new ConfigureRepositoryCommon();
    return singleton;
  }

  /** The names of the repository databases, in the order of DatabaseConnectionTest.DATABASES. */
  public static String[] getAvailableDriverList(VariableAccess var)
  {
    String[] names = new String[DatabaseConnectionTest.DATABASES.length];
    for (int i = 0; i < names.length; i++)
      names[i] = DatabaseConnectionTest.DATABASES[i][0];
    return names;
  }

  /** The label of the catalog prompt: Oracle names its catalog a SID, the others a database name. */
  public static String getCatalogName(String database)
  {
    return LocaleResource.getResource("ConfigureRepository.Catalog." + database);
  }

  /**
   * For a database repository, tests the connection with the stored $REPOSITORY_*$ values; a
   * failure carries the database's own error text.
   */
  public void validate(VariableAccess var) throws PanelException
  {
    if (!var.substitute("$REPOSITORY_TYPE$").equals("Database"))
      return;
    try
    {
      DatabaseConnectionTest.test(var);
    }
    catch (Exception e)
    {
      getLog().printStackTrace(e);
      throw new PanelException(getResource("ConfigureRepository.ConnectTest.Failed"), e.getMessage());
    }
  }

  /**
   * Whether the repository's table AAS_INSTANCES (MACHINE_NAME, INSTANCE_NAME) already holds this
   * computer's host name with $AAS_INSTANCE_NAME$. False when the table does not exist yet.
   */
  public static boolean pairAlreadyExists(VariableAccess var)
  {
    try
    {
      Connection con = DatabaseConnectionTest.getConnection(var);
      try
      {
        PreparedStatement ps = con.prepareStatement(
          "SELECT COUNT(*) FROM AAS_INSTANCES WHERE MACHINE_NAME = ? AND INSTANCE_NAME = ?");
        ps.setString(1, InetAddress.getLocalHost().getHostName());
        ps.setString(2, var.substitute("$AAS_INSTANCE_NAME$"));
        ResultSet rs = ps.executeQuery();
        return rs.next() && rs.getInt(1) > 0;
      }
      finally
      {
        con.close();
      }
    }
    catch (Exception e)
    {
      getLog().println("ConfigureRepositoryCommon: pairAlreadyExists(): " + e);
      return false;
    }
  }
}
