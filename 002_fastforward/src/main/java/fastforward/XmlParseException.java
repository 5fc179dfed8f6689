/*
 * Checked exception for configuration XML failures, built from a message, a message and a cause,
 * or a cause alone.
 */
package fastforward;

public class XmlParseException extends Exception {
	
	public XmlParseException(String message) {
		super(message);
	}

	public XmlParseException(String message, Exception reason) {
		super(message);
		// The cause is attached with initCause because only the message is passed to the
		// superclass.
		this.initCause(reason);
	}

	public XmlParseException(Exception reason) {
		super(reason.getMessage());
		this.initCause(reason);
	}
}
