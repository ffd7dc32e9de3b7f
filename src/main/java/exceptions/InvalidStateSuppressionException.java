package exceptions;

/**
 * Checked exception with an optional detail message; callers must either catch it or declare it in
 * their signature.
 */
public class InvalidStateSuppressionException extends Exception
{
    
	private static final long	serialVersionUID	= 1L;
	
	/**
     * Constructs a <code>InvalidStateSuppressionException</code> without detail message.
     */
    public InvalidStateSuppressionException()
    {
        super();
    }
    
    /**
     * Constructs a <code>InvalidStateSuppressionException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidStateSuppressionException(String msg)
    {
        super(msg);
    }
    
}
