package structures.san;

import exceptions.InvalidStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import structures.san.identifiers.ConstValueVariable;

public class Transition {

	// informação básica: estado de origem da transição
	private State origin;
	
	// informação básica: estado de destino da transição
	private State destiny;

	// informação de utilização: eventos que disparam a transição
	private ArrayList<Event> events;

	// informação de utilização: valor da probabilidade de disparar a transição por um dado evento
	private HashMap<Event, ConstValueVariable<Double>> probabitlityByEvent;

	/**
	 * Registers itself in the origin's automaton, which throws InvalidStateException unless both
	 * endpoints are its states. Only the first event is registered with the SAN. The events are
	 * copied, so the caller may reuse its collection.
	 */
	public Transition(State origin, State destiny,
			Collection<Event> events) throws InvalidStateException {
		super();
		this.origin = origin;
		this.destiny = destiny;
		this.events = new ArrayList<Event>();
		this.events.addAll(events);
		Automaton automaton = this.origin.getAutomaton();
		automaton.addTransition(this);
		// An empty collection skips registration with the SAN.
		if (this.events.size() > 0) {
			//TODO adicionar todos os eventos do array?
			automaton.getSAN().addTransitionForEvent(this.events.get(0),this);
		}
		// No probabilities are set, so getProbability returns null for every event.
		this.probabitlityByEvent = new HashMap<Event, ConstValueVariable<Double>>();

	}
	
	public Transition(State origin, State destiny,
			Event event) throws InvalidStateException {
		super();
		this.origin = origin;
		this.destiny = destiny;
		this.events = new ArrayList<Event>();
		this.events.add(event);
		Automaton automaton = this.origin.getAutomaton();
		automaton.addTransition(this);
		if (this.events.size() > 0) {
			//TODO adicionar todos os eventos do array?
			automaton.getSAN().addTransitionForEvent(this.events.get(0),this);
		}
		this.probabitlityByEvent = new HashMap<Event, ConstValueVariable<Double>>();

	}
	
	// chama similar a função acima, mas indicando valor da probabilidade
	public Transition(State origin, State destiny,
			Event event, ConstValueVariable<Double> probability) throws InvalidStateException {
		super();
		this.origin = origin;
		this.destiny = destiny;
		this.events = new ArrayList<Event>();
		this.events.add(event);
		Automaton automaton = this.origin.getAutomaton();
		automaton.addTransition(this);
		if (this.events.size() > 0) {
			//TODO adicionar todos os eventos do array?
			automaton.getSAN().addTransitionForEvent(this.events.get(0),this);
		}
		this.probabitlityByEvent = new HashMap<Event, ConstValueVariable<Double>>();
		// Only this one event gets a probability.
		this.probabitlityByEvent.put(event, probability);

	}

	/**
	 * The added event is registered with neither the SAN nor the automaton.
	 */
	public void addEvent(Event event) {
		this.events.add(event);
	}

	public State getDestiny() {
		return destiny;
	}

	public ArrayList<Event> getEvents() {
		return this.events;
	}

	public State getOrigin() {
		return origin;
	}

	public void setDestiny(State destiny) {
		this.destiny = destiny;
	}

	public void setOrigin(State origin) {
		this.origin = origin;
	}
	
	public ConstValueVariable<Double> getProbability(Event event){
		return this.probabitlityByEvent.get(event);
	}

}
