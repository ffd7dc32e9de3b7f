package exceptions;

/**
 * Checked exception that the loading and analysis code declares; the detail message is optional.
 */
public class ModelSemanticalErrorException extends Exception{
	
	private static final long serialVersionUID = 6354749221113096519L;

	/**
     * Constructs a <code>ModelSemanticalErrorException</code> without detail message.
     */
    public ModelSemanticalErrorException() {
        super();
    }

    
    /**
     * Constructs a <code>ModelSemanticalErrorException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public ModelSemanticalErrorException(String msg) {
        super(msg);
    }

}
