package structures.san.identifiers;

/**
 * Variable holding a constant value.
 */
public class ConstValueVariable<T> extends Variable {

	private T value;

	/**
	 * Class constructor.
	 * @param name the name of the variable.
	 * @param value the constant value.
	 */
	public ConstValueVariable(String name, T value) {
		super(name);
		this.value = value;
	}

	/**
	 * Gets the value.
	 * @return the constant value.
	 */
	public T getValue() {
		return this.value;
	}

	/**
	 * Gets the variable string.
	 * @return the constant value in string format.
	 */
	public String getStrValue() {
		return String.valueOf(this.value);
	}
}
