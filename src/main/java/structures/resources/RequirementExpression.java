package structures.resources;

import java.util.ArrayList;

public class RequirementExpression {
	private ExpressionNode expression;

	public RequirementExpression(ExpressionNode expressionNode) {
		this.expression = expressionNode;
	}

	public ExpressionNode getExpression() {
		return expression;
	}

	public void setExpression(ExpressionNode expression) {
		this.expression = expression;
	}

	public RequirementExpression convertToCNF() {
		// Distribution rewrites the tree in place, so it works on a clone and leaves this
		// expression unchanged.
		ExpressionNode cnf = (ExpressionNode) this.expression.clone();
		distributeOp1OverOp2(OperatorNode.OPERATOR_OR,
				OperatorNode.OPERATOR_AND, cnf);
		return new RequirementExpression(cnf);

	}

	public RequirementExpression convertToDNF() {
		ExpressionNode dnf = (ExpressionNode) this.expression.clone();
		distributeOp1OverOp2(OperatorNode.OPERATOR_AND,
				OperatorNode.OPERATOR_OR, dnf);
		return new RequirementExpression(dnf);

	}

	/**
	 * Rewrites b op1 (a op2 c) as (b op1 a) op2 (b op1 c) until no op1 node has an op2 term.
	 * Leaves must be RequirementNode and every other node an OperatorNode, or the cast fails. The
	 * second term gets a clone of b.
	 */
	private void distributeOp1OverOp2(char op1, char op2, ExpressionNode node) {
		if (node.getClass() == RequirementNode.class){
			return;
		}	
		OperatorNode operatorNode = (OperatorNode) node;
		// The terms are distributed first, so this node sees the operators they end with.
		distributeOp1OverOp2(op1, op2, operatorNode.getFirst());
		distributeOp1OverOp2(op1, op2, operatorNode.getSecond());
		if (operatorNode.getOperator() == op1
				&& (operatorNode.firstTermIsOpExpression(op2)
						|| operatorNode.secondTermIsOpExpression(op2))) {
			OperatorNode opExp;
			ExpressionNode b;
			if (operatorNode.firstTermIsOpExpression(op2)) {
				opExp = (OperatorNode) operatorNode.getFirst();
				b = operatorNode.getSecond();
			} else {
				opExp = (OperatorNode) operatorNode.getSecond();
				b = operatorNode.getFirst();
			}

			ExpressionNode a = opExp.getFirst();
			ExpressionNode c = opExp.getSecond();

			// The old child node is reused as the left term.
			opExp.setOperator(op1);
			opExp.setFirst(b);
			opExp.setSecond(a);

			OperatorNode secondTerm = new OperatorNode(op1, (ExpressionNode) b.clone(), c);

			operatorNode.setOperator(op2);
			operatorNode.setFirst(opExp);
			operatorNode.setSecond(secondTerm);

			// Each new term may still hold op2 terms to distribute.
			distributeOp1OverOp2(op1, op2, opExp);
			distributeOp1OverOp2(op1, op2, secondTerm);

		}

	}

	// returns the DNF as a list of disjuncts, each one the list of requirements
	// of its conjunction in visiting order
	public ArrayList<ArrayList<Requirement>> getSimplifiedDNF() {

		ArrayList<ArrayList<Requirement>> disjunctiveNodes = new ArrayList<ArrayList<Requirement>>();

		// Each leaf or AND subtree reached through the top OR nodes becomes one inner list. For
		// example, (r1.r2)+r3 gives [[r1,r2],[r3]].
		getDisjunctiveNodesInOrder(convertToDNF().getExpression(),
				disjunctiveNodes);

		return disjunctiveNodes;
	}

	private void getDisjunctiveNodesInOrder(ExpressionNode expression,
			ArrayList<ArrayList<Requirement>> disjunctiveNodes) {
		if (expression.getClass() == RequirementNode.class
				|| ((OperatorNode) expression).getOperator() == OperatorNode.OPERATOR_AND) {
			ArrayList<Requirement> conjunctiveNodes = new ArrayList<Requirement>();
			disjunctiveNodes.add(conjunctiveNodes);
			getConjunctiveNodesInOrder(expression, conjunctiveNodes);
		} else {
			OperatorNode operatorNode = (OperatorNode) expression;
			getDisjunctiveNodesInOrder(operatorNode.getFirst(),
					disjunctiveNodes);
			getDisjunctiveNodesInOrder(operatorNode.getSecond(),
					disjunctiveNodes);
		}

	}

	/**
	 * Collects the leaves left to right, ignoring the operators.
	 */
	private void getConjunctiveNodesInOrder(ExpressionNode expression,
			ArrayList<Requirement> conjunctiveNodes) {
		if (expression.getClass() == RequirementNode.class) {
			conjunctiveNodes.add(((RequirementNode) expression).getRequirement());
		} else {
			OperatorNode operatorNode = (OperatorNode) expression;
			getConjunctiveNodesInOrder(operatorNode.getFirst(),
					conjunctiveNodes);
			getConjunctiveNodesInOrder(operatorNode.getSecond(),
					conjunctiveNodes);

		}
	}

	/**
	 * Fully parenthesised, e.g. ([r1,1.0].[r2,2.0]).
	 */
	private String visit(ExpressionNode expression) {
		if (expression.getClass() == RequirementNode.class) {
			return ((RequirementNode) expression).getRequirement().toString();
		} else {
			OperatorNode operatorNode = (OperatorNode) expression;
			return "(" + visit(operatorNode.getFirst())
					+ operatorNode.getOperator()
					+ visit(operatorNode.getSecond()) + ")";
		}
	}
	
	@Override
	public String toString(){
		return visit(expression);
		
	}

}
