/*
 * Holds what every configuration shares: a report list, a parameter set and a navigation tree, all
 * bound to the application context given to init. Subclasses load it by passing a parsed DOM
 * document to readConfig, which resets the three holders and lets an XMLConfiguration fill them.
 * Reports are found, added and deleted by id, and addDocumentDTD turns a document back into text
 * with a DOCTYPE inserted.
 */
package fastforward;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

public abstract class AbstractConfiguration implements IConfiguration {

   private static final String encoding = "UTF-8";
   /**
    * Set only by init; readConfig, deleteReport, getTemplate and the error paths all dereference
    * it, so init must come first.
    */
   protected AppContextImpl appContext;

   private Vector reports = new Vector();
   private ParameterSet parameters = new ParameterSet();
   private NavigationTree navigationTree;

   public AbstractConfiguration() {
   }

   public void init(AppContextImpl appContext) {
      this.appContext = appContext;
   }

   public AppContextImpl getAppContext() {
      return appContext;
   }

   protected void setReports(Vector reports) {
      this.reports = reports;
   }

   protected void setParameters(ParameterSet parameters) {
      this.parameters = parameters;
   }

   protected void setNavigationTree(NavigationTree tree) {
      this.navigationTree = tree;
   }
   
   /**
    * Order matters: the old reports, parameters and tree are dropped before XMLConfiguration is
    * handed this object, so the document's contents replace the previous ones rather than add to
    * them.
    */
   protected void readConfig(Document document) throws XmlParseException {
      reports.clear();
      parameters.clear();
      navigationTree = new NavigationTree();
      XMLConfiguration xmlConfig = new XMLConfiguration();
      xmlConfig.init(this, appContext.getResourceBundle());
      xmlConfig.updateConfig(document);
   }
   
   public Vector getReports() {
      return reports;
   }

   /**
    * Linear scan that returns the first report whose id equals the argument, or null when none
    * matches; id must not be null because equals is called on it.
    */
   public ReportImpl getReport(String id) {
      Iterator i = reports.iterator();

      while (i.hasNext()) {
         ReportImpl report = (ReportImpl)i.next();
         if (id.equals(report.getId())) {
            return report;
         }
      }

      return null;
   }

   public void setParameter(String name, String value) {
      parameters.setParameter(name, value);
   }
   public void setParameter(String name, String[] values) {
      // Multi-valued parameters cannot be set here; every call throws, with a localized message.
      throw new IllegalArgumentException(appContext.getString("ERROR_SET_PARAM_NOT_SUPPORTED"));
   }
   public String getParameter(String name) {
      return parameters.getParameter(name);
   }
   public String getParameter(String name, String defaultValue) {
      return parameters.getParameter(name, defaultValue);
   }
   public String[] getParameterValues(String name) {
      return parameters.getParameterValues(name);
   }
   public String[] getParameterNames() {
      return parameters.getParameterNames();
   }

   public NavigationTree getNavigationTree() {
      return navigationTree;
   }

   /**
    * Delete a report from the configuration.
    *
    * @param id The id of the report to delete.
    */
   public void deleteReport(String id) {
      ReportImpl report = getReport(id);

      if (report == null) {
         // A missing id is an error, not a no-op; when found, the report leaves the list and its
         // item is deleted from the navigation tree.
         throw new IllegalStateException(appContext.getString("ERROR_DELETE_MISSING", new Object[] {id}));
      } else {
         reports.remove(report);
         navigationTree.findItem(id).delete();
      }
   }

   /**
    * This allows reports to see templates through the configuration.
    */
   public TemplateImpl getTemplate(String templateName) throws TemplateException {
      return appContext.getTemplate(templateName);
   }

   
   public ParameterSet getParameterSet() {
      return parameters;
   }
   
   public void addReport(ReportImpl report) {
      reports.addElement(report);
   }

   protected String addDocumentDTD(Document document, String rootNode, String dtd) {
      OutputFormat of = new OutputFormat();
      of.setIndenting(true);
      // The unbounded line width keeps the serializer from wrapping lines while it still indents.
      of.setLineWidth(Integer.MAX_VALUE);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLSerializer serializer = new XMLSerializer(baos, of);

      try {
         serializer.serialize(document);
      } catch (IOException e) {
         throw new IllegalStateException(e.getLocalizedMessage());
      }
      String xml;
      try {
         xml = new String(baos.toByteArray(), encoding);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }

      //
      // Find the end of the XML header (starting with "<?") and the start of the first node (starting with "<")
      //
      int xmlHeaderEnd = xml.indexOf("?>");
      if (xmlHeaderEnd == -1) {
         throw new IllegalStateException(appContext.getString("ERROR_MISSING_XML_HEADER"));
      }
      // Step past the two characters of "?>" so the whole header is copied.
      xmlHeaderEnd += 2;
      // Anything between the header and the first tag, such as a line break, is dropped.
      int xmlNodeStart = xml.indexOf("<", xmlHeaderEnd);

      StringBuffer sb = new StringBuffer(xml.length());
      sb.append(xml.substring(0, xmlHeaderEnd));
      // For root "fastforward" and DTD "config.dtd" this emits <!DOCTYPE fastforward PUBLIC ""
      // "config.dtd"> right after the header, with an empty public id.
      sb.append("<!DOCTYPE ").append(rootNode).append(" PUBLIC \"\" \"").append(dtd).append("\">");
      sb.append(xml.substring(xmlNodeStart));
      return sb.toString();
   }
}
