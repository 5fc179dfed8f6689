package fastforward;

import com.zalnenex.util.XmlFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Template definition read from templatesDir/<name>/template.xml and validated against the shared
 * templatesDir/template.dtd. Any .zip in templatesDir is expanded into a directory of the same
 * base name before templates are looked up.
 */
public class TemplateImpl implements Template {

    private String name;
    private String displayName;
    private String description;
    private String reportPage;
    private String editPage;
    private String printPage;
    private String excelPage;
    private Parameter[] parameters;
    private ReportValidator validator;
    private String helpPage;
    private Locale locale;
    private String[] localeTargets;

    /**
     * Constructor that initializes with the default locale
     */
    public TemplateImpl() {
        this(Locale.getDefault());
    }

    /**
     * Constructor that initializes with a specific locale
     *
     * @param locale the locale for this template
     */
    public TemplateImpl(Locale locale) {
        this.locale = locale;
    }

    /**
     * Get name of this template
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get display name of this template
     *
     * @return displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get description of this template
     *
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get report URL for this template
     *
     * @return the url
     */
    public String getReportURL() {
        return getURL(reportPage);
    }

    /**
     * Get print page URL for this template
     *
     * @return the url
     */
    public String getPrintPageURL() {
        return getURL(printPage);
    }

    /**
     * Get Excel page URL for this template
     *
     * @return the url
     */
    public String getExcelPageURL() {
        return getURL(excelPage);
    }

    /**
     * Get edit page URL for this template
     *
     * @return the url
     */
    public String getEditPageURL() {
        return getURL(editPage);
    }

    /**
     * Get help page URL for this template
     *
     * @return the url
     */
    public String getHelpPageURL() {
        return getURL(helpPage);
    }

    /**
     * Builds a path relative to the templates root, e.g. name "sales" and page "report.jsp" give
     * "templates/sales/report.jsp". A null page gives null, so optional pages that are not
     * declared have no URL.
     */
    private String getURL(String page) {
        if (page == null) return null;
        return "templates/" + getName() + "/" + page;
    }

    /**
     * Get the Parameters for this template
     *
     * @return parameters
     */
    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * Get the named parameter
     *
     * @param parameterName the parameter name
     * @return the parameter, or null if there is none with that name
     */
    public fastforward.Parameter getParameter(String parameterName) {
        // Linear search. With duplicate names the first match wins. Expects loadTemplate to have
        // run, because parameters is only assigned there.
        for (int i = 0; i < parameters.length; i++) {
            if (parameterName.equals(parameters[i].getName())) return parameters[i];
        }
        return null;
    }

    /**
     * Every failure, including parse errors and a missing report-page (selectSingleNode returns
     * null), is rethrown as TemplateException naming the template. report-page is the only
     * required page; the other pages stay null when absent.
     */
    private void loadTemplate(File dir, String name) throws TemplateException {
        try {
            Document doc = getDocument(dir, name);
            this.name = name;
            displayName = getLocalizedValue(doc, "/template/display-name");
            // Without a display-name the directory name is shown.
            if (displayName == null) displayName = this.name;
            description = getLocalizedValue(doc, "/template/description");
            reportPage = XPathAPI.selectSingleNode(doc, "/template/report-page/node()").getNodeValue();
            Node editNode = XPathAPI.selectSingleNode(doc, "/template/edit-page/node()");
            editPage = editNode != null ? editNode.getNodeValue() : null;
            Node printNode = XPathAPI.selectSingleNode(doc, "/template/print-page/node()");
            printPage = printNode != null ? printNode.getNodeValue() : null;
            Node excelNode = XPathAPI.selectSingleNode(doc, "/template/excel-page/node()");
            excelPage = excelNode != null ? excelNode.getNodeValue() : null;
            Node helpNode = XPathAPI.selectSingleNode(doc, "/template/help-page/node()");
            helpPage = helpNode != null ? helpNode.getNodeValue() : null;
            parseReportParams(XPathAPI.selectSingleNode(doc, "/template/report-params"));
        } catch (Exception e) {
            throw new TemplateException("Error loading template " + name, e);
        }
    }

