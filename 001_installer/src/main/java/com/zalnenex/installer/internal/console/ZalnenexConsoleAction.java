package com.zalnenex.installer.internal.console;

import com.zalnenex.installer.internal.common.LocaleResource;
import com.zalnenex.installer.util.Log;
import com.zerog.ia.api.pub.ConsoleAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;

/** Base of the installer's console panels: texts, prompts with defaults and messages. */
public abstract class ZalnenexConsoleAction extends ConsoleAction
{
  public String getTitle()
  {
    return "";
  }

  public boolean setup()
  {
    return true;
  }

  public String getResource(String key)
  {
    return LocaleResource.getResource(key);
  }

  public boolean isWindows()
  {
    return System.getProperty("os.name").startsWith("Windows");
  }

  public Log getLog()
  {
    return Log.getLog();
  }

  /** Shows the panel's opening text. */
  public void displayInitialPrompt(String text)
  {
    util.wprintln(text);
    IASys.out.println();
  }

  /** Asks for a value; an empty answer keeps defaultValue. */
  public String promptAndGetValue(String label, String defaultValue) throws PreviousRequestException
  {
    String value = util.promptAndGetValue(label + " (" + getResource("Global.Default") + ": " + defaultValue + "): ");
    return value.length() == 0 ? defaultValue : value;
  }

  /** Asks for a password without showing the default; an empty answer keeps defaultValue. */
  public String promptForPassword(String label, String defaultValue) throws PreviousRequestException
  {
    String hidden = defaultValue.length() == 0 ? "" : " (" + getResource("Global.Default") + ": ********)";
    String value = util.promptAndGetPassword(label + hidden + ": ");
    return value.length() == 0 ? defaultValue : value;
  }

  public void displayMessage(String message)
  {
    util.wprintln(message);
    IASys.out.println();
  }

  public void displayErrorMessage(String message)
  {
    getLog().printlnError(message);
    displayMessage(getResource("Global.Error") + ": " + message);
  }
}
