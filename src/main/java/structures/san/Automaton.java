/*
 * Models one automaton of a SAN as states joined by event-labelled transitions. Transitions are
 * indexed by origin and by destiny, so a state's outgoing and incoming edges are direct lookups.
 * Creating the automaton registers it in its SAN, and states and transitions join it through
 * addState and addTransition when they are built. Concatenation, merging, suppression and removal
 * rewire both indexes and the absorbing-state list. createClone rebuilds the graph in another SAN,
 * and renameStates renumbers states breadth-first.
 */
package structures.san;

import exceptions.InvalidAutomataConcatenation;
import exceptions.InvalidStateException;
import exceptions.InvalidStateMergingException;
import exceptions.InvalidStateSuppressionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import structures.bpmn.ActivityNode;

public class Automaton {

	// informação básica: identificador do autômato
	private String id;
	
	
	// informação básica: SAN do autômato
	private SAN san;

	/**
	 * Kept in insertion order; renameStates starts its walk from the first entry, so this order
	 * affects the numbering.
	 */
	private ArrayList<State> states;

	/**
	 * Incoming transitions keyed by destiny state; a state with no incoming edge may have no entry
	 * at all.
	 */
	private HashMap<State, ArrayList<Transition>> inputTransitions;

	private HashMap<State, ArrayList<Transition>> outputTransitions;
	
	// informação básica: lista de estados absorventes (destino após término do processo)
	private ArrayList<State> absorbingStates;
	
	/**
	 * Registers this automaton in the given SAN as a side effect, so constructing it is enough to
	 * add it there.
	 */
	public Automaton(String id, SAN san) {
		super();
		this.id = id;
		this.outputTransitions = new HashMap<State, ArrayList<Transition>>();
		this.inputTransitions = new HashMap<State, ArrayList<Transition>>();
		this.states = new ArrayList<State>();
		this.absorbingStates  = new ArrayList<State>();
		this.san = san;

		// adiciona o autômato na SAN
		san.addAutomaton(this);
			
	}
	
	public Automaton(String id, SAN san, int instances) {
		super();
		this.id = id;
		this.outputTransitions = new HashMap<State, ArrayList<Transition>>();
		this.inputTransitions = new HashMap<State, ArrayList<Transition>>();
		this.states = new ArrayList<State>();
		this.absorbingStates  = new ArrayList<State>();
		this.san = san;

		// adiciona o autômato na SAN, com o número de instâncias indicado
		san.addAutomaton(this, instances);
	}
	
	public void addAbsorbingState(State absorbingState) {
		if (!absorbingStates.contains(absorbingState)){
			absorbingStates.add(absorbingState);
		}
	}
	
	/**
	 * Ignores a state that is already listed; the State constructor and State.setAutomaton call
	 * this.
	 */
	protected void addState(State state) {
		if (!states.contains(state)){
			states.add(state);
		}
	}

	/**
	 * Both endpoints must already be listed here, or InvalidStateException is thrown. The
	 * transition is then added once to its origin's output list and once to its destiny's input
	 * list, and either list is created on first use.
	 */
	protected void addTransition(Transition transition)
			throws InvalidStateException {
		if (!states.contains(transition.getOrigin())) {
			throw new InvalidStateException();
		}
		if (!states.contains(transition.getDestiny())) {
			throw new InvalidStateException();
		}

		{
			ArrayList<Transition> transitions = this.outputTransitions
					.get(transition.getOrigin());
			if (transitions == null) {
				transitions = new ArrayList<Transition>();
				this.outputTransitions.put(transition.getOrigin(), transitions);
			}
			if (!transitions.contains(transition)){
				transitions.add(transition);
			}
		}

		{
			ArrayList<Transition> transitions = this.inputTransitions
					.get(transition.getDestiny());
			if (transitions == null) {
				transitions = new ArrayList<Transition>();
				this.inputTransitions.put(transition.getDestiny(), transitions);
			}
			if (!transitions.contains(transition)){
				transitions.add(transition);
			}

		}
	}

