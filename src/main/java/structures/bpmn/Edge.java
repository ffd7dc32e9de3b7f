package structures.bpmn;

/**
 * The Class Edge.
 */
public class Edge {
	/** The tail. */
	private Node tail;
	
	/** The head. */
	private Node head;
	
	/** The probability. */
	private double probability;
	
	/**
	 * Instantiates a new edge.
	 * 
	 * @param tail
	 *            the tail vertex
	 * @param head
	 *            the head vertex
	 */
	public Edge(Node tail, Node head) {
		this.tail = tail;
		this.head = head;
		// Without a given probability the edge starts at 0.0.
		this.probability = 0.0;
	}
	
	/**
	 * Instantiates a new edge
	 * 
	 * @param tail
	 *            the tail vertex
	 * @param head
	 *            the head vertex
	 * @param probability
	 *            the edge probability
	 */
	public Edge(Node tail, Node head, double probability) {
		this.tail = tail;
		this.head = head;
		// The value is stored as given; nothing holds it to the 0 to 1 range.
		this.probability = probability;
	}

	/**
	 * Gets the tail.
	 * 
	 * @return the tail
	 */
	public Node getTail() {
		return tail;
	}

	/**
	 * Sets the tail.
	 * 
	 * @param tail
	 *            the tail to set
	 */
	protected void setTail(Node tail) {
		// Protected, so only this package and subclasses can move an edge's endpoints.
		this.tail = tail;
	}

	/**
	 * Gets the head.
	 * 
	 * @return the head
	 */
	public Node getHead() {
		return head;
	}

	/**
	 * Sets the head.
	 * 
	 * @param head
	 *            the head to set
	 */
	protected void setHead(Node head) {
		this.head = head;
	}

	/**
	 * Gets the probability.
	 * 
	 * @return the probability
	 */
	public double getProbability() {
		return this.probability;
	}

	/**
	 * Sets the probability.
	 * 
	 * @param probability the probability to set
	 */
	public void setProbability(double probability) {
		this.probability = probability;
	}
	
	
}