    /**
     * Lookup order is each locale target in turn, then the element with no xml:lang, then
     * xml:lang='en'. Only the text of the first child node is returned, or null if none matches.
     * The locale string is inserted as-is into the XPath literal.
     */
    private String getLocalizedValue(Node contextNode, String nodePath) throws TransformerException {
        String[] locales = getLocaleTargets();
        Node value = null;
        for (int i = 0; i < locales.length; i++) {
            value = XPathAPI.selectSingleNode(contextNode, nodePath + "[@xml:lang='" + locales[i] + "']/node()");
            if (value != null) break;
        }
        if (value == null)
            value = XPathAPI.selectSingleNode(contextNode, nodePath + "[not(@xml:lang)]/node()");
        if (value == null)
            value = XPathAPI.selectSingleNode(contextNode, nodePath + "[@xml:lang='en']/node()");
        return value != null ? value.getNodeValue() : null;

    }

    /**
     * Computed once per instance from the constructor locale and cached. Later calls reuse the
     * same array.
     */
    private String[] getLocaleTargets() {
        if (localeTargets != null) return localeTargets;
        localeTargets = AppContextImpl.getLocaleTargets(locale);
        return localeTargets;
    }


    private void parseReportParams(Node root) throws TransformerException {
        // A template without report-params gets an empty array rather than null, so getParameters
        // and getParameter can iterate without a null check.
        if (root == null) {
            parameters = new Parameter[0];
            return;
        }
        NodeList nodes = XPathAPI.selectNodeList(root, "param");
        parameters = new Parameter[nodes.getLength()];

        for (int i = 0; i < nodes.getLength(); i++) {
            parameters[i] = parseParameter(nodes.item(i));
        }
    }

    /**
     * A missing param-name leaves the name null. The label then falls back to that name. Every
     * child node of every default-value element becomes one default, in document order.
     */
    private Parameter parseParameter(Node param) throws TransformerException {
        Node paramNameNode = XPathAPI.selectSingleNode(param, "param-name/node()");
        String paramName = paramNameNode != null ? paramNameNode.getNodeValue() : null;
        String label = getLocalizedValue(param, "param-label");
        if (label == null) {
            label = paramName;
        }
        NodeList defaultValueNodes = XPathAPI.selectNodeList(param, "default-value/node()");
        String[] paramValues = new String[defaultValueNodes.getLength()];
        for (int i = 0; i < defaultValueNodes.getLength(); i++) {
            paramValues[i] = defaultValueNodes.item(i).getNodeValue();
        }
        return new ParameterImpl(paramName, label, paramValues);
    }

    /**
     * The DTD sits at the templates root and is shared by all templates. Errors collected by the
     * handler during parsing are rethrown after getDocument returns.
     */
    private Document getDocument(File dir, String name) throws XmlParseException {
        File xmlFile = new File(dir, name
                + "/template.xml");
        XmlFile templateFile = new XmlFile();
        templateFile.setXmlFile(xmlFile);
        templateFile.setDTDFile(new File(dir, "/template.dtd"));
        XMLErrorHandler errHandler = new XMLErrorHandler(templateFile);
        templateFile.setErrorHandler(errHandler);
        Document result = templateFile.getDocument();
        if (errHandler.exceptionThrown()) {
            throw errHandler.getException();
        }
        return result;
    }

    /**
     * Get an instance of a single named template
     *
     * @param templatesDir the directory from which to load the template
     * @param name         the name of the template to load
     * @return the template
     * @throws fastforward.TemplateException
     *          Thrown if template cannot be loaded
     */
    static public TemplateImpl getTemplate(File templatesDir, String name, Locale locale) throws TemplateException {
        // Expansion runs before the existence check so that a template shipped only as a zip can
        // still be found.
        expandZippedTemplates(templatesDir);
        TemplateImpl template = new TemplateImpl(locale);
        // Only the directory is checked here. A missing template.xml surfaces as a
        // TemplateException from loadTemplate.
        if (!new File(templatesDir, name).exists()) {
            throw new TemplateException("Template " + name + " not found");
        }
        template.loadTemplate(templatesDir, name);
        return template;
    }

