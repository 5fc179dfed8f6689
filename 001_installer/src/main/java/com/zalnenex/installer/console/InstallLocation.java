package com.zalnenex.installer.console;

import com.zalnenex.installer.common.InstallLocationCommon;
import com.zalnenex.installer.exception.InvalidPatchInstallationException;
import com.zalnenex.installer.exception.InvalidVersionUpgradeException;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.console.ZalnenexConsoleAction;
import com.zalnenex.installer.util.IAVariableStore;
import com.zerog.ia.api.pub.PreviousRequestException;

/** Console panel that asks for the install location and instance name of Zalnenex.
 */
public class InstallLocation extends ZalnenexConsoleAction 
{
  public InstallLocation() 
  {
  }
  
  public String getTitle()
  {
    return getResource("InstallLocation.Console.Title");
  }
  
  public boolean setup()
  {
    return true;
  }
  

  private boolean okToContinue = false;
  final String SELECT = getResource("Global.SelectFromList");
  
  /**
   * Loops until the location validates and the upgrade check passes. The entered path goes through
   * fixAASHome and is stored as both $AAS_HOME$ and $USER_INSTALL_DIR$.
   */
  public void executeConsoleAction() throws PreviousRequestException
  {
    // Start from the user install directory.
    IAVariableStore.setVariable(consoleProxy, "$AAS_HOME$", consoleProxy.substitute("$USER_INSTALL_DIR$"));
    
    displayInitialPrompt(consoleProxy.substitute(getResource("InstallLocation.Prompt")));

    String installDirLabel = getResource("InstallLocation.InstallDir");
    String aasHomeDirPath = consoleProxy.substitute("$AAS_HOME$");
    
    String instanceNameLabel = getResource("InstallLocation.InstanceName");
    String aasInstanceName = consoleProxy.substitute("$AAS_INSTANCE_NAME$");

    // initialize to false. Verify previous install will detect if a
    // previous installation is happening and will set to true
    IAVariableStore.setVariable(consoleProxy, "$FOUND_PREVIOUS_INSTALL$", "false");
    IAVariableStore.setVariable(consoleProxy, "$FOUND_INSTANCE_NAME$", "");
    okToContinue = false;
    while (!okToContinue)
    {
      // get location of install location
      String tempInstallDir = promptAndGetValue(installDirLabel, aasHomeDirPath);
      aasInstanceName = promptAndGetValue(instanceNameLabel, aasInstanceName);

      // fix location if needed.
      aasHomeDirPath = InstallLocationCommon.fixAASHome(tempInstallDir);
      IAVariableStore.setVariable(consoleProxy, "$AAS_HOME$", aasHomeDirPath);
      IAVariableStore.setVariable(consoleProxy, "$USER_INSTALL_DIR$", aasHomeDirPath);
      IAVariableStore.setVariable(consoleProxy, "$AAS_INSTANCE_NAME$", aasInstanceName);

      try
      {
        InstallLocationCommon.getInstance().validate(consoleProxy);
	okToContinue = true;
      }
      catch (PanelException panelException)
      {
        okToContinue = false;
        displayErrorMessage(panelException.getLocalizedMessage());
	// Skips previous-install detection until the location itself validates.
	continue;
      }
						
      // determine if a previous version of Zalnenex is installed.
      try
      {
        // The checks below read $FOUND_PREVIOUS_INSTALL$ and $FOUND_INSTANCE_NAME$ after this
        // call.
        InstallLocationCommon.detectPreviousInstallation(consoleProxy, consoleProxy);
      } catch (InvalidVersionUpgradeException e)
      {
        okToContinue = false;
        // Tell user we can't choose this panel and must go back.
        String title = getResource("InstallLocation.InvalidVersionTitle");
        displayErrorMessage(title + ": " + e.getLocalizedMessage());
	continue;
      }
      if (consoleProxy.substitute("$FOUND_PREVIOUS_INSTALL$").equalsIgnoreCase("true"))
      {
        String foundInstanceName = consoleProxy.substitute("$FOUND_INSTANCE_NAME$");
	// A prompt appears only when the found instance name differs from the entered one.
	if (!foundInstanceName.equals(aasInstanceName))
	{
	  String msg = consoleProxy.substitute(getResource("InstallLocation.FoundPrevInstance"));
	  // Answering no clears the previous-install flag. Answering yes adopts the found instance
	  // name.
	  boolean declinedFoundName = !(util.promptAndYesNoChoice(msg));
	  if (declinedFoundName)
	  {
	    okToContinue = false;
	    IAVariableStore.setVariable(consoleProxy, "$FOUND_PREVIOUS_INSTALL$", "false");
	    continue;
	  } else
	  {
	    // use the instance name of the previous installation
	    IAVariableStore.setVariable(consoleProxy, "$AAS_INSTANCE_NAME$", foundInstanceName);
	    aasInstanceName = foundInstanceName;
	  }
        } 
      } 
      
      try
      {
        // This check decides whether the loop ends. On a patch error the flag is cleared and the
        // user is asked again.
        InstallLocationCommon.checkValidUpgrade(consoleProxy);
	okToContinue = true;
      } catch (InvalidPatchInstallationException ipiex)
      {
        okToContinue = false;
	// Previous installation was not found and we are doing a patch upgrade
	IAVariableStore.setVariable(consoleProxy, "$FOUND_PREVIOUS_INSTALL$", "false");
	
        String title = getResource("InstallLocation.InvalidPatchTitle");
        displayErrorMessage(title + ": " + ipiex.getLocalizedMessage());
      }
    }
  }
}
