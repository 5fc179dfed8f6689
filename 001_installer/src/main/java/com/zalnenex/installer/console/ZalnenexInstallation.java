/*
 * Console welcome panel: on Windows it first shows a console-specific note and waits for Enter,
 * then shows the introduction and waits again.
 */
package com.zalnenex.installer.console;

import com.zalnenex.installer.internal.console.ZalnenexConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

public class ZalnenexInstallation extends ZalnenexConsoleAction 
{
  public ZalnenexInstallation()
  {
  }

  public String getTitle()
  {
    return consoleProxy.substitute(getResource("ZalnenexInstallation.Title"));
  }
  
  public boolean setup()
  {
    return true;
  }
  
  public void executeConsoleAction()  throws PreviousRequestException
  {
    // The Windows note comes before the introduction.
    if (isWindows())
    {
      util.enterToContinue(consoleProxy.substitute(getResource("ZalnenexInstallation.WindowsConsole")));
    }
    
    displayInitialPrompt(consoleProxy.substitute(getResource("ZalnenexInstallation.Console")));
    
    util.enterToContinue();
  }
}