    /**
     * Get an array of all defined templates
     *
     * @param templatesDir the directory from which to load the templates
     * @return templates array of Template classes
     * @throws fastforward.TemplateException
     *          Thrown if templates cannot be loaded
     */
    static public Template[] getTemplates(File templatesDir, Locale locale) throws TemplateException {

        expandZippedTemplates(templatesDir);

        // Only directories that contain template.xml are loaded. The array order follows
        // listFiles, which does not guarantee any order. One template that fails to load aborts
        // the whole call.
        File[] files = templatesDir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                if (!file.isDirectory()) return false;
                if (!(new File(file, "template.xml")).exists()) return false;
                return true;
            }
        });

        Template[] templates = new Template[files.length];
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            TemplateImpl template = new TemplateImpl(locale);
            template.loadTemplate(templatesDir, file.getName());
            templates[i] = template;
        }
        return templates;
    }

    /**
     * A zip is expanded only when no directory with its base name exists. A changed zip is
     * therefore not re-expanded while the old directory remains.
     */
    private static void expandZippedTemplates(File templatesDir) throws TemplateException {
        try {
            File[] files = templatesDir.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.getName().endsWith(".zip");
                }
            });
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Strips the 4-character ".zip" suffix, e.g. "sales.zip" becomes directory
                // "sales".
                String dirName = file.getName().substring(0, file.getName().length() - 4);
                File dir = new File(templatesDir, dirName);
                if (!dir.exists()) {
                    expandZipTemplate(new ZipFile(file), dir);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();    
            throw new TemplateException(e);
        }
    }

    private static void expandZipTemplate(ZipFile zFile, File dir) throws IOException {
        Enumeration entries = zFile.entries();
        dir.mkdir();
        // The trailing separator keeps a sibling such as "sales2" from passing the prefix test for
        // "sales".
        String dirPath = dir.getCanonicalPath() + File.separator;
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            File entryFile = new File(dir, entry.getName());
            // Directory entries are skipped. Their paths are created from file entries through
            // mkdirs.
            if (entry.isDirectory()) {
                continue;
            }
            // skip entries that would be written outside the target directory
            if (!entryFile.getCanonicalPath().startsWith(dirPath)) {
                continue;
            }
            // a file, not a directory, so need to write data to local filesystem
            entryFile.getParentFile().mkdirs();
            FileOutputStream fo = new FileOutputStream(entryFile);
            InputStream inputStream = zFile.getInputStream(entry);
            byte[] buf = new byte[4096];
            int len;
            while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
                fo.write(buf, 0, len);
            }
            fo.close();
            inputStream.close();
        }
        zFile.close();
    }

    /**
     * Holds the defaults array as given, without copying it.
     */
    public static class ParameterImpl implements fastforward.Parameter {
        private String name;
        private String label;
        private String[] defaultValues;

        public ParameterImpl(String name, String label, String[] defaultValues) {
            this.name = name;
            this.label = label;
            this.defaultValues = defaultValues;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Returns the first default value contained in the defaults.
         *
         * @return the first default value contained in the defaults.
         */
        public String getDefaultValue() {
            // Null or empty defaults both yield null.
            if (defaultValues == null || defaultValues.length == 0) return null;
            return defaultValues[0];
        }

        /**
         * Returns the array of default values.
         *
         * @return the array of default values.
         */
        public String[] getDefaultValues() {
            return defaultValues;
        }
    }

    public void setValidator(ReportValidator validator) {
        this.validator = validator;
    }

    public ReportValidator getValidator() {
        return validator;
    }

    /**
     * Copies the loaded definition onto another instance. The parameters array is shared, not
     * cloned. The target keeps its own locale, cached locale targets and validator.
     */
    public void copyTo(TemplateImpl copy) {
        copy.name = name;
        copy.displayName = displayName;
        copy.description = description;
        copy.reportPage = reportPage;
        copy.editPage = editPage;
        copy.printPage = printPage;
        copy.excelPage = excelPage;
        copy.helpPage = helpPage;
        copy.parameters = parameters;
    }
}
