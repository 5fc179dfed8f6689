/*
 * Console panel that asks whether to enable extra JDBC drivers. If so, it prompts for a directory,
 * runs JDBCDriversCommon.getDriverList on it, shows the result and asks for confirmation. The
 * outcome then goes to JDBCDriversCommon.validate, and the panel repeats from the first question
 * until validate succeeds.
 */
package com.zalnenex.installer.console;

import com.zalnenex.installer.common.JDBCDriversCommon;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.console.ZalnenexConsoleAction;
import com.zalnenex.installer.util.IAVariableStore;
import com.zerog.ia.api.pub.PreviousRequestException;

public class JDBCDrivers extends ZalnenexConsoleAction 
{
  public JDBCDrivers()
  {
  }

  public String getTitle()
  {
    return getResource("JDBCDrivers.Title");
  }
  
  public boolean setup()
  {
    return true;
  }
  
  public void executeConsoleAction()  throws PreviousRequestException
  {
    displayInitialPrompt(consoleProxy.substitute(getResource("JDBCDrivers.Console.SelectDirectory")));
    
    String currentDir = consoleProxy.substitute("$JDBC_DRIVER_DIR$");
    
    // Handed to validate, so the directory is not probed a second time; after a decline the
    // directory is empty and validate ignores this text.
    String driverText = "";

    while(true)
    {
      String additionalDriversPrompt = consoleProxy.substitute(getResource("JDBCDrivers.EnableAdditionalDrivers"));
      boolean wantAdditionalDrivers = util.promptAndYesNoChoice(additionalDriversPrompt);
      if (wantAdditionalDrivers)
      {
        currentDir = promptAndGetValue(getResource("JDBCDrivers.Location"), currentDir);
        
        IAVariableStore.setVariable(consoleProxy, "$JDBC_DRIVER_DIR$", currentDir);
        
        try 
        {
          driverText = JDBCDriversCommon.getDriverList(currentDir, consoleProxy);
        }
        catch (Exception e) 
        {
          e.printStackTrace();
          displayMessage(e.getLocalizedMessage());
          
          // A failed probe shows its message and restarts at the yes/no question.
          continue;
        }
        
        boolean db2OK = false;
        // Any mention of "DB2 Type 4" in the text sets the DB2 type to "4"; otherwise the earlier
        // type is left unchanged.
        if (driverText.indexOf("DB2 Type 4") > -1)
          db2OK = true;
        
        displayMessage(getResource("JDBCDrivers.Info") + driverText);
        
        //
        // Set to type 4 if possible
        //
        if (db2OK)
        {
          IAVariableStore.setVariable(consoleProxy, "$IBM_DB2_DRIVER_TYPE$", "4");
        }
        
        // Answering no restarts the whole panel from the first question.
        if (!util.promptAndYesNoChoice(getResource("JDBCDrivers.InformationCorrect")))
          continue;
      }
      else
      {
        // An empty directory makes validate take its branch that clears the jar list.
        IAVariableStore.setVariable(consoleProxy, "$JDBC_DRIVER_DIR$", "");
        IAVariableStore.setVariable(consoleProxy, "$IBM_DB2_DRIVER_TYPE$", "4");
      }
      
      try 
      {
        ((JDBCDriversCommon) JDBCDriversCommon.getInstance()).validate(consoleProxy, driverText);
        // Only a successful validate ends the panel; a PanelException shows its message and loops.
        return;
      }
      catch (PanelException e) 
      {
        displayErrorMessage(e.getMessage());
      }
    }
  }
}
