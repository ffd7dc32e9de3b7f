package structures.san.identifiers;

/**
 * Identifier function var.
 */
public class FunctionVariable extends Variable {

	/**
	 * May be null and can be replaced later through setFunction.
	 */
	private FunctionNode function;

	/**
	 * Class constructor.
	 * @param name the name of the variable.
	 * @param function the function node.
	 */
	public FunctionVariable(String name, FunctionNode function) {
		super(name);
		this.function = function;
	}

	/**
	 * Gets the function node.
	 * @return the function node.
	 */
	public FunctionNode getFunction() {
		return this.function;
	}
	
	/**
	 * Gets the variable string.
	 * @return the variable in string format.
	 */
	public String getStrValue() {
		// A variable with no function renders as an empty string instead of throwing.
		return this.function == null ? "" : this.function.toString();
	}

	/**
	 * Sets the function node.
	 * @param function the function node.
	 */
	public void setFunction(FunctionNode function) {
		this.function = function;
	}
}
