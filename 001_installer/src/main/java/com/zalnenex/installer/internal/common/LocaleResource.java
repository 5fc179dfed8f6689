package com.zalnenex.installer.internal.common;

import java.util.ResourceBundle;

/** The installer's texts, read from LocaleResource.properties for the default locale. */
public class LocaleResource
{
  private static ResourceBundle bundle;

  public static String getResource(String key)
  {
    if (bundle == null)
      bundle = ResourceBundle.getBundle("com.zalnenex.installer.internal.common.LocaleResource");
    return bundle.getString(key);
  }

  /** The text of key with {0} replaced by arg. */
  public static String getResource(String key, String arg)
  {
    String text = getResource(key);
    int i = text.indexOf("{0}");
    while (i > -1)
    {
      text = text.substring(0, i) + arg + text.substring(i + 3);
      i = text.indexOf("{0}", i + arg.length());
    }
    return text;
  }
}
