package com.zalnenex.installer.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.PropertyResourceBundle;
import java.util.Vector;

/** Runs a class of the installer in a child JVM with a class path of its own and keeps its output. */
public class ExecuteInNewProcess
{
  private String javaHome;
  private String classPath;
  private byte[] output = new byte[0];

  public ExecuteInNewProcess(String javaHome, String classPath)
  {
    this.javaHome = javaHome;
    this.classPath = classPath;
  }

  /** Every .jar and .zip in dir, joined with the path separator. */
  public static String generateLibClassPath(File dir)
  {
    File[] files = dir.listFiles();
    StringBuffer cp = new StringBuffer();
    if (files == null)
      return "";
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName().toLowerCase(Locale.ENGLISH);
      if (!name.endsWith(".jar") && !name.endsWith(".zip"))
        continue;
      if (cp.length() > 0)
        cp.append(File.pathSeparator);
      cp.append(files[i].getAbsolutePath());
    }
    return cp.toString();
  }

  /**
   * Runs javaHome/bin/java with the class path plus the installer's own classes, waits for it and
   * keeps its standard output. True when the child ends with 0.
   */
  public boolean executeCommand(String className, String[] args) throws Exception
  {
    String ownClasses = new File(ExecuteInNewProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI())
      .getPath();
    Vector command = new Vector();
    command.add(new File(new File(javaHome, "bin"), "java").getPath());
    command.add("-cp");
    command.add(classPath.length() == 0 ? ownClasses : classPath + File.pathSeparator + ownClasses);
    command.add(className);
    command.addAll(Arrays.asList(args));
    Log.getLog().println("ExecuteInNewProcess: " + command);

    ProcessBuilder pb = new ProcessBuilder(command);
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    Process child = pb.start();
    InputStream in = child.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n = in.read(buffer); n > -1; n = in.read(buffer))
      out.write(buffer, 0, n);
    in.close();
    output = out.toByteArray();
    int exit = child.waitFor();
    Log.getLog().println("ExecuteInNewProcess: exit " + exit + ", output: " + out);
    return exit == 0;
  }

  /** The child's standard output read as a properties bundle. */
  public ResourceBundle getOutputAsResourceBundle() throws IOException
  {
    return new PropertyResourceBundle(new ByteArrayInputStream(output));
  }
}