	/**
	 * Appends the automaton that owns indicatedInitialState after this one. The final state must
	 * have no outgoing edges and the initial state no incoming ones, or
	 * InvalidAutomataConcatenation is thrown. The initial state is dropped, and its exits are
	 * rebuilt to leave the final state. The final state stops being absorbing, and the other
	 * automaton's absorbing states are adopted.
	 */
	public void concatenateSANAutomata(State indicatedFinalState,
			State indicatedInitialState) throws InvalidAutomataConcatenation {
		if (this.getOutputTransitions(indicatedFinalState).size() > 0) {
			throw new InvalidAutomataConcatenation();
		}

		Automaton automaton1 = this;
		Automaton automaton2 = indicatedInitialState.getAutomaton();

		State initialState = indicatedInitialState;
		if (automaton2.getInputTransitions(initialState).size() > 0) {
			throw new InvalidAutomataConcatenation();
		}
		State finalState = indicatedFinalState;

		// The list is read before removeState deletes its map entry, so this loop still holds it
		// afterwards.
		ArrayList<Transition> transitionsFromInitialState = automaton2
				.getOutputTransitions(initialState);
		automaton2.removeState(initialState);

		// setAutomaton adds each state to this automaton's list, which addTransition checks when
		// the replacement edges are built below.
		for (State state : automaton2.getStates()) {
			state.setAutomaton(automaton1);
		}

		while (transitionsFromInitialState.size() > 0) {
			Transition transition = transitionsFromInitialState.remove(0);
			ArrayList<Transition> inputTransitions = automaton2
					.getInputTransitions(transition.getDestiny());
			inputTransitions.remove(transition);
			try {
				// The new Transition registers itself through the final state's automaton as well
				// as being added to this input list.
				inputTransitions.add(new Transition(finalState, transition
						.getDestiny(), transition.getEvents()));
			} catch (InvalidStateException e) {
				e.printStackTrace();
			}

		}

		// Merges the other automaton's per-state transition lists into this automaton's indexes.
		automaton1.inputTransitions.putAll(automaton2.inputTransitions);
		automaton1.outputTransitions.putAll(automaton2.outputTransitions);

		automaton1.removeAbsorbingState(indicatedFinalState);
		
		for(State absorbingState : automaton2.absorbingStates){
			automaton1.addAbsorbingState(absorbingState);
		}
	
	}

	/**
	 * Builds an automaton with the same id in the given SAN, with one state per state here under
	 * the same id and one transition per output transition, mapped through stateMap. Events are
	 * looked up by id in the target SAN, so that SAN must already hold events with matching ids.
	 */
	public Automaton createClone(SAN san) {
		Automaton clone = new Automaton(this.getId(), san);

		HashMap<State, State> stateMap = new HashMap<State, State>();
		// create all identical clony states
		for (State state : this.states) {
			State clonyState = new State(state.getId(), clone);
			stateMap.put(state, clonyState);
			
			ActivityNode activity = this.san.getActivity(state);
			
			if (activity != null){
				// The state's position among the activity's states selects its event, because the
				// two per-activity lists are read as parallel lists.
				int posStateInActivity = this.san.getStateByActivity(activity).indexOf(state);
				
				Event activityEvent = this.san.getEventByActivity(activity).get(posStateInActivity);
				san.addPairStateEvent(activity, clonyState, san.getEvent(activityEvent.getId()));
			}
			
		}

		// One list is cleared and refilled for each transition; the Transition constructor copies
		// it, so later clears leave earlier transitions unchanged.
		ArrayList<Event> eventList = new ArrayList<Event>();	
		
		// create all identical clone transitions
		for (State state : this.states) {
			for (Transition transition : this.getOutputTransitions(state)) {
				eventList.clear();
				for (Event event : transition.getEvents()){
					eventList.add(san.getEvent(event.getId()));
				}

				try {
					// The transition registers itself with the cloned origin's automaton, so the
					// new object need not be kept.
					new Transition(stateMap
							.get(transition.getOrigin()), stateMap
							.get(transition.getDestiny()),eventList);
				} catch (InvalidStateException e) {
					e.printStackTrace();
				}
			}
		}


		for(State state : absorbingStates){
			clone.addAbsorbingState(stateMap.get(state));
		}
		
		return clone;
	}

	public ArrayList<State> getAbsorbingStates() {
		return absorbingStates;
	}

	public String getId() {
		return id;
	}

	/**
	 * With no entry, this returns a fresh empty list, and adding to it does not reach the index.
	 * Otherwise it returns the live list, so changes to it change the automaton.
	 */
	public ArrayList<Transition> getInputTransitions(State state) {
		if (this.inputTransitions.get(state) == null) {
			return new ArrayList<Transition>();

		}
		return this.inputTransitions.get(state);
	}

	public ArrayList<Transition> getOutputTransitions(State state) {
		if (this.outputTransitions.get(state) == null) {
			return new ArrayList<Transition>();
		} else {
			return this.outputTransitions.get(state);
		}
	}

	public SAN getSAN() {
		return san;
	}

	public ArrayList<State> getStates() {
		return states;
	}

	public boolean removeAbsorbingState(State absorbingState) {
		
		return absorbingStates.remove(absorbingState);
	}

	// TODO fazer esta função chamar removeTransition para cada transição de
	// e para o estado
	public boolean removeState(State state) {
		// Drops only this state's own index entries; edges listed under other states that point to
		// or from it remain in those lists.
		inputTransitions.remove(state);
		outputTransitions.remove(state);
		removeAbsorbingState(state);
		
		return this.states.remove(state);

	}

