package structures.san.identifiers;

import structures.san.State;

/**
 * Function nb for the number of instances.
 */
public class FunctionNb extends FunctionNode {
	
	private State state;
	
	/**
	 * Class constructor.
	 * @param state the state.
	 */
	public FunctionNb(State state) {
		this.state = state;
	}
	
	/**
	 * Function nb.
	 * @return the string with the function nb.
	 */
	public String toString(){
		// With fewer than two instances the range is one automaton id, e.g. "nb [A..A] s";
		// otherwise it runs from index 0 to the instance-count variable.
		if(this.state.getAutomaton().getSAN().getNumberOfInstances() < 2){
			return "nb [" + this.state.getAutomaton().getId() + ".." + this.state.getAutomaton().getId() + "] " + this.state.getId();
		}

		return "nb [" + this.state.getAutomaton().getId() + "[0].." + this.state.getAutomaton().getId() + "[" + this.state.getAutomaton().getSAN().getVarNumberOfInstances().getName() + "]] " + this.state.getId();
	}
}
