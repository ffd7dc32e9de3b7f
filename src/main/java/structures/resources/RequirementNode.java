package structures.resources;

/**
 * Leaf of a requirement expression, holding one {@link Requirement}.
 */
public class RequirementNode extends ExpressionNode{
	
	private Requirement requirement;
	
	public RequirementNode(Requirement requirement) {
		this.requirement = requirement;
	}

	public Requirement getRequirement() {
		return requirement;
	}
	
	@Override
	public Object clone(){
		// The requirement itself is shared; only the tree node is copied.
		return new RequirementNode(this.requirement);
	}
}
