package com.zalnenex.installer.common;

import com.zalnenex.installer.exception.InvalidPatchInstallationException;
import com.zalnenex.installer.exception.InvalidVersionUpgradeException;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.internal.common.ZalnenexCommonPanel;
import com.zalnenex.installer.util.IAVariableStore;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Checks the install location and instance name, and finds the record a previous installation
 * left in $AAS_HOME$: the properties file installation.properties with the keys version and
 * instanceName.
 */
public class InstallLocationCommon extends ZalnenexCommonPanel
{
  /** The versions this installer can install over. */
  static final String[] UPGRADABLE_VERSIONS = { "5.0", "5.1" };

  private static ZalnenexCommonPanel singleton = null;

  private InstallLocationCommon()
  {
  }

  public static ZalnenexCommonPanel getInstance()
  {
    if (singleton == null)
      singleton = new InstallLocationCommon();
    return singleton;
  }

  /** The entered location as an absolute path, without surrounding blanks or a trailing separator. */
  public static String fixAASHome(String path)
  {
    path = path.trim();
    if (path.length() == 0)
      return path;
    return new File(path).getAbsolutePath();
  }

  /** A silent install: the location is fixed as the console panel fixes the one typed. */
  public void populateVariables(Hashtable h, VariableAccess var)
  {
    IAVariableStore.setVariable(var, "$AAS_HOME$", fixAASHome(var.substitute("$AAS_HOME$")));
  }

  /** $AAS_HOME$ must be a folder or not exist yet; $AAS_INSTANCE_NAME$ letters, digits, '_' and '-'. */
  public void validate(VariableAccess var) throws PanelException
  {
    String home = var.substitute("$AAS_HOME$");
    String title = getResource("InstallLocation.Error.Title");
    if (home.trim().length() == 0)
      throw new PanelException(title, getResource("InstallLocation.Error.NoLocation"));
    if (new File(home).isFile())
      throw new PanelException(title, LocaleResource.getResource("InstallLocation.Error.IsFile", home));
    if (!var.substitute("$AAS_INSTANCE_NAME$").matches("[A-Za-z0-9_-]+"))
      throw new PanelException(title, getResource("InstallLocation.Error.InstanceName"));
  }

  /**
   * Reads the record of a previous installation under $AAS_HOME$ of in and sets
   * $FOUND_PREVIOUS_INSTALL$ and $FOUND_INSTANCE_NAME$ on out.
   */
  public static void detectPreviousInstallation(VariableAccess in, VariableAccess out)
    throws InvalidVersionUpgradeException
  {
    File record = new File(in.substitute("$AAS_HOME$"), "installation.properties");
    Properties p = new Properties();
    if (record.isFile())
    {
      try
      {
        InputStream is = new FileInputStream(record);
        try
        {
          p.load(is);
        }
        finally
        {
          is.close();
        }
      }
      catch (IOException e)
      {
        getLog().printStackTrace(e);
      }
    }
    if (p.isEmpty())
    {
      IAVariableStore.setVariable(out, "$FOUND_PREVIOUS_INSTALL$", "false");
      IAVariableStore.setVariable(out, "$FOUND_INSTANCE_NAME$", "");
      return;
    }
    String version = p.getProperty("version", "").trim();
    if (!Arrays.asList(UPGRADABLE_VERSIONS).contains(version))
      throw new InvalidVersionUpgradeException(LocaleResource.getResource("InstallLocation.Error.Version", version));
    IAVariableStore.setVariable(out, "$FOUND_PREVIOUS_INSTALL$", "true");
    IAVariableStore.setVariable(out, "$FOUND_INSTANCE_NAME$", p.getProperty("instanceName", "").trim());
  }

  /** A patch ($PATCH_INSTALL$ true) needs a previous installation. */
  public static void checkValidUpgrade(VariableAccess var) throws InvalidPatchInstallationException
  {
    if (var.substitute("$PATCH_INSTALL$").equals("true")
        && !var.substitute("$FOUND_PREVIOUS_INSTALL$").equals("true"))
      throw new InvalidPatchInstallationException(
        LocaleResource.getResource("InstallLocation.Error.Patch", var.substitute("$AAS_HOME$")));
  }
}
