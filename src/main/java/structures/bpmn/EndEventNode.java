/*
 * Models an end event that accepts one predecessor and no successors. The input slot works like an
 * activity's: addInput rejects a second link or a self link, removeInput clears it only for the
 * same object reference, and the input getters report zero or one entry. Every output operation
 * either throws or reports nothing.
 */
package structures.bpmn;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidOutputNodeException;

import java.util.ArrayList;

public class EndEventNode extends Node{
	
	private Node input;
	
	public EndEventNode(String id, String label){
		super(id, label);
		this.input = null;
	}
	
	/**
	 * Stores the input directly, skipping the checks addInput applies.
	 */
	public EndEventNode(String id, String label, Node input){
		super(id, label);
		this.input = input;
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#addInput(structures.bpmn.Node)
	 */
	public void addInput(Node input) throws InvalidInputNodeException {
		if (this.input!=null)
			throw new InvalidInputNodeException("The end event already contains an input node.");
		else if (this.equals(input))
			throw new InvalidInputNodeException("An end event can not be connected to itself.");
		else
			this.input = input;
	}

	/* @see structures.bpmn.Node#addOutput(structures.bpmn.Node) */
	public void addOutput(Node output) throws InvalidOutputNodeException {
		// Throws unconditionally, whatever the argument, including null.
		throw new InvalidOutputNodeException("An end event have no output nodes.");		
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInputs()
	 */
	public ArrayList<Node> getInputs() {
		ArrayList<Node> inputs = new ArrayList<Node>(1);
		if(this.input!=null)
			inputs.add(this.input);
		return inputs;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutputs()
	 */
	public ArrayList<Node> getOutputs() {
		// A fresh empty list is built on each call, so callers adding to it cannot give the end
		// event a successor.
		ArrayList<Node> outputs = new ArrayList<Node>(0);
		return outputs;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#removeInput(structures.bpmn.Node)
	 */
	public void removeInput(Node input) throws InvalidInputNodeException {
		// Reference comparison: an empty slot accepts null as a successful removal.
		if (this.input!=input) {
			throw new InvalidInputNodeException("The indicated node is not an input node of the end event.");
		} else {
			this.input = null;
		}	
	}

	/* @see structures.bpmn.Node#removeOutput(structures.bpmn.Node) */
	public void removeOutput(Node output) throws InvalidOutputNodeException {
		throw new InvalidOutputNodeException("An end event have no output nodes.");
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInDegree()
	 */
	public int getInDegree() {
		if(input==null)
			return 0;
		else
			return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutDegree()
	 */
	public int getOutDegree() {
		return 0;
	}

}
