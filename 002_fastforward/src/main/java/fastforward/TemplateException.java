package fastforward;

/**
 * Exception thrown while processing Fast Forward templates.
 */
public class TemplateException extends Exception
{

	/**
	 * @param message
	 */
	public TemplateException( String message )
    {
		super( message );
	}

	/**
     * Construct TemplateException with a given cause.
     * @param message
     * @param cause
     */
    public TemplateException( String message, Exception cause )
    {
        // The cause is attached with initCause, leaving the message independent of it.
        super( message );
        initCause( cause );
    }
    
    /**
     * Construct TemplateException with a given cause.
     * @param cause
     */
    public TemplateException( Exception cause )
    {
        // The message is copied from the cause, so cause must be non-null. A cause with no message
        // gives a null message.
        super( cause.getMessage() );
        initCause( cause );
    }
}
