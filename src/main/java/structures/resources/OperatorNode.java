/*
 * Binary node of a requirement expression tree, joining two subtrees with an operator character:
 * '.' for AND and '+' for OR. The term tests report which operator a child carries without the
 * caller casting, and the setters let the distribution rewrite in RequirementExpression
 * restructure the tree in place.
 */
package structures.resources;

public class OperatorNode extends ExpressionNode{
	public static char OPERATOR_AND = '.';
	public static char OPERATOR_OR = '+';
	
	private char operator;
	private ExpressionNode first;
	private ExpressionNode second;
	
	public OperatorNode() {
		
	}
	
	public OperatorNode(char operator, ExpressionNode first, ExpressionNode second) {
		this.operator = operator;
		this.first = first;
		this.second = second;
	}

	public char getOperator() {
		return operator;
	}


	public void setOperator(char operator) {
		this.operator = operator;
	}


	public ExpressionNode getFirst() {
		return first;
	}


	public void setFirst(ExpressionNode first) {
		this.first = first;
	}


	public ExpressionNode getSecond() {
		return second;
	}


	public void setSecond(ExpressionNode second) {
		this.second = second;
	}
	
	/**
	 * True only when the first term's class is exactly OperatorNode and its operator is OR, so an
	 * instance of a subclass never matches; a null term gives false.
	 */
	public boolean firstTermIsOrExpression() {
		return first != null &&  (first.getClass() == OperatorNode.class && ((OperatorNode)first).getOperator() == OPERATOR_OR);
	}
	
	public boolean firstTermIsAndExpression() {
		return first != null &&  (first.getClass() == OperatorNode.class && ((OperatorNode)first).getOperator() == OPERATOR_AND);
	}
	
	public boolean secondTermIsOrExpression() {
		return second != null &&  (second.getClass() == OperatorNode.class && ((OperatorNode)second).getOperator() == OPERATOR_OR);
	}
	
	public boolean secondTermIsAndExpression() {
		return second != null &&  (second.getClass() == OperatorNode.class && ((OperatorNode)second).getOperator() == OPERATOR_AND);
	}
	
	/**
	 * Same test as the four fixed ones, but for any operator character; the distribution rewrite
	 * calls this form with the operator it is moving.
	 */
	public boolean firstTermIsOpExpression(char operator) {
		return first != null &&  (first.getClass() == OperatorNode.class && ((OperatorNode)first).getOperator() == operator);
	}
	
	public boolean secondTermIsOpExpression(char operator) {
		return second != null &&  (second.getClass() == OperatorNode.class && ((OperatorNode)second).getOperator() == operator);
	}
	
	@Override
	public Object clone(){
		// Copies the subtree by cloning both terms, so both must be set before this is called.
		return new OperatorNode(this.operator,(ExpressionNode)first.clone(),(ExpressionNode)second.clone());
	}
}
