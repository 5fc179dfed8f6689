package fastforward;

import com.zalnenex.blox.ServerBloxException;
import com.zalnenex.util.XmlFile;

import java.io.StringReader;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Access user configuration data. A "Configuration" holds config data from all over
 * FastForward; navaigtion tree, report templates, etc. It's persistent - changes <i>must</i>
 * be explicitly saved by calling saveConfig().
 */

public class UserConfiguration extends AbstractConfiguration {
	
	private UserImpl user;

    public static final String
        PRIVATE_REPORT_LABEL = "My Reports",
        PRIVATE_REPORT_DESC = "My Reports";

	/**
	 * @param appContext the application context whose user owns this configuration
	 */
	public void init(AppContextImpl appContext) {
		// The base class is initialised first; the user is then taken from the same context, and
		// every read, save and error message below depends on it.
		super.init(appContext);
		this.user = (UserImpl) appContext.getUser();
	}

	/**
	 * Read user configuration from repository.  If the user has no configuration
	 * load a default configuration
	 * @exception XmlParseException if problem parsing user config 
	 */
	public void readConfig() throws XmlParseException
	{		
        Document doc = null;
        try {
            try {
                // This is null both when the user has no name and when no stored file exists.
                // Either case takes the default branch below instead of failing.
                doc = user.readConfigFile(appContext.getContextPath());
            } catch (ServerBloxException e) {
                throw new XmlParseException(appContext.getString("ERROR_LOADING_USER_CONFIG", new Object[] {user.getName()}), e);
            }

            if (doc == null) {
                // Default configuration: no reports, no parameters, and one root folder with the
                // id "privateNavigation", so the navigation tree always has a root.
                setReports(new Vector());
                setParameters(new ParameterSet());

                NavigationTree nav = new NavigationTree();
                NavigationTree.Folder root = new NavigationTree.Folder("privateNavigation", appContext.getString("PRIVATE_REPORT_LABEL"), appContext.getString("PRIVATE_REPORT_DESC"));
                nav.setNavigationRoot(root);

                setNavigationTree(nav);
            } else {
                XmlFile xml = new XmlFile();

                String dtdLocation = "file:///" + appContext.getRealPath("WEB-INF/config.dtd");
                // The loaded document is turned into text that references WEB-INF/config.dtd. It
                // is then parsed again through XmlFile, with SAX problems collected by the
                // handler.
                String xmlString = addDocumentDTD(doc, "fastforward", dtdLocation);
                xml.setXmlReader(new StringReader(xmlString));
                XMLErrorHandler handler = new XMLErrorHandler(xml);
                xml.setErrorHandler(handler);

                Document parsed = xml.getDocument();
                // The handler records problems instead of throwing them. They surface here, before
                // the document is read into this configuration.
                if (handler.exceptionThrown()) {
                    throw handler.getException();
                }
                readConfig(parsed);
            }
        } catch (XmlParseException e) {
            // This is rethrown as is, so the message is not wrapped twice. Any other failure
            // becomes ERROR_LOADING_USER_CONFIG with the cause attached.
            throw e;
        } catch (Exception e) {
            throw new XmlParseException(appContext.getString("ERROR_LOADING_USER_CONFIG", new Object [] {user.getName()}), e);
        }
	}

	/**
	 * Persist current configuration to the user's settings
	 */
	public void saveConfig() throws XmlParseException, ServerBloxException {

		XMLConfiguration xml = new XMLConfiguration();
		xml.init(this, appContext.getResourceBundle());

		Document doc = xml.generateXmlDocument();

		user.saveConfigFile(doc, appContext.getContextPath());
	}
	
	/**
	 * Releases any resources consumed by report for report for this user.
	 * @param reportId the id of the report to delete
	 */
	public void deleteReport(String reportId) {
		super.deleteReport(reportId);

		// After the report is removed, the context's current saved state is deleted too when it
		// is this report's.
		SavedStateImpl ss = (SavedStateImpl) appContext.getSavedState();
		if (ss.getReport() != null && ss.getReport().getConfig() == this && reportId.equals(ss.getReport().getId()))
			ss.delete();
	}

}
