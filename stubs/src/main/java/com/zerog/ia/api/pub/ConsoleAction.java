// Stand-in for the installer framework's console panel base: the start gives each panel the
// installer variables (consoleProxy) and the console (util), then runs it.
package com.zerog.ia.api.pub;

public abstract class ConsoleAction
{
  protected VariableAccess consoleProxy;
  protected ConsoleUtils util;

  public abstract boolean setup();

  public abstract String getTitle();

  public abstract void executeConsoleAction() throws PreviousRequestException;
}
