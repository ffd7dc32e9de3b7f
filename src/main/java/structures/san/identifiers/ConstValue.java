package structures.san.identifiers;

/**
 * Literal value of a function, printed as the value itself.
 */
public class ConstValue<T> extends FunctionNode {

	private T value;

	/**
	 * Class constructor.
	 * @param value the literal value.
	 */
	public ConstValue(T value) {
		this.value = value;
	}

	/**
	 * Gets the value.
	 * @return the value in string format.
	 */
	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
