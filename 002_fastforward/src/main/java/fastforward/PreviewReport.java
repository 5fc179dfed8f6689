/*
 * Presents a template, an id, a name and a description as a Report whose parameters come from
 * submitted form blox rather than stored data. Each parameter is keyed by blox name and holds that
 * blox's form values.
 */
package fastforward;

import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.form.IFormBlox;

import java.util.HashMap;
import java.util.Set;

public class PreviewReport implements Report {
    private Template template;
    private String reportName, description, reportId;
    private HashMap parameters = new HashMap();

    public PreviewReport(Template template, String reportId, String name, String desc, IFormBlox[] list) {
        this.template = template;
        this.reportName = name;
        this.description = desc;
        this.reportId = reportId;
        for(int i=0; i<list.length; i++) {
            String bloxKey = null;
            try {
                // A blox whose name cannot be read is left out, and if two blox share a name the
                // later one's values win.
                bloxKey = list[i].getBloxName();
            } catch(ServerBloxException e) {
                continue;
            }
            parameters.put(bloxKey, list[i].getFormValues());
        }
    }

    public String getId() {
        return reportId;
    }

    public String getLabel() {
        return reportName;
    }

    public String getDescription() {
        return description;
    }

    public Template getTemplate() {
        return (TemplateImpl)template;
    }

    public void setParameter(String name, String value) {
        // Unlike ParameterSet, a null value is stored as a one-element array holding null, which
        // getParameter then returns as null.
        parameters.put(name, new String[] {value});
    }
    
    public void setParameter(String name, String[] values) {
        parameters.put(name, values);
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        if(values == null) return null;
        return (values.length > 0)? values[0] : null;
    }

    public String getParameter(String name, String defaultValue) {
        String value = getParameter(name);
        return (value != null)? value : defaultValue;
    }

    public String[] getParameterValues(String name) {
        return (String[])parameters.get(name);
    }

    public String[] getParameterNames() {
        Set names = parameters.keySet();
        // Names come back in the HashMap's order, which is unspecified.
        return (String[])names.toArray(new String[names.size()]);
    }
}
