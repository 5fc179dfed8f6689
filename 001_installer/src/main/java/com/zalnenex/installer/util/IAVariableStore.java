package com.zalnenex.installer.util;

import com.zerog.ia.api.pub.VariableAccess;

/** Sets installer variables and writes each setting to the installer log. */
public class IAVariableStore
{
  public static void setVariable(VariableAccess var, String name, String value)
  {
    setVariable(var, name, value, true);
  }

  /**
   * With logValue false only the name goes to the log: for defaults, resets and values derived from
   * others. A password's value is never logged.
   */
  public static void setVariable(VariableAccess var, String name, Object value, boolean logValue)
  {
    var.setVariable(name, value);
    if (logValue && name.indexOf("PASSWORD") < 0)
      Log.getLog().println("Set " + name + " = " + value);
    else
      Log.getLog().println("Set " + name);
  }
}
