package exceptions;

/**
 * Checked exception; both constructors delegate to Exception, one of them with a detail message.
 */
public class InvalidStateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * Constructs a <code>InvalidStateException</code> without detail message.
     */
    public InvalidStateException() {
        super();
    }

    
    /**
     * Constructs a <code>InvalidStateException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidStateException(String msg) {
        super(msg);
    }
	
	
}
