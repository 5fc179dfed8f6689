/*
 * Carries the template, name, description and submitted form blox for a report being created,
 * along with an application context, and collects error messages for it. Parameter lookups go
 * through getFormBlox by blox name, and ReportValidator implementations receive the whole object.
 */
package fastforward;

import com.zalnenex.blox.Blox;
import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.blox.form.IFormBlox;

import java.util.Vector;

public class ReportData {

    private Template template;
    private String reportName;
    private String description;
    private IFormBlox[] formBlox;
    private Vector errors;
    private AppContext appContext;

    protected ReportData(Template template, String reportName, String description,
            IFormBlox[] formBlox, AppContext appContext) {
        this.template = template;
        this.reportName = reportName;
        this.description = description;
        this.formBlox = formBlox;
        this.appContext = appContext;
    }

    public Template getTemplate() {
        return template;
    }

    public String getReportName() {
        return reportName;
    }

    public String getDescription() {
        return description;
    }

    public IFormBlox[] getFormBlox() {
        return formBlox;
    }

    public IFormBlox getFormBlox(String bloxName) throws ServerBloxException {
        for (int i=0; i < formBlox.length; i++) {
            IFormBlox b = formBlox[i];
            // Only entries that are also Blox instances are matched; the first with an equal name
            // is returned, or null when none matches.
            if (b instanceof Blox) {
                if (bloxName.equals(b.getBloxName()))
                    return b;
            }
        }
        return null;
    }

    public String[] getParameterValues(String bloxName) throws ServerBloxException {
        IFormBlox b = getFormBlox(bloxName);
        // An unknown blox name yields null rather than an exception.
        if (b == null) return null;
        return b.getFormValues();
    }

    public String getParameterValue(String bloxName) throws ServerBloxException {
        IFormBlox b = getFormBlox(bloxName);
        if (b == null) return null;
        return b.getFormValue();
    }

    public void addError(String val) {
        // The list is created on the first error, so getErrors returns null, not an empty array,
        // when none was added.
        if (errors == null) { 
            errors =  new Vector();
        }
        errors.addElement(val);
    }

    public String[] getErrors() {
        if (errors == null) return null;
        return (String[])errors.toArray(new String[errors.size()]);
    }

    public AppContext getAppContext() {
        return appContext;
    }
}
