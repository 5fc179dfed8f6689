package fastforward;

/**
 * A report template.
 */
public interface Template
{
    /**
     * Get template name.
     * @return name
     */
    public String getName();
    
    /**
     * Get template's display name.
     * @return Display name
     */
    public String getDisplayName();
    
    /**
     * Get template's description.
     * @return Description
     */
    public String getDescription();
    
    /**
     * Get template parameter with given name.
     * @param name Name of parameter
     * @return Parameter object, or null
     */
    public Parameter getParameter( String name );

    /**
     * Get array of template parameters.
     * @return Parameter[] array
     */
    public Parameter[] getParameters();

    /**
     * Get ReportURL for this template.
     * @return String ReportURL
     */
    public String getReportURL();
    
    /**
     * Get PrintPageURL for this template.
     * @return String PrintPageURL
     */
    public String getPrintPageURL();
    /**
     * Get ExcelPageURL for this template.
     * @return String ExcelPageURL
     */
    public String getExcelPageURL();
    
    /**
     * Get HelpPageURL for this template.
     * @return String HelpPageURL
     */
    public String getHelpPageURL();
    
    /**
     * Sets the ReportValidator for this template. The interface declares no getter, so each
     * implementation keeps the validator itself.
     */
    public void setValidator( ReportValidator v );
}
