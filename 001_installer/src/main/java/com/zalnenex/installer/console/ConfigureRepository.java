/*
 * Console panel for the repository settings: file based or database based, and for a database, its
 * type, server, an Informix server instance, port, catalog, user and password. Answers go into
 * installer variables, and ConfigureRepositoryCommon.validate tests the connection. The loop
 * repeats until that test passes, or ends at once when the file type is chosen. When
 * $WEBSPHERE_MANUAL_DEPLOYMENT$ is "true", the type question is skipped and a database is forced.
 */
package com.zalnenex.installer.console;

import com.zalnenex.installer.common.ConfigureRepositoryCommon;
import com.zalnenex.installer.database.DatabaseConnectionTest;
import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.internal.console.ZalnenexConsoleAction;
import com.zalnenex.installer.util.IAVariableStore;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;

public class ConfigureRepository extends ZalnenexConsoleAction 
{
  /**
   * Caption shared by the repository-type and database choice lists.
   */
  final String SELECT = getResource("Global.SelectFromList");
  /**
   * executeConsoleAction sets it to false on each run, and its loop runs only while it is
   * false.
   */
  boolean okToContinue = false;

  public ConfigureRepository()
  {
  }

  public String getTitle()
  {
    return consoleProxy.substitute(getResource("ConfigureRepository.Title"));
  }
  
  public boolean setup()
  {
    return true;
  }

  /**
   * Returns the index of the first value that matches curType ignoring case, or 0 when none
   * matches. For example, "oracle" in {"DB2","Oracle"} gives 1. The result is the default
   * selection of the database list.
   */
  private int getIdxRepType(String curType, String[] values)
  {
    int idx = 0;

    // Since we had no selected value, provide the default index
    if (values.length == 0)
      return 0;

    for( int ii = 0; ii < values.length; ii++)
    {
      if (values[ii].equalsIgnoreCase(curType))
      {
        idx = ii;
        break;
      }
    }
    return idx;
  }
  
  public void executeConsoleAction()  throws PreviousRequestException
  {
    String promptMessage = consoleProxy.substitute(getResource("ConfigureRepository.Prompt"));
    String fileBasedLabel = getResource("ConfigureRepository.FileBased");
    String databaseBasedLabel = getResource("ConfigureRepository.DatabaseBased");
    String databaseLabel = getResource("ConfigureRepository.Database");
    String serverLabel = getResource("ConfigureRepository.Server");
    String serverInstanceLabel = getResource("ConfigureRepository.ServerInstance");
    String portLabel = getResource("ConfigureRepository.Port");
    String userLabel = getResource("ConfigureRepository.User");
    String passwordLabel = getResource("ConfigureRepository.Password");

    // Get variables
    String[] repositoryTypes = { fileBasedLabel, databaseBasedLabel };
    // Read once before the loop as defaults; answers inside the loop replace these locals, so a
    // retry offers the last entries.
    String repoType = consoleProxy.substitute("$REPOSITORY_TYPE$");
    String database = consoleProxy.substitute("$REPOSITORY_DATABASE$");
    String server = consoleProxy.substitute("$REPOSITORY_SERVER$");
    String serverInstance = consoleProxy.substitute("$REPOSITORY_SERVER_INSTANCE$");
    String port = consoleProxy.substitute("$REPOSITORY_PORT$");
    String catalog = consoleProxy.substitute("$REPOSITORY_CATALOG$");
    String user = consoleProxy.substitute("$REPOSITORY_USER$");
    String password = consoleProxy.substitute("$REPOSITORY_PASSWORD$");

    // The choice list and the index taken from it both come from this array, so database always
    // names one of its entries.
    String[] dbDrivers = ConfigureRepositoryCommon.getAvailableDriverList(consoleProxy);
    
    int choice = 0;

    displayInitialPrompt(promptMessage);
    okToContinue = false;
    while(!okToContinue)
    {
      // if WebSphere and manual deployment, don't choose repository type
      if (consoleProxy.substitute("$WEBSPHERE_MANUAL_DEPLOYMENT$").equals("true"))
      {
        // Choice 1 forces the database branch below without asking.
        choice = 1;
        consoleProxy.setVariable("$REPOSITORY_TYPE$", "Database");
      }
      else
      {
        // Choose repository type
        int defTypeIdx;
        // Only the exact value "Database" preselects the database entry; anything else, empty
        // included, preselects file based.
        if(repoType.equals("Database"))
          defTypeIdx = 1;
        else
          defTypeIdx = 0;

        util.wprintln(getResource("ConfigureRepository.Console.Choose.Prompt"));
        choice = util.createChoiceListAndGetValue(SELECT, repositoryTypes, defTypeIdx);
      }
      
      if (choice == 0) 
      {
        // Choosing file based leaves the loop through break, with no connection test and no
        // further questions.
        IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_TYPE$", "File", false);
        break;
      }
      else
      {
        IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_TYPE$", "Database");
        // Keeps the local in step, so a retry after a failed test preselects the database entry.
        repoType = "Database";
      }
  
      // Choose database
      util.wprintln(databaseLabel);        
      getLog().println("$REPOSITORY_DATABASE$ is: " + database);
      // The previously stored database name sets the default position in the driver list.
      choice = util.createChoiceListAndGetValue(SELECT, dbDrivers, getIdxRepType(database, dbDrivers));
      database = dbDrivers[choice];
      
      server = promptAndGetValue(serverLabel, server);
      // The instance is asked only for "Informix"; for other types the old value is kept and still
      // stored below.
      if (database.equals("Informix")) 
        serverInstance = promptAndGetValue(serverInstanceLabel, serverInstance);
      port = promptAndGetValue(portLabel, port);
      // The catalog prompt label depends on the chosen database type.
      catalog = promptAndGetValue(ConfigureRepositoryCommon.getCatalogName(database), catalog);
      user = promptAndGetValue(userLabel, user);
      password = promptForPassword(passwordLabel, password);
  
      IASys.out.println();
      util.wprintln(getResource("ConfigureRepository.ConnectTest.Message"));
      util.enterToContinue();  
  
      // Set variables
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_DATABASE$", database);
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_SERVER$", server);
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_SERVER_INSTANCE$", serverInstance);
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_PORT$", port);
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_CATALOG$", catalog);
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_USER$", user);
      IAVariableStore.setVariable(consoleProxy, "$REPOSITORY_PASSWORD$", password);
      
      try 
      {
        // A failed test throws PanelException, which shows the title and message and repeats the
        // loop with the entered values as defaults.
        ConfigureRepositoryCommon.getInstance().validate(consoleProxy);
        util.wprintln(getResource("ConfigureRepository.ConnectTest.Successful") + "\r\n" + DatabaseConnectionTest.MESSAGE);
        util.enterToContinue();
        
        // An existing pair only shows a notice; the settings are still accepted.
        if ( ConfigureRepositoryCommon.pairAlreadyExists(consoleProxy) ) 
        {
          displayMessage(getResource("ConfigureRepository.MachineInstanceExists"));
        }
        
        okToContinue = true;
      } 
      catch (PanelException e) 
      {
        okToContinue = false;
        displayErrorMessage(e.getTitle() + "\r\n" + e.getMessage());
      }
     
    }
  }
}
