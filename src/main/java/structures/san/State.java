/*
 * A named state that belongs to one automaton and adds itself to that automaton's state list when
 * it is created or reassigned. getTransitionTo finds its outgoing edge to a given state.
 */
package structures.san;

import java.util.ArrayList;

import structures.san.identifiers.FunctionNode;

public class State extends FunctionNode{

	private String id;
	private Automaton automaton;
		
	public State(String name, Automaton automaton) {
		this.id = name;
		this.automaton = automaton;
		this.automaton.addState(this);
	}

	public Automaton getAutomaton() {
		return this.automaton;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the first output transition whose destiny is the same object as destinyState, or
	 * null if there is none.
	 */
	public Transition getTransitionTo(State destinyState) {
		
		ArrayList<Transition> outputTransitions = this.automaton.getOutputTransitions(this);
		
		boolean found = false;
		int i = 0;
		while (!found && i < outputTransitions.size()){
			if (outputTransitions.get(i).getDestiny() == destinyState){
				found = true;
			}
			else{
				i++;
			}
		}
		if (found){
			return outputTransitions.get(i);
		}
		
		
		return null;
	}

	/**
	 * Adds the state to the new automaton's list but does not remove it from its previous
	 * automaton.
	 */
	public void setAutomaton(Automaton automaton) {
		this.automaton = automaton;
		automaton.addState(this);
		
	}

	public void setId(String id) {
		
		this.id = id;
	}
	 @Override
	 public String toString(){
		 return this.id; 
	 }

}
