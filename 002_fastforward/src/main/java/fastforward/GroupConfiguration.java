package fastforward;

import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.util.XmlFile;

import java.io.StringReader;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Configuration of a group's reports. It is loaded and saved through the current user instead of a
 * file.
 */
public class GroupConfiguration extends AbstractConfiguration {

   private UserImpl user;
   private String groupName;

   /**
    * readConfig and saveConfig rely on the user and group name set here, so this form of init is
    * the one to call.
    */
   public void init(AppContextImpl appContext, String groupName) {
      super.init(appContext);
      this.user = (UserImpl)appContext.getUser();
      this.groupName = groupName;
   }

   public String getGroup() {
      return groupName;
   }

   /**
    * Reread any group specific reports and apply to user's configuration.
    */
   public void readConfig() throws XmlParseException {
      try {
         //
         // Read the config file into an xml document and then read all of the stuff from the document
         //
         Document doc = null;
         try {
            doc = user.readConfigFile(groupName, appContext.getContextPath());
            // No stored group configuration yet, so start with no reports or parameters and a
            // navigation tree whose root is a group folder.
            if (null == doc) {
               //
               // Initialize the group config to the default, this will also initialize the navigation tree
               //
               setReports(new Vector());
               setParameters(new ParameterSet());
               NavigationTree navigationTree = new NavigationTree();
               navigationTree.setNavigationRoot(new NavigationTree.Folder("groupNavigation", appContext.getString("GROUP_REPORT_LABEL"), appContext.getString("GROUP_REPORT_DESC")));
               setNavigationTree(navigationTree);
               return;
            }
         } catch (ServerBloxException e) {
            throw e;
         }

         //
         // Read the group configuration file
         //
         XmlFile xmlFile = new XmlFile();
         // The document is turned back into text with a DOCTYPE pointing at WEB-INF/config.dtd, so
         // the reparsed document carries the same DTD reference as the main configuration.
         String xmlStr = addDocumentDTD(doc, "fastforward", "file:///" + appContext.getRealPath("WEB-INF/config.dtd"));
         xmlFile.setXmlReader(new StringReader(xmlStr));

         XMLErrorHandler errorHandler = new XMLErrorHandler(xmlFile);
         xmlFile.setErrorHandler(errorHandler);

         // The handler is checked before the document is applied, so a parse error leaves the
         // contents as they were.
         Document parsed = xmlFile.getDocument();

         if (errorHandler.exceptionThrown()) {
            throw errorHandler.getException();
         }
         readConfig(parsed);
      } catch (Exception e) {
         // Every failure becomes one XmlParseException that names the group, with the original
         // cause.
         throw new XmlParseException(appContext.getString("ERROR_LOADING_GROUP_CONFIG", new Object[]{groupName}), e);
      }
   }

   /**
    * Write all of the current group reports to the user servlet for persistence.
    */
   public void saveConfig() throws XmlParseException, ServerBloxException {
      XMLConfiguration xmlConfig = new XMLConfiguration();
      xmlConfig.init(this, appContext.getResourceBundle());
      Document doc = xmlConfig.generateXmlDocument();
      user.saveConfigFile(groupName, doc, appContext.getContextPath());
   }


   public static final String GROUP_REPORT_LABEL = "Group Reports";
   public static final String GROUP_REPORT_DESC = "Group Reports";

   /**
    * Delete a report from the group configuration.
    *
    * @param id The id of the report to delete.
    */
   public void deleteReport(String id) {
      super.deleteReport(id);

      // Delete any saved state if it exists and is this report's
      SavedStateImpl ss = (SavedStateImpl)appContext.getSavedState();
      if (ss.getReport() != null && ss.getReport().getConfig() == this && id.equals(ss.getReport().getId()))
         ss.delete();
   }
}
