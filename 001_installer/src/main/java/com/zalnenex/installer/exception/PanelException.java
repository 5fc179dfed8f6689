package com.zalnenex.installer.exception;

/** A panel's input did not validate: a title and the message to show. */
public class PanelException extends Exception
{
  private String title;

  public PanelException(String title, String message)
  {
    super(message);
    this.title = title;
  }

  public String getTitle()
  {
    return title;
  }
}
