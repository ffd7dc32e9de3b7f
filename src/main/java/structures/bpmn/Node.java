package structures.bpmn;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidOutputNodeException;

import java.util.ArrayList;

/**
 * Nodes are ordered by id. compareTo needs a non-null id on both nodes.
 */
public abstract class Node implements Comparable<Node>{
	private String id;
	private String label;
	private boolean visited;
	private int index; // index in depth-first search
	private int lowLink; // Strong component identifier

	protected Node(String id, String label) {
		this.id = id;
		this.label = label;
		visited = false;
		// -1 marks a node the search has not numbered yet. clearStatus restores this.
		index = -1;
		lowLink = -1;
	}
	
	public String getId() {
		return this.id;
	}

	/*
	 * Return label if this node has a label otherwise return id
	 * */
	public String getLabel() {
		// A null, empty or blank label falls back to the id.
		if (this.label == null || this.label.trim().equals(""))
			return this.id;
		else
			return this.label;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	/**
	 * Resets all traversal state so a new search starts clean.
	 */
	protected void clearStatus() {
		this.visited = false;
		this.index = -1;
		this.lowLink = -1;
	}

	@Override
	public int compareTo(Node comparedNode) {
		// Only ids are compared. Equality is inherited object identity, so two nodes with the same
		// id compare as 0 yet are not equal.
		return this.id.compareTo(comparedNode.id);
	}
	
	//tarjan algorithms for computing strong components (SCC)
	public int getIndex() {
		return index;
	}
	protected void setIndex(int index) {
		this.index = index;
	}
	protected int getLowLink() {
		return lowLink;
	}
	protected void setLowLink(int lowLink) {
		this.lowLink = lowLink;
	}
	
	/*
	 * Methods for managing the input and output nodes
	 */
	public abstract void addInput(Node input) throws InvalidInputNodeException;
	
	public abstract void removeInput(Node input) throws InvalidInputNodeException;
	
	public abstract ArrayList<Node> getInputs();
	
	//returns in-degree of the node
	public abstract int getInDegree();
	
	public abstract void addOutput(Node output) throws InvalidOutputNodeException;
	
	public abstract void removeOutput(Node output) throws InvalidOutputNodeException;
	
	public abstract ArrayList<Node> getOutputs();
	
	//returns out-degree of the node
	public abstract int getOutDegree();

}
