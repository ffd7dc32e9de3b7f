package structures.san.identifiers;

/**
 * Identifier Function node.
 */
public class FunctionNode {
	
	/**
	 * Prints the identifier.
	 * @return an empty string for this specific identifier
	 */
	@Override
	public String toString() {
		// The base node prints nothing; subclasses override this to render their expression.
		return "";
	}
}
