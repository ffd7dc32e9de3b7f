/*
 * Models a start event, the mirror of an end event, with no predecessors and one optional
 * successor. addOutput fills the single slot and rejects a second link or a self link, and
 * removeOutput clears it only for the same object reference. Every input operation throws or
 * reports nothing.
 */
package structures.bpmn;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidOutputNodeException;

import java.util.ArrayList;

public class StartEventNode extends Node{

private Node output;
	
	public StartEventNode(String id, String label){
		super(id, label);
		this.output = null;
	}
	
	/**
	 * Stores the successor directly, without addOutput's checks.
	 */
	public StartEventNode(String id, String label, Node output){
		super(id, label);
		this.output = output;
	}

	/* @see structures.bpmn.Node#addInput(structures.bpmn.Node) */
	public void addInput(Node input) throws InvalidInputNodeException {
		// Throws for any argument, null included, so a start event never gains an input through
		// this class.
		throw new InvalidInputNodeException("A start event has not input nodes.");
		
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#addOutput(structures.bpmn.Node)
	 */
	public void addOutput(Node output) throws InvalidOutputNodeException {
		if (this.output!=null)
			throw new InvalidOutputNodeException("The start event already contains an output node.");
		else if (this.equals(output))
			throw new InvalidOutputNodeException("A start event can not be connected to itself.");
		else
			this.output = output;		
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInputs()
	 */
	public ArrayList<Node> getInputs(){
		return new ArrayList<Node>(0);		
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutputs()
	 */
	public ArrayList<Node> getOutputs(){
		// Builds a new one-element or empty list on each call; the field itself is never exposed.
		ArrayList<Node> outputs = new ArrayList<Node>(1);
		if(this.output!=null)
			outputs.add(this.output);
		return outputs;
	}

	/*  @see structures.bpmn.Node#removeInput(structures.bpmn.Node) */
	public void removeInput(Node input) throws InvalidInputNodeException {
		throw new InvalidInputNodeException("An start event has not input nodes.");		
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#removeOutput(structures.bpmn.Node)
	 */
	public void removeOutput(Node output) throws InvalidOutputNodeException {
		// Reference test: with no successor set, removing null succeeds and leaves the slot empty.
		if (this.output!=output) {
			throw new InvalidOutputNodeException("The indicated node is not an output node of the start event.");
		} else {
			this.output = null;
		}			
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInDegree()
	 */
	public int getInDegree(){
		return 0;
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
