// Stand-in for the installer framework's console prompts on System.in/System.out. Typing back at
// any prompt throws PreviousRequestException.
package com.zerog.ia.api.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleUtils
{
  private BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

  public void wprintln(String text)
  {
    System.out.println(text);
  }

  /** Prints prompt and returns the trimmed answer. */
  public String promptAndGetValue(String prompt) throws PreviousRequestException
  {
    return readAnswer(prompt, true);
  }

  /** Where the input is not a terminal, an answer that is not secret is shown after its prompt. */
  private String readAnswer(String prompt, boolean show) throws PreviousRequestException
  {
    System.out.print(prompt);
    System.out.flush();
    String line;
    try
    {
      line = in.readLine();
    }
    catch (IOException e)
    {
      line = null;
    }
    if (line == null)
      throw new IllegalStateException("The console input has ended.");
    if (System.console() == null)
      System.out.println(show ? line : "");
    line = line.trim();
    if (line.equalsIgnoreCase("back"))
      throw new PreviousRequestException();
    return line;
  }

  /** Like promptAndGetValue, but the answer is not shown where the console is a terminal. */
  public String promptAndGetPassword(String prompt) throws PreviousRequestException
  {
    if (System.console() == null)
      return readAnswer(prompt, false);
    char[] password = System.console().readPassword("%s", new Object[] { prompt });
    if (password == null)
      throw new IllegalStateException("The console input has ended.");
    if (new String(password).trim().equalsIgnoreCase("back"))
      throw new PreviousRequestException();
    return new String(password);
  }

  public void enterToContinue() throws PreviousRequestException
  {
    promptAndGetValue("PRESS <ENTER> TO CONTINUE: ");
  }

  public void enterToContinue(String message) throws PreviousRequestException
  {
    wprintln(message);
    enterToContinue();
  }

  public boolean promptAndYesNoChoice(String prompt) throws PreviousRequestException
  {
    while (true)
    {
      String answer = promptAndGetValue(prompt + " (Y/N): ").toLowerCase();
      if (answer.equals("y") || answer.equals("yes"))
        return true;
      if (answer.equals("n") || answer.equals("no"))
        return false;
    }
  }

  /** Lists the choices numbered from 1, marks the default and returns the index chosen. */
  public int createChoiceListAndGetValue(String prompt, String[] choices, int defaultIndex)
    throws PreviousRequestException
  {
    for (int i = 0; i < choices.length; i++)
      wprintln((i == defaultIndex ? "->" : "  ") + (i + 1) + "- " + choices[i]);
    while (true)
    {
      String answer = promptAndGetValue(prompt + " (DEFAULT: " + (defaultIndex + 1) + "): ");
      if (answer.length() == 0)
        return defaultIndex;
      try
      {
        int choice = Integer.parseInt(answer) - 1;
        if (choice >= 0 && choice < choices.length)
          return choice;
      }
      catch (NumberFormatException e)
      {
      }
    }
  }
}
