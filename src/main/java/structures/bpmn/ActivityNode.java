/*
 * Models an activity node that holds at most one predecessor and one successor, each in a nullable
 * field. addInput and addOutput fill an empty slot and refuse a second link or a link to itself.
 * removeInput and removeOutput clear a slot only when passed that same object. The getters report
 * each slot as a list of zero or one element and as a degree of 0 or 1.
 */
package structures.bpmn;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidOutputNodeException;

import java.util.ArrayList;

public class ActivityNode extends Node {
	
	private Node input;
	private Node output;

	public ActivityNode(String id, String label){
		super(id, label);
		this.input = null;
		this.output = null;
	}
	
	/**
	 * Stores both neighbours directly, without the occupied-slot and self-link checks that
	 * addInput and addOutput apply; either may be null.
	 */
	public ActivityNode(String id, String label, Node input, Node output){
		super(id, label);
		this.input = input;
		this.output = output;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#addInput(structures.bpmn.Node)
	 */
	public void addInput(Node input) throws InvalidInputNodeException{
		// A filled slot is rejected before the self test is made. Node does not override equals,
		// so the self test is identity. Passing null into an empty slot stores null and leaves the
		// node unlinked.
		if (this.input!=null)
			throw new InvalidInputNodeException("The activity node already contains an input node.");
		else if (this.equals(input))
			throw new InvalidInputNodeException("An activity node can not be connected to itself.");
		else
			this.input = input;
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#addOutput(structures.bpmn.Node)
	 */
	public void addOutput(Node output) throws InvalidOutputNodeException{
		if (this.output!=null)
			throw new InvalidOutputNodeException("The activity node already contains an output node.");
		else if (this.equals(output))
			throw new InvalidOutputNodeException("An activity node can not be connected to itself.");
		else
			this.output = output;		
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInputs()
	 */
	public ArrayList<Node> getInputs(){
		// A new list is built on each call, so changing it does not change the node.
		ArrayList<Node> inputs = new ArrayList<Node>(1);
		if(this.input!=null)
			inputs.add(this.input);
		return inputs;
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutputs()
	 */
	public ArrayList<Node> getOutputs(){
		ArrayList<Node> outputs = new ArrayList<Node>(1);
		if(this.output!=null)
			outputs.add(this.output);
		return outputs;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#removeInput(structures.bpmn.Node)
	 */
	public void removeInput(Node input) throws InvalidInputNodeException {
		// Compares by reference, so only the exact stored object clears the slot; with an empty
		// slot, null is accepted and nothing changes.
		if (this.input!=input) {
			throw new InvalidInputNodeException("The indicated node is not an input node of the acitivity.");
		} else {
			this.input = null;
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#removeOutput(structures.bpmn.Node)
	 */
	public void removeOutput(Node output) throws InvalidOutputNodeException {
		if (this.output!=output) {
			throw new InvalidOutputNodeException("The indicated node is not an output node of the acitivity.");
		} else {
			this.output = null;
		}			
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInDegree()
	 */
	public int getInDegree(){
		if(input==null)
			return 0;
		else
			return 1;
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutDegree()
	 */
	public int getOutDegree(){
		if(output==null)
			return 0;
		else
			return 1;
	}

}
