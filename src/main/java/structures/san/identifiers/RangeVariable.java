package structures.san.identifiers;

/**
 * Range Variable.
 */
public class RangeVariable extends Variable {

	/**
	 * Either bound may be any node, including a whole operator expression.
	 */
	private FunctionNode start;
	private FunctionNode end;

	/**
	 * Class constructor.
	 * @param name the name of the range variable.
	 * @param start the starting node.
	 * @param end the ending node.
	 */
	public RangeVariable(String name, FunctionNode start, FunctionNode end) {
		super(name);
		this.start = start;
		this.end = end;
	}

	/**
	 * Gets the start node.
	 * @return the start node.
	 */
	public FunctionNode getStart() {
		return start;
	}

	/**
	 * Sets the start node.
	 * @param start the start node.
	 */
	public void setStart(FunctionNode start) {
		this.start = start;
	}

	/**
	 * Gets the end node.
	 * @return the end node.
	 */
	public FunctionNode getEnd() {
		return end;
	}

	/**
	 * Sets the end node.
	 * @param end the end node.
	 */
	public void setEnd(FunctionNode end) {
		this.end = end;
	}

	/**
	 * Gets the string for the range.
	 * @return the string for the range.
	 */
	public String getStrValue() {
		// Both bounds must be non-null here, since each is rendered; start "0" and end "N" give
		// "[0..N]".
		return "[" + this.start.toString() + ".." + this.end.toString() + "]";
	}
}
