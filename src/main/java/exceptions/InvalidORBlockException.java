package exceptions;

/**
 * Checked exception; both constructors delegate to Exception, one of them with a detail message.
 */
public class InvalidORBlockException extends Exception  {
	
	private static final long serialVersionUID = 1L;

	/**
     * Constructs a <code>InvalidORBlockException</code> without detail message.
     */
    public InvalidORBlockException() {
        super();
    }

    
    /**
     * Constructs a <code>InvalidORBlockException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidORBlockException(String msg) {
        super(msg);
    }

}
