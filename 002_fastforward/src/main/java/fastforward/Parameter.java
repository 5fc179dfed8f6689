package fastforward;

/**
 * Parameter describes a parameter for a Report. 
 * <p/>
 * Parameters allow the application designer to programmatically set parameters for a template
 * when a saved state is loaded. 
 * <p/>
 * A parameter name is what your code in prepareBlox would call <code>getParameter(name)</code> to
 * retrieve the value to be set on the blox.
 * <p/>
 * A parameter label is not required, but if supplied this will be displayed to the user when
 * creating or modifying the parameters for a saved state.
 * <p/>
 * Parameters allow default param values to be set on template.
 */
public interface Parameter {

    public String getName();

    public String getLabel();

    /**
     * ReportImpl.getParameter(name) falls back to getDefaultValue when the report holds no value
     * for that name.
     */
    public String getDefaultValue();
    public String[] getDefaultValues();
}
