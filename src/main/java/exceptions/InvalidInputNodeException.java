package exceptions;

/**
 * Checked exception with an optional detail message; callers must either catch it or declare it.
 */
public class InvalidInputNodeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * Constructs a <code>InvalidInputNodeException</code> without detail message.
     */
    public InvalidInputNodeException() {
    }

    
    /**
     * Constructs a <code>InvalidInputNodeException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidInputNodeException(String msg) {
        super(msg);
    }
}
