package com.zalnenex.installer.exception;

/** A patch is installed where no previous installation was found. */
public class InvalidPatchInstallationException extends Exception
{
  public InvalidPatchInstallationException(String message)
  {
    super(message);
  }
}
