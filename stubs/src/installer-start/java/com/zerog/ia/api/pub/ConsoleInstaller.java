// Stand-in for the installer framework's console start. It runs the installer's five console panels
// in order on System.in/System.out (or, given a response file, sets the variables from it without a
// prompt), then prints the summary and the installer variables.
package com.zerog.ia.api.pub;

import com.zalnenex.installer.common.ConfigureRepositoryCommon;
import com.zalnenex.installer.common.ConfigureWebSphereCommon;
import com.zalnenex.installer.common.InstallLocationCommon;
import com.zalnenex.installer.common.JDBCDriversCommon;
import com.zalnenex.installer.console.ConfigureRepository;
import com.zalnenex.installer.console.ConfigureWebSphere5;
import com.zalnenex.installer.console.InstallLocation;
import com.zalnenex.installer.console.JDBCDrivers;
import com.zalnenex.installer.console.ZalnenexInstallation;
import com.zalnenex.installer.exception.InvalidPatchInstallationException;
import com.zalnenex.installer.exception.InvalidVersionUpgradeException;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.internal.common.ZalnenexCommonPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public class ConsoleInstaller
{
  static final Class[] PANELS = { ZalnenexInstallation.class, InstallLocation.class, JDBCDrivers.class,
    ConfigureWebSphere5.class, ConfigureRepository.class };

  /** Variables the panels read before any panel sets them. */
  static final String[] EMPTY = { "$AAS_INSTANCE_NAME$", "$JDBC_DRIVER_DIR$", "$JDBC_DRIVER_ENABLED_TEXT$",
    "$IBM_DB2_DRIVER_TYPE$", "$WAS_HOME$",
    "$WEBSPHERE_MANUAL_DEPLOYMENT$", "$REPOSITORY_TYPE$", "$REPOSITORY_DATABASE$", "$REPOSITORY_SERVER$",
    "$REPOSITORY_SERVER_INSTANCE$", "$REPOSITORY_PORT$", "$REPOSITORY_CATALOG$", "$REPOSITORY_USER$",
    "$REPOSITORY_PASSWORD$" };

  public static void main(String[] args) throws Exception
  {
    System.exit(run(args));
  }

  /** args: [-patch] [response file]. Returns the exit status. */
  public static int run(String[] args) throws Exception
  {
    VariableAccess var = new VariableAccess();
    for (int i = 0; i < EMPTY.length; i++)
      var.setVariable(EMPTY[i], "");
    var.setVariable("$USER_INSTALL_DIR$", new File(System.getProperty("user.home"), "Zalnenex").getPath());
    var.setVariable("$JAVA_HOME$", System.getProperty("java.home"));
    var.setVariable("$INSTALLER_LOCALE$", Locale.getDefault().toString());
    var.setVariable("$PATCH_INSTALL$", "false");
    String responseFile = null;
    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-patch"))
        var.setVariable("$PATCH_INSTALL$", "true");
      else
        responseFile = args[i];
    }

    ZalnenexCommonPanel[] common = { InstallLocationCommon.getInstance(), JDBCDriversCommon.getInstance(),
      ConfigureWebSphereCommon.getInstance(), ConfigureRepositoryCommon.getInstance() };
    if (responseFile == null)
      runPanels(var);
    else if (!runSilent(responseFile, var, common))
      return 1;

    boolean upgrade = var.substitute("$FOUND_PREVIOUS_INSTALL$").equals("true");
    PrintWriter out = new PrintWriter(System.out, true);
    out.println();
    out.println(upgrade ? "Upgrade summary" : "Pre-installation summary");
    for (int i = 0; i < common.length; i++)
    {
      if (!common[i].isSelected(var))
        continue;
      if (upgrade)
        common[i].printUpgradeSummary(out, var);
      else
        common[i].printPreInstallSummary(out, var);
    }
    out.println();
    out.println("Installer variables");
    Object[] names = var.getVariables().keySet().toArray();
    Arrays.sort(names);
    for (int i = 0; i < names.length; i++)
      out.println(names[i] + "=" + VariableAccess.valueText(var.getVariable((String) names[i])));
    return 0;
  }

  /** Runs the panels in order; back at a prompt runs the same instance of the previous panel again. */
  static void runPanels(VariableAccess var) throws Exception
  {
    ConsoleUtils util = new ConsoleUtils();
    ConsoleAction[] panels = new ConsoleAction[PANELS.length];
    int i = 0;
    while (i < PANELS.length)
    {
      if (panels[i] == null)
        panels[i] = (ConsoleAction) PANELS[i].newInstance();
      ConsoleAction panel = panels[i];
      panel.consoleProxy = var;
      panel.util = util;
      try
      {
        if (panel.setup())
        {
          IASys.out.println();
          if (panel.getTitle().length() > 0)
            IASys.out.println("===== " + panel.getTitle() + " =====");
          panel.executeConsoleAction();
        }
        i++;
      }
      catch (PreviousRequestException e)
      {
        i = Math.max(0, i - 1);
      }
    }
  }

  /**
   * Sets the $NAME$ entries of the response file as variables, then has each panel's common part
   * read the entries and validate. False, with the error printed, when one does not validate.
   */
  static boolean runSilent(String responseFile, VariableAccess var, ZalnenexCommonPanel[] common)
    throws IOException
  {
    Properties response = new Properties();
    InputStream in = new FileInputStream(responseFile);
    try
    {
      response.load(in);
    }
    finally
    {
      in.close();
    }
    for (Enumeration e = response.propertyNames(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      if (name.length() > 1 && name.startsWith("$") && name.endsWith("$"))
        var.setVariable(name, response.getProperty(name));
    }
    for (int i = 0; i < common.length; i++)
    {
      common[i].populateVariables(response, var);
      try
      {
        common[i].validate(var);
        if (i == 0)
          checkLocation(var);
      }
      catch (PanelException e)
      {
        System.out.println("ERROR: " + e.getTitle() + ": " + e.getMessage());
        return false;
      }
    }
    return true;
  }

  /** What the install location's console panel checks after validate: a previous installation, a patch. */
  static void checkLocation(VariableAccess var) throws PanelException
  {
    try
    {
      InstallLocationCommon.detectPreviousInstallation(var, var);
      InstallLocationCommon.checkValidUpgrade(var);
    }
    catch (InvalidVersionUpgradeException e)
    {
      throw new PanelException(LocaleResource.getResource("InstallLocation.InvalidVersionTitle"), e.getMessage());
    }
    catch (InvalidPatchInstallationException e)
    {
      throw new PanelException(LocaleResource.getResource("InstallLocation.InvalidPatchTitle"), e.getMessage());
    }
  }
}
