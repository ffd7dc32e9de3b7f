package structures.san.identifiers;

/**
 * Named identifier of a SAN model. Variables are ordered by name, and a variable used as
 * an operand of another function is printed by its name.
 */
public abstract class Variable extends FunctionNode implements Comparable<Variable> {

	private String name;

	/**
	 * Class constructor.
	 * @param name the name of the variable.
	 */
	public Variable(String name) {
		this.name = name;
	}

	/**
	 * Gets the name of the variable.
	 * @return the name of the variable.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the value of the variable, as written after "name = ".
	 * @return the value of the variable in string format.
	 */
	public abstract String getStrValue();

	/**
	 * Compares to other variable by name.
	 * @return variable comparison.
	 */
	@Override
	public int compareTo(Variable variable) {
		return this.name.compareTo(variable.name);
	}

	/**
	 * Gets the variable name.
	 */
	@Override
	public String toString() {
		return this.name;
	}
}
