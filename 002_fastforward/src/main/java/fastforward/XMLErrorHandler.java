package fastforward;

import com.zalnenex.util.XmlFile;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * A SAX ErrorHandler that grabs the last error, fatal error or warning
 * and saves it for later inspection.
 */
public class XMLErrorHandler implements ErrorHandler {

	XmlFile xmlFile;
	XmlParseException exception;
	
	public XMLErrorHandler(XmlFile xmlFile) {
		super();
		this.xmlFile = xmlFile;
	}

	public XmlParseException getException() {
		return exception;
	}

	/**
	 * Every callback replaces the stored exception, so only the last problem is kept. Warnings
	 * also make exceptionThrown true. Only the message is copied, not the SAXParseException.
	 */
	public void error(SAXParseException exception) {
		this.exception = new XmlParseException(exception.getLocalizedMessage());
	}

	public void fatalError(SAXParseException exception) {
		this.exception = new XmlParseException(exception.getLocalizedMessage());
	}

	public void warning(SAXParseException exception) {
		this.exception = new XmlParseException(exception.getLocalizedMessage());
	}
	
	public boolean exceptionThrown() {
		return exception != null;
	}
}