	public void removeTransition(Transition transition) {
		if (this.inputTransitions.containsKey(transition.getDestiny())) {
			this.inputTransitions.get(transition.getDestiny()).remove(
					transition);
		}
		if (this.outputTransitions.containsKey(transition.getOrigin())) {
			this.outputTransitions.get(transition.getOrigin())
					.remove(transition);
		}

	}

	public void setId(String id) {
		
		this.id = id;
	}

	public void setSAN(SAN san) {
		this.san = san;

	}

	/**
	 * Redirects every edge into and out of stateToBeMerged onto stateToBeKept, then removes
	 * stateToBeMerged; both states must belong to this automaton. Each old edge is unlinked from
	 * its other endpoint, and a new edge with the same events is built, which registers itself.
	 */
	public void stateMerging(State stateToBeKept, State stateToBeMerged)
			throws InvalidStateMergingException {
		if (stateToBeKept.getAutomaton() != stateToBeMerged.getAutomaton()
				|| stateToBeKept.getAutomaton() != this) {
			throw new InvalidStateMergingException();
		}

		for (Transition transition : this.getInputTransitions(stateToBeMerged)) {
			this.getOutputTransitions(transition.getOrigin()).remove(
					transition);
			try {
				new Transition(transition.getOrigin(), stateToBeKept,
						transition.getEvents());
			} catch (InvalidStateException e) {
				e.printStackTrace();
			}
		}
		for (Transition transition : this
				.getOutputTransitions(stateToBeMerged)) {
			this.getInputTransitions(transition.getDestiny())
					.remove(transition);
			try {
				new Transition(stateToBeKept, transition.getDestiny(),
						transition.getEvents());
			} catch (InvalidStateException e) {
				e.printStackTrace();
			}
		}
		this.removeState(stateToBeMerged);

	}

	/**
	 * Removes a state that has exactly one exit by routing its incoming edges straight to that
	 * exit's destiny with their own events. For example, A -e-> S -f-> B becomes A -e-> B, and
	 * event f is dropped.
	 */
	public void stateSuppression(State stateToBeSuppressed)
			throws InvalidStateSuppressionException {
		if (stateToBeSuppressed.getAutomaton() != this
				|| !this.states.contains(stateToBeSuppressed)
				|| this.getOutputTransitions(stateToBeSuppressed).size() != 1) {
			throw new InvalidStateSuppressionException();
		}

		Transition singleOutputTransition = this.getOutputTransitions(
				stateToBeSuppressed).get(0);
		State mergingState = singleOutputTransition.getDestiny();
		this.getInputTransitions(mergingState).remove(singleOutputTransition);
		for (Transition transition : this
				.getInputTransitions(stateToBeSuppressed)) {
			State origin = transition.getOrigin();
			this.getOutputTransitions(origin).remove(transition);
			try {
				new Transition(origin,mergingState,transition.getEvents());
			} catch (InvalidStateException e) {
				e.printStackTrace();
			}

		}
		this.removeState(stateToBeSuppressed);

	}

	/**
	 * Numbers states 0, 1, 2 and so on, breadth-first from the first listed state along output
	 * edges, with names built by SAN.getStateName. Unreached states are numbered afterwards in
	 * list order: with states [s0,x,y] and only s0->y, s0 gets 0, y 1 and x 2.
	 */
	public void renameStates() {
		if (states.size() == 0) {
			return;
		}

		ArrayList<State> lineUpStates = new ArrayList<State>();
		ArrayList<State> renamedStates = new ArrayList<State>();
		int renamedStateCount = 0;

		lineUpStates.add(states.get(0));
		State state;

		while (lineUpStates.size() > 0) {
			state = lineUpStates.remove(0);
			state.setId(SAN.getStateName(this, String.valueOf(renamedStateCount++)));
			renamedStates.add(state);

			for (Transition transition : this.getOutputTransitions(state)) {
				// Checking both lists keeps each state from being queued twice, so cycles do not
				// loop forever.
				if (!renamedStates.contains(transition.getDestiny())
						&& !lineUpStates.contains(transition.getDestiny())) {
					lineUpStates.add(transition.getDestiny());
				}
			}
		}
		for (State state2 : states) {
			if (!renamedStates.contains(state2)){
				state2.setId(SAN.getStateName(this, String.valueOf(renamedStateCount++)));
			}
		}
	}

	/**
	 * Linear search for the first state with an equal id, or null when none matches.
	 */
	public State getStateById(String targetStateName) {
		for(State state : states){
			if (Objects.equals(state.getId(), targetStateName)){
				return state;
			}
		}
		return null;
	}
}
