/*
 * Locates a WebSphere Application Server folder by its marker file properties/version/WAS.product.
 * getWebSphereInstallDir offers the first usual folder that holds it, and validate applies the
 * same check to the $WAS_HOME$ chosen, putting that path into the error message. Both rest on
 * isWebSphereDir, and getInstance keeps one shared panel object.
 */
package com.zalnenex.installer.common;

import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.internal.common.ZalnenexCommonPanel;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;

/**
 * Finds and checks the WebSphere Application Server folder: one that holds
 * properties/version/WAS.product.
 */
public class ConfigureWebSphereCommon extends ZalnenexCommonPanel
{
  /** The folders WebSphere is usually installed in. */
  static final String[] USUAL_DIRS = {
    "/opt/IBM/WebSphere/AppServer", "/usr/IBM/WebSphere/AppServer", "/opt/WebSphere/AppServer",
    "C:\\Program Files\\IBM\\WebSphere\\AppServer", "C:\\Program Files\\WebSphere\\AppServer" };

  private static ZalnenexCommonPanel singleton = null;

  private ConfigureWebSphereCommon()
  {
  }

  public static ZalnenexCommonPanel getInstance()
  {
    if (singleton == null)
      singleton = new ConfigureWebSphereCommon();
    return singleton;
  }

  /** The first usual WebSphere folder that exists on this machine, else "". */
  public static String getWebSphereInstallDir(VariableAccess var)
  {
    for (int i = 0; i < USUAL_DIRS.length; i++)
    {
      // Order matters: when two usual folders hold the marker, the one listed first is returned.
      if (isWebSphereDir(USUAL_DIRS[i]))
        return USUAL_DIRS[i];
    }
    return "";
  }

  public void validate(VariableAccess var) throws PanelException
  {
    String wasHome = var.substitute("$WAS_HOME$");
    if (!isWebSphereDir(wasHome))
      throw new PanelException(getResource("ConfigureWebSphere.Error.Title"),
        LocaleResource.getResource("ConfigureWebSphere.Error.NotWebSphere", wasHome));
  }

  static boolean isWebSphereDir(String dir)
  {
    // Without the length check an empty path would still build a File, resolved from the file
    // system's default directory.
    return dir.length() > 0 && new File(dir, "properties/version/WAS.product").isFile();
  }
}
