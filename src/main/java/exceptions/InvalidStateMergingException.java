package exceptions;

/**
 * Checked exception with an optional detail message; every method that throws it must declare it.
 */
public class InvalidStateMergingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * Constructs a <code>InvalidStateMergingException</code> without detail message.
     */
    public InvalidStateMergingException() {
    }

    
    /**
     * Constructs a <code>InvalidStateMergingException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidStateMergingException(String msg) {
        super(msg);
    }

}
