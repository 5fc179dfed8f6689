// Stand-in for the installer framework's console output: IASys.out writes to the current System.out.
package com.zerog.ia.api.pub;

import java.io.OutputStream;
import java.io.PrintStream;

public class IASys
{
  public static final PrintStream out = new PrintStream(new OutputStream()
  {
    public void write(int b)
    {
      System.out.write(b);
    }

    public void flush()
    {
      System.out.flush();
    }
  }, true);
}
