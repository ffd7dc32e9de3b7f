package structures.resources;

/**
 * Tree node of a requirement expression; operator nodes and requirement leaves extend it.
 */
public class ExpressionNode {
	@Override
	public Object clone(){
		// subclasses of ExpressionNode must override this method
		return null;
	}
}
