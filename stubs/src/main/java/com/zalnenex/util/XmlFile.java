// Stand-in for the application server's XmlFile: reads an XML file or reader into a validated DOM, and saves a DOM.
package com.zalnenex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class XmlFile {
    private File xmlFile;
    private Reader xmlReader;
    private String dtd;
    private ErrorHandler errorHandler;
    private Document document;

    public void setXmlFile(File xmlFile) {
        this.xmlFile = xmlFile;
    }

    public void setXmlReader(Reader xmlReader) {
        this.xmlReader = xmlReader;
    }

    public void setDTDFile(File dtdFile) {
        dtd = dtdFile.toURI().toString();
    }

    /** The DTD's system id (a URL). */
    public void setDTDFile(String dtdSystemId) {
        dtd = dtdSystemId;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * Reads and validates the file or reader. A DTD set here is used whatever the DOCTYPE names,
     * and also for a document without DOCTYPE; otherwise the DOCTYPE's DTD. Whitespace between
     * elements and comments are dropped. Problems go to the error handler: after errors the
     * document is still returned, after a fatal one null. With no handler any problem throws
     * IllegalStateException.
     */
    public Document getDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(true);
            factory.setIgnoringElementContentWhitespace(true);
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(errorHandler != null ? errorHandler : new DtdHandler());
            builder.setEntityResolver(new DtdHandler());
            InputSource in = xmlReader != null ? new InputSource(xmlReader) : new InputSource(xmlFile.toURI().toString());
            document = builder.parse(in);
            return document;
        } catch (SAXParseException e) {
            if (errorHandler == null)
                throw new IllegalStateException(e.getMessage());
        } catch (Exception e) {
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            if (errorHandler == null)
                throw new IllegalStateException(message);
            try {
                errorHandler.fatalError(new SAXParseException(message, null));
            } catch (SAXException se) {
                throw new IllegalStateException(se.getMessage());
            }
        }
        return null;
    }

    /**
     * Writes the document (UTF-8, indented) to the file, with a DOCTYPE naming the DTD when one
     * is set (it replaces the document's own). Nothing is written if the document cannot be
     * serialized. A file without its owner's write permission is refused, as the server's own
     * user would be refused, also when the console runs as root.
     */
    public void save() throws IOException {
        if (xmlFile.exists() && !(xmlFile.canWrite() && ownerMayWrite()))
            throw new FileNotFoundException(xmlFile.getPath() + " (Permission denied)");
        OutputFormat format = new OutputFormat(document, "UTF-8", true);
        format.setLineWidth(0);
        if (dtd != null && document.getDoctype() != null)
            document.removeChild(document.getDoctype());
        if (dtd != null)
            format.setDoctype(null, dtd);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new XMLSerializer(bytes, format).serialize(document);
        OutputStream out = new FileOutputStream(xmlFile);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
    }

    private boolean ownerMayWrite() throws IOException {
        try {
            return Files.getPosixFilePermissions(xmlFile.toPath()).contains(PosixFilePermission.OWNER_WRITE);
        } catch (UnsupportedOperationException e) {
            return true; // no POSIX permissions: canWrite has answered
        }
    }

    /**
     * Gives the set DTD for the DOCTYPE (or for none), and throws on errors when no handler is
     * set.
     */
    private class DtdHandler extends DefaultHandler2 {

        public InputSource getExternalSubset(String name, String baseURI) {
            return dtd == null ? null : new InputSource(dtd);
        }

        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
            return dtd != null && "[dtd]".equals(name) ? new InputSource(dtd) : null;
        }

        public void error(SAXParseException e) throws SAXException {
            throw e;
        }
    }
}
