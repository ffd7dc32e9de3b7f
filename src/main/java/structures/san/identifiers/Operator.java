package structures.san.identifiers;

/**
 * Operator node.
 */
public class Operator extends FunctionNode {
	
	/**
	 * These strings are printed as the operator symbol, between the operands or, for min and max,
	 * before them.
	 */
	public static String OPERATOR_SUM = "+"; 
	public static String OPERATOR_SUB = "-"; 
	public static String OPERATOR_DIVISION = "/"; 
	public static String OPERATOR_MULTIPLICATION = "*"; 
	public static String OPERATOR_GREATER_THAN = ">"; 
	public static String OPERATOR_GREATER_EQUAL_THAN = ">="; 
	public static String OPERATOR_LESS_THAN = "<"; 
	public static String OPERATOR_LESS_EQUAL_THAN = "<="; 
	public static String OPERATOR_EQUAL = "=="; 
	public static String OPERATOR_NOT_EQUAL = "!="; 
	public static String OPERATOR_AND = "&&"; 
	public static String OPERATOR_OR = "||"; 
	public static String OPERATOR_MIN = "min"; 
	public static String OPERATOR_MAX= "max"; 
	public static String OPERATOR_DIV = "div"; 
	public static String OPERATOR_MOD = "mod"; 
	
	private FunctionNode operand1; 
	private FunctionNode operand2; 
	private String type;
	
	/**
	 * Class constructor.
	 * @param operand1 the first operand.
	 * @param operand2 the second operand.
	 * @param type the type of the operator.
	 */
	public Operator(FunctionNode operand1, FunctionNode operand2, String type) {
		this.operand1 = operand1; 
		this.operand2 = operand2; 
		this.type = type;
	}
	
	/**
	 * Class constructor.
	 * @param type the type of the operator.
	 */
	public Operator(String type) {
		// Both operands stay null until set, and toString prints NULL in their place.
		this.type = type;
	}

	/**
	 * Gets the operand 1.
	 * @return the operand 1.
	 */
	public FunctionNode getOperand1() {
		return operand1;
	}

	/**
	 * Gets the operand 2.
	 * @return the operand 2.
	 */
	public FunctionNode getOperand2() {
		return operand2;
	}

	/**
	 * Gets the type of operator.
	 * @return the type of operator.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the operand 1.
	 * @param operand1 the operand 1.
	 */
	public void setOperand1(FunctionNode operand1) {
		this.operand1 = operand1;
	}

	/**
	 * Sets the operand 2.
	 * @param operand2 the operand 2.
	 */
	public void setOperand2(FunctionNode operand2) {
		this.operand2 = operand2;
	}

	/**
	 * Sets the type of operator.
	 * @param type the type.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the string value of the operator. 
	 * @return the string value of the operator.
	 */
	public String toString() {
		
		if(!OPERATOR_MIN.equals(this.type) && !OPERATOR_MAX.equals(this.type)) {
			// Infix form, e.g. "(a + b)"; a missing operand prints as NULL.
			return "(" + (this.operand1 == null ? "NULL" : this.operand1.toString()) + " " + type + " " + 
				(this.operand2 == null ? "NULL" : this.operand2.toString()) + ")";			
		}

		// Prefix form for min and max, e.g. "max(a,b)".
		return this.type + "(" + (this.operand1 == null ? "NULL" : this.operand1.toString()) + "," + 
			(this.operand2 == null ? "NULL" : this.operand2.toString()) + ")";				
	}
}
