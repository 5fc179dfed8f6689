package com.zalnenex.installer.internal.common;

import com.zalnenex.installer.exception.PanelException;
import com.zalnenex.installer.util.Log;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * Base of the logic a console panel shares with a silent install: validates the panel's variables,
 * reads them from a response table and prints them in the summaries.
 */
public abstract class ZalnenexCommonPanel
{
  public abstract void validate(VariableAccess var) throws PanelException;

  /** Sets the panel's variables from a response table. */
  public void populateVariables(Hashtable h, VariableAccess var)
  {
  }

  /** Whether the panel has a part in the summaries. */
  public boolean isSelected(VariableAccess var)
  {
    return false;
  }

  public void printPreInstallSummary(PrintWriter out, VariableAccess var)
  {
  }

  public void printUpgradeSummary(PrintWriter out, VariableAccess var)
  {
  }

  public String getResource(String key)
  {
    return LocaleResource.getResource(key);
  }

  public static Log getLog()
  {
    return Log.getLog();
  }

  public void printSummaryLine(PrintWriter out, String label, String value)
  {
    out.println("  " + label + " " + value);
  }
}
