/*
 * Console panel that asks for the WebSphere home directory and whether deployment is manual,
 * stores both, and repeats until ConfigureWebSphereCommon.validate accepts them. Two auto-upgrade
 * flags are reset to "false" first.
 */
package com.zalnenex.installer.console;

import com.zalnenex.installer.common.ConfigureWebSphereCommon;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.console.ZalnenexConsoleAction;
import com.zalnenex.installer.util.IAVariableStore;
import com.zerog.ia.api.pub.PreviousRequestException;

public class ConfigureWebSphere5 extends ZalnenexConsoleAction {
  boolean okToContinue = false;
  /**
   * Keeps the last entry, so a retry after a failed check offers it as the default.
   */
  String wasHome;
  String startFile;

  public ConfigureWebSphere5() {
  }

  public void executeConsoleAction() throws PreviousRequestException {

    // Reset the auto-upgrade flags for choosing the WebSphere server and configuring JMX.
    IAVariableStore.setVariable(consoleProxy, "$AUTO_UPGRADE_CHOOSE_WEBSPHERE_SERVER$", "false", false);
    IAVariableStore.setVariable(consoleProxy, "$AUTO_UPGRADE_CONFIGURE_WEBSPHERE_JMX$", "false", false);
    
    displayInitialPrompt(consoleProxy.substitute(getResource("ConfigureWebSphere.Prompt")));
    wasHome = consoleProxy.substitute("$WAS_HOME$").trim();
    
    String wasHomeLabel = getResource("ConfigureWebSphere.RootDir");

    // Fall back to the detected WebSphere install directory.
    if(wasHome.equals("")) {
      // The detected directory is used only when $WAS_HOME$ is empty after trimming.
      wasHome = ConfigureWebSphereCommon.getWebSphereInstallDir(consoleProxy);
    }


    okToContinue = false;
    while (!okToContinue) {
      wasHome = promptAndGetValue(wasHomeLabel, wasHome);

      boolean manualDeployment = util.promptAndYesNoChoice(
        getResource("ConfigureWebSphere.console.ManualDeployment"));

      // ConfigureRepository reads this "true" value to skip its repository-type question.
      if (manualDeployment)
      {
        IAVariableStore.setVariable(consoleProxy, "$WEBSPHERE_MANUAL_DEPLOYMENT$", "true");
      }
      else
      {
        IAVariableStore.setVariable(consoleProxy, "$WEBSPHERE_MANUAL_DEPLOYMENT$", "false", false);
      }

      // validate receives only consoleProxy, so the directory must be stored before the check.
      IAVariableStore.setVariable(consoleProxy, "$WAS_HOME$", wasHome);
      
      try {
        ConfigureWebSphereCommon.getInstance().validate(consoleProxy);
        okToContinue = true;
      }
      catch (PanelException e) {
        displayErrorMessage(e.getMessage());
        okToContinue = false;
      }
    }
  }
}
