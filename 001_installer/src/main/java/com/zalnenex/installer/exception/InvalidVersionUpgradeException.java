package com.zalnenex.installer.exception;

/** The previous installation found has a version this installer cannot upgrade. */
public class InvalidVersionUpgradeException extends Exception
{
  public InvalidVersionUpgradeException(String message)
  {
    super(message);
  }
}
