/*
 * Report backed by a ParameterSet, with an owner, an access control list, a configuration and
 * optional saved-state data. Parameter calls are forwarded to the set, with getParameter adding
 * the template's default value. The configuration's type decides the visibility reported.
 */
package fastforward;

public class ReportImpl implements ParameterSupport, Report {

    private String id, description, label;
    private TemplateImpl template;
    private String owner;
    private ParameterSet parameters = new ParameterSet();
    private Acl acl;
    private SavedStateData savedStateData; //only set if this is actually a savedState. 
    private IConfiguration config;

    public ReportImpl() {
        // New reports start with an Acl built from null; setAcl may replace it with null, which
        // canViewReport treats as open to every user.
        acl = new Acl(null);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
 
    public void setDescription(String description) { 
        this.description = description; 
    }

    public void setTemplate(TemplateImpl template) {
        this.template = template;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public Template getTemplate() {
        return template;
    }

    /**
      * set the acl for the report. acl can be null
      */
    public void setAcl(Acl acl) {
        this.acl = acl;
    }

    public Acl getAcl() {
        return acl;
    }

    public IConfiguration getConfig() {
        return config;
    }

    public void setConfig(IConfiguration config) {
        this.config = config;
    }

    public void copyTo(ReportImpl newReport) {
        // Copies everything except the id, label, description and saved-state data; the parameters
        // are cloned, while the template, acl and config are shared with the source.
        newReport.setTemplate(template);
        newReport.setParameters((ParameterSet)(parameters.clone()));
        newReport.setAcl(acl);
        newReport.setOwner(owner);
        newReport.setConfig(config);
    }

    public void setParameter(String name, String value) {
        parameters.setParameter(name, value);
    }

    public void setParameter(String name, String[] values) {
        parameters.setParameter(name, values);
    }

    public String getParameter(String name) {
        // A template must be set first: a value stored for the name wins, then the template
        // parameter's default value, then null.
        Parameter param = template.getParameter(name);
        return parameters.getParameter(name, (param != null) ? param.getDefaultValue() : null);
    }

    public String getParameter(String name, String defaultValue) {
        // This overload skips the template default and falls back only to the given value.
        return parameters.getParameter(name, defaultValue);
    }

    public String[] getParameterValues(String name) {
        return parameters.getParameterValues(name);
    }

    public String[] getParameterNames() {
        return parameters.getParameterNames();
    }

    public void setParameters(ParameterSet parameters) {
        this.parameters = parameters;
    }

    public boolean canViewReport(User user) {
        return acl == null || acl.hasAccess(user);
    }

    public void clearParameters() {
        parameters.clear();
    }

    public void setSavedStateData(SavedStateData savedStateData) {
        this.savedStateData = savedStateData;
    }

    public SavedStateData getSavedStateData() {
        return savedStateData;
    }

    public String getVisibility() {
        // Group configuration is tested before user configuration, and any other config, including
        // null, counts as public.
        if (config instanceof GroupConfiguration) {
            return Report.GROUP;
        } else if (config instanceof UserConfiguration) {
            return Report.PRIVATE;
        } else {
            return Report.PUBLIC;
        }
    }

}
