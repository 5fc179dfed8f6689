// Stand-in for the application server's WebDescriptor: a web module's deployment descriptor, WEB-INF/web.xml.
package com.zalnenex.server.adapter;

import com.zalnenex.util.XmlFile;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebDescriptor {
    private String appName;
    private String webModuleName;
    private String contextRoot;
    private File appRoot;
    private String displayName;
    private String description;

    public WebDescriptor(String appName, String webModuleName, String contextRoot, File appRoot) {
        this.appName = appName;
        this.webModuleName = webModuleName;
        this.contextRoot = contextRoot;
        this.appRoot = appRoot;
    }

    public String getAppName() {
        return appName;
    }

    public String getWebModuleName() {
        return webModuleName;
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public File getAppRoot() {
        return appRoot;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private File getFile() {
        return new File(appRoot, "WEB-INF/web.xml");
    }

    /**
     * Writes display name and description into WEB-INF/web.xml, keeping the rest of an existing
     * one.
     */
    public void save() throws IOException {
        Document doc;
        if (getFile().exists()) {
            doc = parse();
        } else {
            try {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
            Element webApp = doc.createElement("web-app");
            webApp.setAttribute("version", "2.4");
            doc.appendChild(webApp);
        }
        setElement(doc, "description", description);
        setElement(doc, "display-name", displayName);
        XmlFile xml = new XmlFile();
        xml.setXmlFile(getFile());
        xml.setDocument(doc);
        xml.save();
    }

    /** Puts the element first in web-app, replacing an old one; none for a null value. */
    private static void setElement(Document doc, String name, String value) {
        Element webApp = doc.getDocumentElement();
        Node old = getChild(doc, name);
        if (old != null)
            webApp.removeChild(old);
        if (value != null) {
            Element e = doc.createElement(name);
            e.appendChild(doc.createTextNode(value));
            webApp.insertBefore(e, webApp.getFirstChild());
        }
    }

    /** Reads display name and description from WEB-INF/web.xml. */
    public void load() throws IOException {
        Document doc = parse();
        displayName = getText(doc, "display-name");
        description = getText(doc, "description");
    }

    private static String getText(Document doc, String name) {
        Node node = getChild(doc, name);
        return node == null ? null : node.getTextContent();
    }

    /** The web-app element's child of that name. */
    private static Node getChild(Document doc, String name) {
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName()))
                return n;
        }
        return null;
    }

    private Document parse() throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return factory.newDocumentBuilder().parse(getFile());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
