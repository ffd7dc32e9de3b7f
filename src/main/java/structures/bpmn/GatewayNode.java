/*
 * Models an AND, OR or XOR gateway that keeps any number of predecessors and successors in two
 * lists and derives its role from how they fill. The first time a list passes one entry while the
 * role is undefined, the role becomes join (inputs) or split (outputs). A gateway with more than
 * one output refuses a second input, and one with more than one input refuses a second output.
 * Removing links never resets the role.
 */
package structures.bpmn;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidOutputNodeException;

import java.util.ArrayList;

public class GatewayNode extends Node {
	/**
	 * Type codes 0 to 2 and function codes 5 to 7 do not overlap, so a value of one kind cannot be
	 * taken for the other.
	 */
	public final static short TYPE_GATEWAY_AND = 0;
	public final static short TYPE_GATEWAY_OR = 1;
	public final static short TYPE_GATEWAY_XOR = 2;
	
	public final static short FUNCTION_SPLIT = 5;
	public final static short FUNCTION_JOIN = 6;
	public final static short FUNCTION_NOT_DEFINED = 7;
	
	//the gateway type (0 = AND, 1 = OR, 2 = XOR)
	private short type;
	//the gateway function (5 = Split, 6 = Join, 7 = not defined)
	private short function;
	
	private ArrayList<Node> inputs;
	private ArrayList<Node> outputs;
	
	/**
	 * The label passed up is always empty; getLabel ignores it and derives a symbol from the type.
	 * The role starts undefined.
	 */
	public GatewayNode(String id, short type) {
		super(id, "");
		this.type = type;
		this.function = FUNCTION_NOT_DEFINED;
		this.inputs = new ArrayList<Node>();
		this.outputs = new ArrayList<Node>();
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#addInput(structures.bpmn.Node)
	 */
	public void addInput(Node input) throws InvalidInputNodeException {
		// Null, the gateway itself, and a node already listed are ignored silently rather than
		// rejected. For example, with one input and outputs B and C, adding D throws, while with
		// no inputs yet the first input is accepted.
		if (input!=null && !input.equals(this) && !inputs.contains(input)){ 			
			if ((this.outputs.size()>1) && (this.inputs.size()>0))
				throw new InvalidInputNodeException("This gateway is already been used as a split gateway, so it can contain only one inpute node.");
			this.inputs.add(input);
			// For inputs A then B, the size reaches 2 and an undefined role becomes join; a role
			// already set is never overwritten.
			if ((this.function == FUNCTION_NOT_DEFINED) && (this.inputs.size()>1))
				this.function = FUNCTION_JOIN;	
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#addOutput(structures.bpmn.Node)
	 */
	public void addOutput(Node output) throws InvalidOutputNodeException {
		if (output!=null && !this.equals(output) && !outputs.contains(output)){
			
			if ((this.inputs.size()>1) && (this.outputs.size()>0))
				throw new InvalidOutputNodeException("This gateway is already been used as a join gateway, so it can contain only one output node.");
			this.outputs.add(output);
			if ((this.function == FUNCTION_NOT_DEFINED) && (this.outputs.size()>1))
				this.function = FUNCTION_SPLIT;				
		}

	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInputs()
	 */
	public ArrayList<Node> getInputs() {
		// Returns the live list, so edits made through it bypass the duplicate, shape and role
		// rules of addInput.
		return this.inputs;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getLabel()
	 */
	public String getLabel(){
		switch(this.type){
			case TYPE_GATEWAY_AND:
				return "+";
				
			case TYPE_GATEWAY_OR:
				return "o";
				
			case TYPE_GATEWAY_XOR:
				return "x";
				
			default:
				// Any type value outside the three constants, reachable through setType, yields a
				// null label.
				return null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutputs()
	 */
	public ArrayList<Node> getOutputs() {
		return this.outputs;
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#removeInput(structures.bpmn.Node)
	 */
	public void removeInput(Node input) throws InvalidInputNodeException {
		if (!this.inputs.remove(input)){
			throw new InvalidInputNodeException("The indicated node is not in the input list of the gateway.");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#removeOutput(structures.bpmn.Node)
	 */
	public void removeOutput(Node output) throws InvalidOutputNodeException {
		if (!this.outputs.remove(output)){
			throw new InvalidOutputNodeException("The indicated node is not in the output list of the gateway.");
		}
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type
	 */
	public short getType() {
		return this.type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type the type to set
	 */
	public void setType(short type) {
		this.type = type;
	}
	
	/**
	 * Gets the function.
	 * 
	 * @return the function
	 */
	public short getFunction() {
		return this.function;
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getInDegree()
	 */
	public int getInDegree(){
		if (inputs == null)
			return 0;
		else
			return inputs.size();
	}
	
	/*
	 * (non-Javadoc)
	 * @see structures.bpmn.Node#getOutDegree()
	 */
	public int getOutDegree(){
		if (outputs == null)
			return 0;
		else
			return outputs.size();
	}

}
