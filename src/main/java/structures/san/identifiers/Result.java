package structures.san.identifiers;

/**
 * Result.
 */
public class Result implements Comparable<Result> {
	
	private String name;
	private FunctionNode function;

	/**
	 * Class constructor.
	 * @param name the result name.
	 * @param function the function node which composes the result, internal reference.
	 */
	public Result(String name, FunctionNode function) {
		// The node is kept by reference, so later changes to it show in this result.
		this.name = name;
		this.function = function;
	}

	/**
	 * Compares to other result.
	 * @return result comparison.
	 */
	@Override
	public int compareTo(Result result) {
		// Ordering uses only the name, so results with equal names compare as equal whatever their
		// functions.
		return this.name.compareTo(result.name);
	}

	/**
	 * Gets the function node.
	 * @return the function node which composes the result.
	 */
	public FunctionNode getFunction() {
		return function;
	}

	/**
	 * Gets the result.
	 * @return the result.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the string value of the result.
	 * @return the string value of the result.
	 */
	public String getStrValue() {
		// This renders the function, while toString returns the name; a null function throws here.
		return function.toString();
	}

	/**
	 * Sets the function.
	 * @param function the function node which composes the result.
	 */
	public void setFunction(FunctionNode function) {
		this.function = function;
	}

	/**
	 * Sets the result name.
	 * @param name the name of the result.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the result name.
	 */
	public String toString() {
		return this.name;
	}
}
