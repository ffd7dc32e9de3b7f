package exceptions;

/**
 * Checked exception with an optional detail message; callers must either catch it or declare it.
 */
public class InvalidOutputNodeException extends Exception {
	
	private static final long serialVersionUID = 6382132415346926337L;

	/**
     * Constructs a <code>InvalidOutputNodeException</code> without detail message.
     */
    public InvalidOutputNodeException() {
    }

    
    /**
     * Constructs a <code>InvalidOutputNodeException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidOutputNodeException(String msg) {
        super(msg);
    }

}
