/*
 * Read access to named parameters, each holding one or more string values.
 */
package fastforward;

public interface ParameterSupport {

    public String getParameter(String name);

    public String getParameter(String name, String defaultValue);

    public String[] getParameterValues(String name);

    public String[] getParameterNames();

}
