/*
 * Builds requirement expression trees by hand and checks getSimplifiedDNF and convertToCNF through
 * their string forms.
 */
package structures.resources;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequirementExpressionTest {

	/**
	 * Each leaf needs one unit of work from a resource known only by its id, and prints as
	 * [id,1.0].
	 */
	private static ExpressionNode req(String resourceId) {
		Resource resource = new Resource();
		resource.setId(resourceId);
		Requirement requirement = new Requirement();
		requirement.setResource(resource);
		requirement.setQuantityOfWork(1);
		return new RequirementNode(requirement);
	}

	private static ExpressionNode and(ExpressionNode first, ExpressionNode second) {
		return new OperatorNode(OperatorNode.OPERATOR_AND, first, second);
	}

	private static ExpressionNode or(ExpressionNode first, ExpressionNode second) {
		return new OperatorNode(OperatorNode.OPERATOR_OR, first, second);
	}

	@Test
	public void simplifiedDNFOfNestedExpressions() {
		// r1 . r2 . (r3 + r4), nested to the right as the requirements parser builds it
		RequirementExpression chain = new RequirementExpression(and(req("r1"), and(req("r2"), or(req("r3"), req("r4")))));
		// Distributing the and over the inner or gives one conjunction per alternative, r1 and r2
		// with r3, then r1 and r2 with r4.
		assertEquals("[[[r1,1.0], [r2,1.0], [r3,1.0]], [[r1,1.0], [r2,1.0], [r4,1.0]]]", chain.getSimplifiedDNF().toString());

		RequirementExpression product = new RequirementExpression(and(or(req("r1"), req("r2")), or(req("r3"), req("r4"))));
		// Two sums of two terms give 2 x 2 = 4 conjunctions, in the order r1r3, r1r4, r2r3, r2r4.
		assertEquals("[[[r1,1.0], [r3,1.0]], [[r1,1.0], [r4,1.0]], [[r2,1.0], [r3,1.0]], [[r2,1.0], [r4,1.0]]]",
				product.getSimplifiedDNF().toString());
		// The expression itself is left as it was.
		assertEquals("(([r1,1.0]+[r2,1.0]).([r3,1.0]+[r4,1.0]))", product.toString());
	}

	@Test
	public void convertToCNFOfANestedExpression() {
		RequirementExpression sum = new RequirementExpression(or(and(req("r1"), req("r2")), and(req("r3"), req("r4"))));
		// A sum of two products distributes into the four clauses (r1+r3), (r1+r4), (r2+r3) and
		// (r2+r4), grouped two by two under the first and second factors.
		assertEquals("((([r1,1.0]+[r3,1.0]).([r1,1.0]+[r4,1.0])).(([r2,1.0]+[r3,1.0]).([r2,1.0]+[r4,1.0])))",
				sum.convertToCNF().toString());
	}
}
