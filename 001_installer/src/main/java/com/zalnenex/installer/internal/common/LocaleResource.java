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
    return getResource(key).replace("{0}", arg);
  }
}
