package structures.graph;

/**
 * A vertex of a {@link Graph}, known by its label.
 */
public class Vertex {
	
	private String label;
	
	public Vertex(String label){
		this.label = label;
	}

	/**
	 * Gets the label.
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return this.label;
	}

}
