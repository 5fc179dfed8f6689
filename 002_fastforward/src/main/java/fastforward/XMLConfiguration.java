/*
 * Converts a configuration object to and from XML. updateConfig reads: it checks the version
 * against the app context, rebuilds parameters, reports and the navigation tree inside the
 * configuration, cross-checks reports against navigation items, and copies each item's label,
 * description and folder ACL onto the matching report. generateXmlDocument writes: it builds a
 * "fastforward" root with a version attribute and optional app-params, reports and navigation
 * sections. init must run before either direction, because both read the stored configuration and
 * the resource bundle. Reading uses XPath queries and writing uses DOM element creation.
 */
package fastforward;

import com.zalnenex.util.HTMLUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLConfiguration {

    private IConfiguration config;
	/**
	 * Attribute and element names shared by the reading and writing paths.
	 */
	private static final String
		XML_FFWDVERSION = "version",
		XML_ID = "id",
		XML_LABEL = "label",
		XML_DESCRIPTION = "description",
		XML_ACL = "acl";
	
	/**
	 * Source of localized messages for version, parse and validation errors.
	 */
	private FastForwardResourceBundle resource;

	public void init(IConfiguration config, FastForwardResourceBundle rbundle) {
        this.config = config;
		resource = rbundle;
	}

    /**
     * Applies the parsed document to the configuration given to init.
     */
    public void updateConfig(Document doc) throws XmlParseException {
        parseDocument(doc);
    }

	/**
	 * @return an XML Document of the current config
	 */
	public Document generateXmlDocument() throws XmlParseException {

		// Any failure while building, including a DOM or parser setup error, is rethrown as
		// XmlParseException with the same message.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.newDocument();

			Element root = doc.createElement("fastforward");
			// checkVersion compares this value on read, so a document is accepted only by an app
			// context that reports the same version string.
			root.setAttribute(XML_FFWDVERSION, config.getAppContext().getVersionString());
			doc.appendChild(root);

			// The order of these calls fixes the section order: app-params (left out when there
			// are no parameters), then reports, then navigation.
			appendAppParameters(doc, root);

			appendReports(doc, root);

			appendNavigation(doc, root);
			
			return doc;

		} catch (Exception e) {
		    throw new XmlParseException(e);
		}
	}

	/**
	 * Parse the configuration from the document.  
	 * This method ensures that the navigation and the available reports are in sync
	 *
	 * @param doc an XML configuration document to parse
	 */
	private void parseDocument(Document doc) throws XmlParseException {
		// The order matters: reports must be loaded before validation and setReportData look them
		// up by id, and parseNavigation must install the new root before setReportData walks it.
		checkVersion(doc);
		parseParameters(doc);
		parseReports(doc);
		parseNavigation(doc);

		// When validation throws, the configuration already holds the newly parsed reports and
		// navigation tree.
		validateConfiguration(doc);
		setReportData(config.getNavigationTree().getNavigationRoot());
	}

	/**
	 * Checks the version of the configuration in the document
	 * @param doc the configuration document
	 * @exception IllegalArgumentException if missing or bad version
	 */
	private void checkVersion(Document doc) throws XmlParseException {
		Node ffwd;
		try {
			ffwd = XPathAPI.selectSingleNode(doc, "/fastforward");
		} catch (Exception e) {
		    throw new XmlParseException(e);
		}
		// A document without a fastforward root skips the check. A root with a missing or
		// different version throws IllegalArgumentException rather than XmlParseException.
		if (ffwd != null) {
			NamedNodeMap attrs = ffwd.getAttributes();
			Node attr = attrs.getNamedItem(XML_FFWDVERSION);
			if (attr == null)
				throw new IllegalArgumentException(resource.getString("ERROR_NO_VERSION"));
			
			String version = attr.getNodeValue();
			if (!version.equals(config.getAppContext().getVersionString()))
				throw new IllegalArgumentException(resource.getString("ERROR_BAD_VERSION", new Object[] {version, config.getAppContext().getVersionString()}));
		}
	}

	/**
	 * Parse the application parameters from the document.  
	 *
	 * @param doc an XML configuration document to parse
	 */
	private void  parseParameters(Document doc) throws XmlParseException {

		try {

			Node allParams = XPathAPI.selectSingleNode(doc, "/fastforward/app-params");
			// A missing app-params section is allowed.
			if (allParams == null) return; // no parameters - skip this section
			NodeList params =
				XPathAPI.selectNodeList(allParams, "param");

			// With no param children the existing parameter set is not touched, so values from
			// before are kept.
			if (params != null && params.getLength() > 0) {
                config.getParameterSet().parseParameters(params);
			}

		} catch (Exception e) {
		    throw new XmlParseException(e);
		}
	}

	private void parseReports(Document doc) throws XmlParseException {
		try {

			Node reports = XPathAPI.selectSingleNode(doc, "/fastforward/reports");
			// Unlike app-params, the reports section is required.
			if (reports == null) throw new XmlParseException(resource.getString("ERROR_NO_REPORTS_TAG"));
			NodeList reportList = XPathAPI.selectNodeList(reports, "report");

			// The list is cleared first, so parsing again replaces the reports instead of adding
			// to them; reports are added in document order.
			config.getReports().clear();

			for (int reportIndex = 0; reportIndex < reportList.getLength(); reportIndex++) {
				Node report = reportList.item(reportIndex);

				/* --- report id --- */		
				Node reportId = XPathAPI.selectSingleNode(report, "@id");
				// The id attribute and the template text are read without a null check, so both
				// must be present.
				String id = reportId.getNodeValue();

				/* --- template name --- */	
				Node tmplNode = XPathAPI.selectSingleNode(report, "template/node()");
				String templateName = tmplNode.getNodeValue();

				/* --- report owner --- */	
				Node ownerNode = XPathAPI.selectSingleNode(report, "owner/node()");
				// The owner is "admin" when there is no owner element or the element has no child
				// node.
				String owner = "admin";
				if (ownerNode != null) {
					owner = ownerNode.getNodeValue();
				}
				
				ReportImpl reportImpl = new ReportImpl();
				reportImpl.setId(id);
				reportImpl.setOwner(owner);
				try {
					// The template is looked up by name in the configuration; a TemplateException
					// is rethrown with that name in the message.
					reportImpl.setTemplate(config.getTemplate(templateName));
				} catch (TemplateException e) {
					throw new XmlParseException("Error loading template " + templateName, e);
				}

				/* --- report parameters --- */	
				ParameterSet params = new ParameterSet();
				params.parseParameters(XPathAPI.selectNodeList(report, "param"));
				// The saved-state element is optional; saved state data is set only when it is
				// present.
				Node savedstate = XPathAPI.selectSingleNode(report, "saved-state");
				if (savedstate != null) {
					SavedStateData savedStateData = new SavedStateData();
					savedStateData.parse(savedstate);
					reportImpl.setSavedStateData(savedStateData);
				}
 
				reportImpl.setParameters(params);

				config.getReports().addElement(reportImpl);
			}

		} catch (TransformerException e) {
		    throw new XmlParseException(e);
		}
	}

	private void parseNavigation(Document doc) throws XmlParseException {
		try {
			Node tree = XPathAPI.selectSingleNode(doc, "/fastforward/navigation");

			// The navigation element and its id and label attributes are read without null checks.
			NamedNodeMap attrs = tree.getAttributes();
			String id = attrs.getNamedItem(XML_ID).getNodeValue();
			String label = attrs.getNamedItem(XML_LABEL).getNodeValue();

			// The root Acl has no parent, so it ends the ACL chain that parseAcl builds for nested
			// containers.
			NavigationTree.Folder rootFolder = new NavigationTree.Folder(id, null, null);
            rootFolder.setAcl(new Acl(null));
			
			// The new root replaces the previous tree before its children are parsed.
			config.getNavigationTree().setNavigationRoot(rootFolder);
			rootFolder.setLabel(label);
			
			NodeList children = tree.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				parseNavigationElement(children.item(i), rootFolder);
			}
			
		} catch (TransformerException e) {
		    throw new XmlParseException(e);
		}	
	}
	
	private boolean isItem(Node node) {
		// Called only from parseNavigationElement, which has already confirmed that the node is an
		// element.
		return "item".equals( ((Element) node).getTagName());
	}
	
	/**
	 * Any element not named "item" is handled as a container. Text and comments between the
	 * elements are skipped.
	 */
	private void parseNavigationElement(Node node, NavigationTree.Folder parent) throws XmlParseException {
		if (node.getNodeType() != Node.ELEMENT_NODE) return;
		Element element = (Element) node;
		if (isItem(node)) {
			parseItem(element, parent);
		} else {
			parseContainer(element, parent);
		}
	}
	
	private void parseContainer(Element element, NavigationTree.Folder parent) throws XmlParseException {
		// Under DOM rules, a missing attribute gives an empty string, not null.
		String id = element.getAttribute("id");
		String label = element.getAttribute("label");
		String description = element.getAttribute("description");

		NavigationTree.Folder container = new NavigationTree.Folder(id, label, description);
		parent.add(container);

        // The container's ACL links to its parent's; top-level containers link to the root's
        // Acl(null).
        Acl acl = parseAcl(element, parent.getAcl());
        container.setAcl(acl);
		
		NodeList children = element.getChildNodes();
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);

            // need to skip over the acl element - that was already handled
            // above.  The parseNavigationElement method skips text and comments and
            // takes every other element for a 'container' or an 'item'
            if (XML_ACL.equals(child.getNodeName())) {
                continue;
            }

			parseNavigationElement(children.item(j), container);
		}
	}

	/**
	 * Returns a new Acl linked to parentAcl; groups are set only when an acl child exists, and
	 * only the first acl child is read.
	 */
	private Acl parseAcl(Element element, Acl parentAcl) throws XmlParseException {
		Acl acl = new Acl(parentAcl);
	  try {
				
		Node aclNode = XPathAPI.selectSingleNode(element, "acl");
		if (aclNode == null) {
			return acl;
		}

		// For example, <acl><group>sales</group><group>hr</group></acl> yields ["sales", "hr"]; an
		// empty group element adds no entry.
		NodeList groups = XPathAPI.selectNodeList(aclNode, "group/node()");

		String groupNames[] = new String[groups.getLength()];
		for (int i = 0; i < groups.getLength(); i++) {
			groupNames[i] = groups.item(i).getNodeValue();
		}
	  	acl.setGroups(groupNames);

	  } catch(javax.xml.transform.TransformerException e) {
	  	throw new XmlParseException(e);
	  }
	  return acl;
	}

	/**
	 * Parse a configuration item - add it to the parent container.
	 */
	private void parseItem(Element element, NavigationTree.Folder parent) {
			// Items get no ACL of their own; setReportData later gives each report its folder's
			// ACL.
			String id = element.getAttribute("id");
			String label = element.getAttribute("label");
			String description = element.getAttribute("description");
			
			parent.add(new NavigationTree.Item(id, label, description));
	}
	
	/**
	 * Set the report data field based on the navigation tree.  That is, all the reports in
	 * the navigation tree are in turn updated with data from the navigation items that point
	 * to them.
	 * @param folder the folder to process.
	 */
	private void setReportData(NavigationTree.Folder folder) {
		// Each item collected from the folder is matched to a report by id.
		Vector reports = folder.collectItems();
		Iterator iter = reports.iterator();

		while (iter.hasNext()) {
			NavigationTree.Item report = (NavigationTree.Item) iter.next();
			// validateReportsIntegrity has already run, and it throws if any navigation item id
			// has no report.
			ReportImpl reportImpl = getReport(report.getId());
			
			NavigationTree.Folder reportFolder = report.getParent();
            Acl acl = reportFolder.getAcl();
            // Falls back to an empty ACL with no parent when the folder has none.
            if (acl == null) acl = new Acl(null);

            reportImpl.setAcl(acl);
			reportImpl.setLabel(report.getLabel());
			reportImpl.setDescription(report.getDescription());
            // Links the report back to this configuration; UserConfiguration.deleteReport compares
            // getConfig() against itself.
            reportImpl.setConfig(config);
		}
	}

	/**
	 * A linear search that returns the first report with this id, or null; reportId must not be
	 * null, since equals is called on it.
	 */
	private ReportImpl getReport(String reportId) {
		Iterator iter = config.getReports().iterator();
		while (iter.hasNext()) {
			ReportImpl report = (ReportImpl)iter.next();
			if (reportId.equals(report.getId()))
				return report;
		}

		return null;
	}
	
	/**
	 * Validate DB config after loading.  Steps:
	 * make sure report identified in navigation all in reports, and in templates
	 * make sure template not null for any report
	 */
	private void validateConfiguration(Document doc) throws XmlParseException {
		validateReportsIntegrity(doc);
	}
	
	private void validateReportsIntegrity(Document doc) throws XmlParseException {

		// The list is cloned so that removing matched reports leaves the configuration's list
		// intact.
		Vector reports = (Vector) config.getReports().clone();

		for (int i = 0; i < reports.size(); i++) {
			ReportImpl report = (ReportImpl) reports.elementAt(i);
			// Missing templates are checked before navigation references.
			if (report.getTemplate() == null)
				throw new XmlParseException(resource.getString("ERROR_NO_TEMPLATE", new Object[] {report.getId()}));
		}
		
		try {


			// "//item" matches items at any depth under navigation.
			NodeList items = XPathAPI.selectNodeList(doc, "/fastforward/navigation//item");
			for (int i = 0; i < items.getLength(); i++) {
				
				String itemId = items.item(i).getAttributes().getNamedItem("id").getNodeValue();
				
				ReportImpl report = getReport(itemId);
				if (report == null) throw new XmlParseException(resource.getString("ERROR_REPORT_NOT_FOUND", new Object[] {itemId}));
				
				// Duplicate item ids are accepted: for example, two items with id "r1" both find
				// r1 through getReport, which searches the configuration, and the second remove
				// has no effect.
				reports.remove(report);
			} 

		} catch (TransformerException e) {
		    throw new XmlParseException(e);
		}

		// Any report left over has no navigation item; only the first one is named in the error.
		if (!reports.isEmpty()) {
			ReportImpl invalidReport = (ReportImpl) reports.get(0);
			throw new XmlParseException(resource.getString("ERROR_REPORT_NOT_IN_NAV", new Object[] {invalidReport.getId()}));
		}
	}
	

	/** ---------------- methods for XML doc creation ----------------------- */

	private void appendAppParameters(Document doc, Element root) {
        // An empty parameter set leaves out the whole app-params section, which parseParameters
        // treats as optional.
        if (config.getParameterSet().getParameterNames().length == 0) return;

		Element appParams = doc.createElement("app-params");
		root.appendChild(appParams);

        appendParamTags(doc, appParams, config.getParameterSet());
	}

	private void appendReports(Document doc, Element root) {
		Element reports = doc.createElement("reports");
		root.appendChild(reports);

		Iterator i = config.getReports().iterator();
		while (i.hasNext()) {
			ReportImpl report = (ReportImpl) i.next();
			Element el = doc.createElement("report");
			el.setAttribute("id", report.getId());
			reports.appendChild(el);
			
			// Written as text children, matching how parseReports reads template/node() and
			// owner/node().
			el.appendChild(createTextElement(doc, "template", report.getTemplate().getName()));
			el.appendChild(createTextElement(doc, "owner", report.getOwner()));
			appendParamTags(doc, el, report);
			appendSavedState(doc, el, report);
		} 
	}


	/**
	 * Writes saved-state containing controls/control (control-name, control-value) and
	 * bookmarks/blox (blox-name, bookmark, optional isReportBlox); the controls and bookmarks
	 * elements are written even when their arrays are empty.
	 */
	private void appendSavedState(Document doc, Element reportElement, ReportImpl report) {
		SavedStateData savedState = report.getSavedStateData();
		if (savedState == null) return;

		Element savedStateElement = doc.createElement("saved-state");

		Element controls = doc.createElement("controls");

		SavedStateData.Control[] controlsInfo = savedState.getControls();
		
		for (int i = 0; i < controlsInfo.length; i++) {

			Element control = doc.createElement("control");

			SavedStateData.Control c = controlsInfo[i];

			Element controlName = doc.createElement("control-name");
			controlName.appendChild(doc.createTextNode(c.getName()));

			Element controlValue = doc.createElement("control-value");
			controlValue.appendChild(doc.createTextNode(c.getValue()));
			
			control.appendChild(controlName);
			control.appendChild(controlValue);
			controls.appendChild(control);
		}

		savedStateElement.appendChild(controls);

		SavedStateData.Bookmark[] bookmarkInfo = savedState.getBookmarks();
		Element bookmarks = doc.createElement("bookmarks");

		for (int i = 0; i < bookmarkInfo.length; i++) {
			Element blox = doc.createElement("blox");

			SavedStateData.Bookmark b = bookmarkInfo[i];

			Element bloxName = doc.createElement("blox-name");
			bloxName.appendChild(doc.createTextNode(b.getBloxName()));

			Element bookmark = doc.createElement("bookmark");
			bookmark.appendChild(doc.createTextNode(b.getBookmarkName()));

			blox.appendChild(bloxName);
			blox.appendChild(bookmark);
			
	     	bookmarks.appendChild(blox);
	     	
	     	// The isReportBlox element is written only when the flag is true.
	     	if (b.isReportBlox()) {
		 		Element isReportBlox = doc.createElement("isReportBlox");
				isReportBlox.appendChild(doc.createTextNode("true"));
				blox.appendChild(isReportBlox);
	     	}
			
		}

		savedStateElement.appendChild(bookmarks);

		reportElement.appendChild(savedStateElement);
	}

	/**
	 * The root folder becomes the navigation element with only its id and label; its description
	 * and ACL are not written.
	 */
	private void appendNavigation(Document doc, Element root) {
		Element navigation = doc.createElement("navigation");

		NavigationTree.Folder rootFolder = config.getNavigationTree().getNavigationRoot();
		navigation.setAttribute("id", rootFolder.getId());
		navigation.setAttribute("label", rootFolder.getLabel());
		
		root.appendChild(navigation);
		
		Iterator iter = rootFolder.getChildren().iterator();
		while (iter.hasNext()) {
			// Each child is cast to Item; folders go through the same method and are told apart by
			// isFolder.
			appendNavigation(doc, navigation, (NavigationTree.Item)iter.next());
		}
	}
	
	private void appendNavigation(Document doc, Element parent, NavigationTree.Item report) {
		// Folders are written as "container", and parseNavigationElement treats any element not
		// named "item" as a container.
		Element element = doc.createElement(report.isFolder() ? "container" : "item");
		element.setAttribute("id", report.getId());
		element.setAttribute("label", report.getLabel());
		element.setAttribute("description", report.getDescription());
							 
		parent.appendChild(element);
		
		if (report.isFolder()) {
			NavigationTree.Folder container = (NavigationTree.Folder)report;

			// The acl element is written before the children; parseContainer skips it when it
			// walks the children.
			appendAcl(doc, element, container.getAcl());
			
			Iterator iter = container.getChildren().iterator();
			while (iter.hasNext()) {
				appendNavigation(doc, element, (NavigationTree.Item)iter.next());
			}
		}
	}
	
	private void appendAcl(Document doc, Element element, Acl acl) {
		String[] groups = acl.getGroups();
		// An empty group list writes no acl element; on read, parseAcl then returns a
		// parent-linked Acl without setting groups.
		if (groups.length == 0) return;

		Element aclElement = doc.createElement(XML_ACL);
		element.appendChild(aclElement);
		
		for (int i = 0; i < groups.length; i++) {
			aclElement.appendChild(createTextElement(doc, "group", groups[i]));
		}
	}			

	private void appendParamTags(Document doc, Element element, ParameterSupport parms) {
		String[] names = parms.getParameterNames();

		// Sorting in place gives a fixed param order whatever order getParameterNames returns.
		Arrays.sort(names);

		for (int j = 0; j < names.length; j++) {
			Element param = doc.createElement("param");
			param.appendChild(createTextElement(doc, "param-name", names[j]));
			appendParamValues(doc, param, parms.getParameterValues(names[j]));
			element.appendChild(param);
		}	
	}	

	private void appendParamValues(Document doc, Element param, String[] values) {
		// no values still produce a single empty param-value
		if (values == null || values.length == 0) {
			// No values still produce a single empty param-value.
			param.appendChild(createCDATAElement(doc, "param-value", ""));
		} else {
			for (int i = 0; i < values.length; i++) {
				param.appendChild(createCDATAElement(doc, "param-value", values[i]));
			}
		}
	}
	
	private Element createTextElement(Document doc, String name, String value) {
		Element result = doc.createElement(name);
		result.appendChild(doc.createTextNode(value));
		return result;
	}
	
	private Element createCDATAElement(Document doc, String name, String value) {
		Element result = doc.createElement(name);
		// The value goes through HTMLUtils.encodeNonPrintingEntities before being wrapped in
		// CDATA.
		result.appendChild(doc.createCDATASection(HTMLUtils.encodeNonPrintingEntities(value)));
		return result;
	}
	

}
