package structures.san.identifiers;

import structures.san.Automaton;
import structures.san.ResourceAutomaton;

/**
 * Function st.
 */
public class FunctionSt extends FunctionNode {
	
	private ResourceAutomaton resourceAutomaton;
	private Automaton automaton;
	private int automatonIndex; 
	
	/**
	 * Class constructor.
	 * @param automaton the automaton component.
	 * @param automatonIndex the index of the automaton component.
	 */
	public FunctionSt(Automaton automaton, int automatonIndex) {
		this.automaton = automaton;
		this.automatonIndex = automatonIndex;
		this.resourceAutomaton = null;
	}
	
	/**
	 * Class constructor.
	 * @param resourceAutomaton the resource automaton component.
	 */
	public FunctionSt(ResourceAutomaton resourceAutomaton) {
		this.resourceAutomaton = resourceAutomaton;
		// Leaves automatonIndex at 0, which is printed only in the indexed form.
		this.automaton = null;
	}
	
	/**
	 * Function st.
	 * @return the string of the function st.
	 */
	public String toString(){
		// A null resource automaton selects the indexed form, e.g. "st A[2]"; otherwise only the
		// resource automaton id is printed.
		if(this.resourceAutomaton == null){
			return "st " + this.automaton.getId() + "[" + this.automatonIndex + "]";
		}

		return "st " + this.resourceAutomaton.getId(); 
	}
}
