// Stand-in for the installer framework's access to the installer variables ($NAME$), as the
// installer panels call it. Variables are kept under their $NAME$ form.
package com.zerog.ia.api.pub;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableAccess
{
  private static final Pattern VARIABLE = Pattern.compile("\\$[A-Za-z0-9_.]+\\$");

  private Hashtable variables = new Hashtable();

  /** Replaces every $NAME$ in text with the variable's value, "" when it is unset. */
  public String substitute(String text)
  {
    Matcher m = VARIABLE.matcher(text);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      m.appendReplacement(sb, Matcher.quoteReplacement(valueText(getVariable(m.group()))));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  public Object getVariable(String name)
  {
    return variables.get(name);
  }

  /** A null value unsets the variable. */
  public void setVariable(String name, Object value)
  {
    if (value == null)
      variables.remove(name);
    else
      variables.put(name, value);
  }

  /** All set variables, for the start to print. */
  public Hashtable getVariables()
  {
    return variables;
  }

  /** A list value reads as its items joined with ",". */
  public static String valueText(Object value)
  {
    if (value == null)
      return "";
    if (!(value instanceof Object[]))
      return value.toString();
    Object[] items = (Object[]) value;
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.length; i++)
    {
      if (i > 0)
        sb.append(',');
      sb.append(items[i]);
    }
    return sb.toString();
  }
}
