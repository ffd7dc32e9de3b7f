package exceptions;

/**
 * Checked exception with an optional detail message; every method that throws it must declare it.
 */
public class InvalidAutomataConcatenation extends Exception {

	private static final long serialVersionUID = 1L;

	/**
     * Constructs a <code>InvalidAutomataConcatenation</code> without detail message.
     */
    public InvalidAutomataConcatenation() {
    }

    
    /**
     * Constructs a <code>InvalidAutomataConcatenation</code> with the specified detail message.
     * @param msg the detail message.
     */
    public InvalidAutomataConcatenation(String msg) {
        super(msg);
    }
}
