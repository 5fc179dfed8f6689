/*
 * Contract for a configuration bound to an application context by init, loaded with readConfig,
 * written back with saveConfig, and exposing its reports, parameters, navigation tree and
 * templates.
 */
package fastforward;

import java.util.Vector;

public interface IConfiguration extends ParameterSupport {
   public void init(AppContextImpl appContext);

   public AppContextImpl getAppContext();

   public void readConfig() throws XmlParseException;

   public void saveConfig() throws Exception;

   public Vector getReports();

   public ReportImpl getReport(String id);

   public NavigationTree getNavigationTree();

   public ParameterSet getParameterSet();
   
   public TemplateImpl getTemplate(String templateName) throws TemplateException;
   
   public void addReport(ReportImpl report);

   public void deleteReport(String id);
}
