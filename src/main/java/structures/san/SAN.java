/*
 * Collects a network of automata together with its events, named variables, results and resource
 * automata, plus lookup maps that tie states and events back to the activity nodes they model.
 * Builders register each piece through the add methods. saveAs then writes the whole network as a
 * text model: identifiers grouped by name prefix, sorted events, the reachability expression,
 * every automaton's states and transitions, resource automaton declarations and results.
 * saveAsDOTFile draws the same automata as a DOT graph. verifyStructuralEquivalence compares two
 * networks by grouping automata by state count and walking each pair through
 * compareAutomataStructure, compareStates and compareEvents.
 */
package structures.san;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import structures.bpmn.ActivityNode;
import structures.resources.Resource;
import structures.san.identifiers.ConstValue;
import structures.san.identifiers.ConstValueVariable;
import structures.san.identifiers.FunctionNode;
import structures.san.identifiers.FunctionVariable;
import structures.san.identifiers.Operator;
import structures.san.identifiers.RangeVariable;
import structures.san.identifiers.Result;
import structures.san.identifiers.Variable;

public class SAN {

    /**
     * Automata in insertion order; renameObjects numbers them and both writers output them in this
     * order.
     */
    private ArrayList<Automaton> automata;
    /**
     * Replica count per automaton, set when it is added; isReplicated and removeReplica read and
     * update it.
     */
    private HashMap<Automaton, Integer> automataCount;
    /**
     * Kept index-aligned with statesByActivity: the i-th event for an activity belongs with the
     * i-th state, and removeState depends on that.
     */
    private HashMap<ActivityNode, ArrayList<Event>> eventsByActivity;
    private HashMap<Event, Transition> transitionByEvent;
    /**
     * Events keyed by id; addEvent keeps the first event registered under an id.
     */
    private HashMap<String, Event> events;
    private HashMap<ActivityNode, ArrayList<State>> statesByActivity;
    private HashMap<State, ActivityNode> activityByState;
    /**
     * Written as the partial reachability expression; while null, saveAs writes 1 instead.
     */
    private FunctionNode reachabilityFunction;
    private ArrayList<Result> results;
    private String name;
    /**
     * Variables keyed by name, so adding a second variable with the same name replaces the first.
     */
    private HashMap<String, Variable> variables;
    /**
     * For each resource, the amount it holds in each state; one entry per state, the latest amount
     * wins.
     */
    private HashMap<Resource, HashMap<State, Integer>> occupiedStatesByResource;
    private int numberOfInstances;
    /**
     * Range 0..n, used as the index suffix on events and automata; stays null when there is one
     * instance or fewer.
     */
    private RangeVariable rangeOfInstances;
    /**
     * Function variable n equal to number_of_instances minus one; null unless numberOfInstances is
     * above 1.
     */
    private Variable varNumOfInstances;
    private ArrayList<ResourceAutomaton> resourceAutomata;

    public static String getActivityEventName(String activityId) {
        return activityId;
    }

    /**
     * Builds the automaton id written to the model, e.g. id 3 gives "A3".
     */
    public static String getAutomatonName(int id) {
        return "A" + id;
    }

    /**
     * Prefixes the activity id, e.g. "act" gives "r__act".
     */
    public static String getRequestActivityEventName(String activityId) {
        return "r__" + activityId + "";
    }

    /**
     * Joins the automaton id and the state id, e.g. automaton "A2" and state "s1" give
     * "stt_A2_s1".
     */
    public static String getStateName(Automaton aut, String stateId) {
        return "stt_" + aut.getId() + "_" + stateId;
    }

    /**
     * With numberOfInstances above 1, registers number_of_instances, n = number_of_instances - 1
     * and the range N = 0..n; for 4 instances n is 3 and N spans 0 to 3. Otherwise the instance
     * fields stay null and no instance variables exist.
     */
    public SAN(String name, int numberOfInstances) {
        this.name = name;
        this.events = new HashMap<String, Event>();
        this.variables = new HashMap<String, Variable>();
        this.automata = new ArrayList<Automaton>();
        this.resourceAutomata = new ArrayList<ResourceAutomaton>();
        this.results = new ArrayList<Result>();
        this.automataCount = new HashMap<Automaton, Integer>();
        this.transitionByEvent = new HashMap<Event, Transition>();
        this.occupiedStatesByResource = new HashMap<Resource, HashMap<State, Integer>>();
        this.statesByActivity = new HashMap<ActivityNode, ArrayList<State>>();
        this.eventsByActivity = new HashMap<ActivityNode, ArrayList<Event>>();
        this.activityByState = new HashMap<State, ActivityNode>();
        this.reachabilityFunction = null;
        this.numberOfInstances = numberOfInstances;
        // Every later use of rangeOfInstances sits behind this same > 1 test, so it is not read
        // while null.
        if (this.numberOfInstances > 1) {
            ConstValueVariable<Integer> instancesVariable = new ConstValueVariable<Integer>("number_of_instances", numberOfInstances);
            addVariable(instancesVariable);
            Operator operator = new Operator(Operator.OPERATOR_SUB);
            operator.setOperand1(instancesVariable);
            operator.setOperand2(new ConstValue<Integer>(1));
            this.varNumOfInstances = new FunctionVariable("n", operator);
            this.rangeOfInstances = new RangeVariable("N", new ConstValue<Integer>(0),this.varNumOfInstances);
            addVariable(this.varNumOfInstances);
            addVariable(this.rangeOfInstances);
        }
    }

    /**
     * Registers the automaton once, as a single copy; an automaton already in the list, by equals,
     * is skipped and its count is left as it was. setSAN links it back to this network.
     */
    public void addAutomaton(Automaton aut) {
        if (!this.automata.contains(aut)) {
            this.automata.add(aut);
            this.automataCount.put(aut, 1);
            aut.setSAN(this);
        }
    }

    /**
     * Same as the single-copy version but records amount as the replica count, so isReplicated is
     * true when amount is above 1.
     */
    public void addAutomaton(Automaton aut, int amount) {
        if (!this.automata.contains(aut)) {
            this.automata.add(aut);
            this.automataCount.put(aut, amount);
            aut.setSAN(this);
        }
    }

    public void addEvent(Event event) {
        // Only the first event seen for an id is stored; later events with the same id are
        // ignored.
        if (this.events.get(event.getId()) == null) {
            this.events.put(event.getId(), event);
        }
    }

    public void addOccupiedStatesByResource(Resource res, Integer amount, State state) {
        // Creates the per-resource map on first use; a second call for the same resource and state
        // overwrites the earlier amount.
        HashMap<State, Integer> aux = this.occupiedStatesByResource.get(res);
        if (aux == null) {
            aux = new HashMap<State, Integer>();
            this.occupiedStatesByResource.put(res, aux);
        }
        aux.put(state, amount);
    }

    public void addResult(Result res) {
        // Ignores a result already present, judged by equals.
        if (!this.results.contains(res)) {
            this.results.add(res);
        }
    }

    public void addTransitionForEvent(Event event, Transition transition) {
        this.transitionByEvent.put(event, transition);
    }

    public void addVariable(Variable var) {
        this.variables.put(var.getName(), var);
    }

    /**
     * Appends state and event at the same index of the activity's two lists, so the pair can be
     * found and removed together. The state's activity mapping is replaced if the state was
     * registered before.
     */
    public void addPairStateEvent(ActivityNode act, State state, Event e) {
        ArrayList<State> statesAux = this.statesByActivity.get(act);
        ArrayList<Event> eventsAux = this.eventsByActivity.get(act);
        this.activityByState.put(state, act);
        // Both lists are created together, so when the states list exists the events list exists
        // too.
        if (statesAux == null) {
            statesAux = new ArrayList<State>();
            eventsAux = new ArrayList<Event>();
            this.statesByActivity.put(act, statesAux);
            this.eventsByActivity.put(act, eventsAux);
        }
        statesAux.add(state);
        eventsAux.add(e);
    }

    /**
     * The state must have been registered for act through addPairStateEvent; its index in the
     * states list is used to remove the matching event, keeping the two lists aligned.
     */
    public void removeState(ActivityNode act, State state) {
        activityByState.remove(state);
        ArrayList<State> statesAux = this.statesByActivity.get(act);
        if (statesAux != null) {
            int index = statesAux.indexOf(state);
            statesAux.remove(index);
            this.eventsByActivity.get(act).remove(index);
        }
    }

    /**
     * Builds a new network with the same name and instance count, so its constructor recreates the
     * instance variables, then adds the two given double constants. Each event is rebuilt from its
     * id and type with null as its third argument, and each automaton's createClone result gets
     * the original's replica count. Other variables, results, resource automata and activity maps
     * are not carried over.
     */
    public Object clone(String name1, double value1, String name2, double value2) {
        SAN saux = new SAN(this.getName(), this.numberOfInstances);
        saux.addVariable(new ConstValueVariable<Double>(name1, value1));
        saux.addVariable(new ConstValueVariable<Double>(name2, value2));
        for (Event event : this.events.values()) {
            saux.addEvent(new Event(event.getId(), event.getType(), null));
        }
        for (Automaton aut : this.automata) {
            Automaton ret = aut.createClone(saux);
            saux.automataCount.put(ret, this.automataCount.get(aut));
        }
        return saux;
    }

    /**
     * Starts the walk from index 0 of each automaton's state list, the state that getSourcesById
     * also treats as the source; both automata must have at least one state.
     */
    private boolean compareAutomataStructure(Automaton aut1, Automaton aut2) {
        ArrayList<State> states1 = aut1.getStates();
        ArrayList<State> states2 = aut2.getStates();
        ArrayList<State> visited = new ArrayList<State>();
        HashMap<State, State> statesMap = new HashMap<State, State>();
        return this.compareStates(states1.get(0), states2.get(0), visited, statesMap);
    }

    /**
     * True when both lists have the same size and every id in events1 also occurs in events2; ids
     * are compared with equals, so ["a","b"] matches ["b","a"].
     */
    private boolean compareEvents(ArrayList<Event> events1, ArrayList<Event> events2) {
        boolean eventFound = true;
        int i;

        if (events1.size() != events2.size()) {
            return false;
        }
        for (Event e1 : events1) {
            i = 0;
            eventFound = false;
            // Linear search; i stops on the matching position, though only the found flag is used
            // afterwards.
            while (eventFound == false && i < events2.size()) {
                if (e1.getId().equals(events2.get(i).getId())) {
                    eventFound = true;
                } else {
                    i++;
                }
            }
            if (eventFound == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth-first walk over both automata at once. Each outgoing transition of s1 is paired with
     * the first outgoing transition of s2 whose event ids match, the two destinations are recorded
     * side by side, and the pairs are compared recursively. statesMap records which s1 each s2 was
     * matched with, so when a state is reached again the walk only checks that the same pairing
     * holds.
     */
    private boolean compareStates(State s1, State s2, ArrayList<State> visited, HashMap<State, State> statesMap) {
        boolean eventsEquivalent;
        ArrayList<Transition> transitions1 = s1.getAutomaton().getOutputTransitions(s1);
        ArrayList<Transition> transitions2 = s2.getAutomaton().getOutputTransitions(s2);
        int jAux;

        // A revisit closes a cycle; it is consistent only if s2 was earlier paired with this same
        // s1.
        if (visited.contains(s1)) {
            return statesMap.get(s2) == s1;
        } else {
            visited.add(s1);
        }

        ArrayList<State> destinies1 = new ArrayList<State>();
        ArrayList<State> destinies2 = new ArrayList<State>();

        for (Transition t1 : transitions1) {
            eventsEquivalent = false;
            jAux = 0;
            // The loop increments jAux after the test, so a match at index k leaves jAux at k + 1.
            while (eventsEquivalent == false && jAux < transitions2.size()) {
                eventsEquivalent |= this.compareEvents(t1.getEvents(), transitions2.get(jAux).getEvents());
                jAux++;
            }

            if (eventsEquivalent == false) {
                return false;
            }

            // jAux - 1 is the matched transition in s2, so destinies1 and destinies2 stay
            // index-aligned.
            destinies1.add(t1.getDestiny());
            destinies2.add(transitions2.get(jAux - 1).getDestiny());
        }

        visited.add(s1);
        // Records the pairing before recursing, so cycles back to s1 can be checked against it.
        statesMap.put(s2, s1);
        jAux = 0;

        for (State destiny1 : destinies1) {
            if (this.compareStates(destiny1, destinies2.get(jAux), visited, statesMap)) {
                jAux++;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects, across all automata, the states with this id that have no outgoing transitions.
     */
    public ArrayList<State> getAbsorbingStatesById(String id) {
        ArrayList<State> aux = new ArrayList<State>();
        for (Automaton aut : this.automata) {
            for (State state : aut.getStates()) {
                if (state.getId().equals(id) && aut.getOutputTransitions(state).size() == 0) {
                    aux.add(state);
                }
            }
        }
        return aux;
    }

    public ArrayList<Automaton> getAutomata() {
        return automata;
    }

    public Event getEvent(String evtLabel) {
        return this.events.get(evtLabel);
    }

    public Collection<Event> getEvents() {
        return this.events.values();
    }

    public String getName() {
        return name;
    }

    public HashMap<State, Integer> getOccupiedStatesByResource(Resource res) {
        return occupiedStatesByResource.get(res);
    }

    /**
     * Product of each automaton's state count, e.g. automata with 3, 4 and 2 states give 24; with
     * no automata the result is 1. Unreachable combinations are included.
     */
    public long getProductStateSpaceSize() {
        long productStateSize = 1;
        for (Automaton a : this.automata) {
            productStateSize *= a.getStates().size();
        }
        return productStateSize;
    }

    /**
     * Checks only index 0 of each automaton's state list, the state treated as the source; every
     * automaton must have at least one state.
     */
    public ArrayList<State> getSourcesById(String id) {
        ArrayList<State> aux = new ArrayList<State>();
        for (Automaton aut : this.automata) {
            State s = aut.getStates().get(0);
            if (s.getId().equals(id)) {
                aux.add(s);
            }
        }
        return aux;
    }

    public Transition getTransitionByEvent(Event event) {
        return this.transitionByEvent.get(event);
    }

    public Variable getVariable(String varName) {
        return this.variables.get(varName);
    }

    public ArrayList<State> getStateByActivity(ActivityNode act) {
        return statesByActivity.get(act);
    }

    public ArrayList<Event> getEventByActivity(ActivityNode act) {
        return eventsByActivity.get(act);
    }

    public ActivityNode getActivity(State state) {
        return this.activityByState.get(state);
    }

    /**
     * The automaton must have been added, since its count is unboxed here; true once it has more
     * than one replica.
     */
    public boolean isReplicated(Automaton automaton) {
        return (this.automataCount.get(automaton) > 1);
    }

    /**
     * Prints each automaton's state count and their product, counting automata from 1.
     */
    public void printInfo() {
        int count = 1;
        int productStateSize = 1;
        System.out.println("Number of automata: " + this.automata.size());
        for (Automaton aut : this.automata) {
            int numberOfStates = aut.getStates().size();
            System.out.println("\tAutomaton " + count++ + " >> number of states: " + numberOfStates);
            productStateSize = productStateSize * numberOfStates;
        }
        System.out.println("State space size (uncluding unreachable states): " + productStateSize);
    }

    /**
     * Drops the automaton from the list only; its replica count entry stays in automataCount.
     */
    public void removeAutomaton(Automaton aut) {
        this.automata.remove(aut);
    }

    /**
     * Removes the event from both the transition map and the id map; automata that still refer to
     * it are not changed here.
     */
    public void removeEvent(Event event) {
        this.transitionByEvent.remove(event);
        this.events.remove(event.getId());
    }

    /**
     * Decrements the replica count by one; the automaton must already have a count.
     */
    public void removeReplica(Automaton automaton) {
        this.automataCount.put(automaton, this.automataCount.get(automaton) - 1);
    }

    public void removeVariable(String id) {
        this.variables.remove(id);
    }

    /**
     * Gives automata the ids A0, A1, ... in list order, then lets each rename its own states.
     */
    public void renameObjects() {
        int i = 0;
        for (Automaton aut : this.automata) {
            aut.setId(SAN.getAutomatonName(i));
            aut.renameStates();
            i++;
        }
    }

    /**
     * Writes the text model in a fixed order: identifiers, events, partial reachability, the
     * network with every automaton, resource automaton declarations, then results. The writer is
     * closed by try-with-resources even if a write fails.
     */
    public void saveAs(String filepath) throws IOException {
        try (FileWriter fileOut = new FileWriter(filepath)) {
            String evtRate;

            this.organizeAndPrintVariables(fileOut);

            fileOut.write("\n\nevents ");
            // Events are sorted by their natural ordering so the output order does not depend on
            // the hash map.
            Event[] aux = this.events.values().toArray(new Event[0]);
            Arrays.sort(aux);
            for (Event event : aux) {
                // An event without a rate variable is written with rate 0.
                evtRate = "0";
                if (event.getRate() != null) {
                    evtRate = event.getRate().getName();
                }
                // With more than one instance each event gets the range suffix; e.g. id "a" with
                // rate variable "rate_a" is written as a[N] followed by (rate_a).
                fileOut.write("\n\t" + event.getTypeName() + "\t "
                        + event.getId() + ((this.numberOfInstances > 1) ? "[" + this.rangeOfInstances.getName() + "]" : "") + "\t"
                        + " (" + evtRate + ")");
            }
            fileOut.write("\n\npartial reachability = " + ((this.reachabilityFunction != null) ? this.reachabilityFunction.toString() : "1") + ";");
            // A null or blank name falls back to "san_model".
            String netName = "san_model";
            if (this.name != null && !this.name.trim().isEmpty()) {
                netName = this.name;
            }
            fileOut.write("\n\nnetwork " + netName + "(continuous)");
            for (Automaton aut : this.automata) {
                fileOut.write("\n\taut " + aut.getId() + ((this.numberOfInstances > 1) ? "[" + this.rangeOfInstances.getName() + "] " : ""));
                for (State state : aut.getStates()) {
                    fileOut.write("\n\t\tstt " + state.getId());
                    for (Transition trans : aut.getOutputTransitions(state)) {
                        fileOut.write("\n\t\t\t to " + trans.getDestiny().getId());
                        for (Event evt : trans.getEvents()) {
                            // Inside transitions events take the [i] index when there are several
                            // instances, and an event with a probability variable is followed by
                            // that variable's name in parentheses.
                            fileOut.write(" " + evt.getId() + ((this.numberOfInstances > 1) ? "[i]" : "") + ((trans.getProbability(evt) != null) ? "(" + trans.getProbability(evt).getName() + ")" : ""));
                        }
                    }
                }
            }
            fileOut.write("\n\n");
            for (ResourceAutomaton resourceAutomaton : this.resourceAutomata) {
                fileOut.write(resourceAutomaton.getSANDeclaration());
            }
            fileOut.write("\nresults");
            Result[] res = this.results.toArray(new Result[0]);
            Arrays.sort(res);
            for (Result r : res) {
                fileOut.write("\n\t" + r.getName() + " = " + r.getStrValue() + ";");
            }
        }
    }

    /**
     * Sorts every variable into one bucket by its name, then writes the buckets under
     * "identifiers" in a fixed order, each bucket sorted by Variable's natural ordering and, when
     * not empty, preceded by an explanatory comment line. Anything that matches no prefix goes to
     * the Others section at the end.
     */
    private void organizeAndPrintVariables(FileWriter fOut) throws IOException {
        // Slots 0, 1 and 2 hold number_of_instances, n and N, written in that order.
        Variable[] res = new Variable[3];
        ArrayList<Variable> res_qty = new ArrayList<Variable>();
        ArrayList<Variable> resPools = new ArrayList<Variable>();
        ArrayList<Variable> work_cap = new ArrayList<Variable>();
        ArrayList<Variable> required_work = new ArrayList<Variable>();
        ArrayList<Variable> probs = new ArrayList<Variable>();
        ArrayList<Variable> rates = new ArrayList<Variable>();
        ArrayList<Variable> used_qty = new ArrayList<Variable>();
        ArrayList<Variable> availability = new ArrayList<Variable>();
        ArrayList<Variable> exists = new ArrayList<Variable>();
        ArrayList<Variable> is_enabled = new ArrayList<Variable>();
        ArrayList<Variable> pondered_cap = new ArrayList<Variable>();
        ArrayList<Variable> res_rates = new ArrayList<Variable>();
        ArrayList<Variable> rate_const = new ArrayList<Variable>();
        ArrayList<Variable> reachable_states = new ArrayList<Variable>();
        ArrayList<Variable> others = new ArrayList<Variable>();
        for (Variable var : this.variables.values()) {
            if (var.getName() == "number_of_instances") {
                res[0] = var;
            } else if (var.getName() == "n") {
                res[1] = var;
            } else if (var.getName() == "N") {
                res[2] = var;
            } else if (var.getName().startsWith("qty_", 0)) {
                res_qty.add(var);
            } else if (var.getName().startsWith("pool_", 0)) {
                resPools.add(var);
            } else if (var.getName().startsWith("work_capacity_", 0)) {
                work_cap.add(var);
            } else if (var.getName().startsWith("required_work_", 0)) {
                required_work.add(var);
            } else if (var.getName().startsWith("prob_", 0)) {
                probs.add(var);
            } else if (var.getName().startsWith("f_used_qty_of_", 0)) {
                used_qty.add(var);
            } else if (var.getName().startsWith("f_is_available_", 0)) {
                availability.add(var);
            } else if (var.getName().startsWith("f_exists_", 0)) {
                exists.add(var);
            } else if (var.getName().startsWith("f_is_enabled", 0)) {
                is_enabled.add(var);
            } else if (var.getName().startsWith("f_pondered_work_capacity_", 0)) {
                pondered_cap.add(var);
            } else if (var.getName().startsWith("res_rate_", 0)) {
                res_rates.add(var);
            } else if (var.getName().startsWith("rate_const_", 0)) {
                rate_const.add(var);
            } else if (var.getName().startsWith("rate_", 0)) {
                rates.add(var);
            } else if (var.getName().startsWith("f_reachable_states_", 0)) {
                reachable_states.add(var);
            } else {
                others.add(var);
            }
        }

        fOut.write("identifiers");

        // The instance variables and the index i = at line are written only when there is more
        // than one instance, matching the constructor, which creates them only in that case.
        if (this.numberOfInstances > 1) {
            fOut.write("\n\t// Defines the number of instances executing in parallel");
            for (Variable var : res) {
                fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
            }
            fOut.write("\n\ti = at;");
        }

        Variable[] aux = res_qty.toArray(new Variable[0]);
        Arrays.sort(aux);
        if (aux.length > 0) {
            fOut.write("\n\n\t// Defines the existent quantity of each resource");
        }
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = resPools.toArray(new Variable[0]);
        Arrays.sort(aux);
        if (aux.length > 0) {
            fOut.write("\n");
        }
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = work_cap.toArray(new Variable[0]);
        Arrays.sort(aux);
        if (aux.length > 0) {
            fOut.write("\n\n\t// Defines the work capacity of each resource \n\t// (in units of work per units of time)");
        }
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = required_work.toArray(new Variable[0]);
        Arrays.sort(aux);
        if (aux.length > 0) {
            fOut.write("\n\n\t// Defines the quantity of work required by the activities in\n\t// different resources ");
        }
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        if (probs.size() > 0) {
            fOut.write("\n\n\t// Defines the probabilities of the events associated with\n\t// the split points of the model");
        }
        aux = probs.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = used_qty.toArray(new Variable[0]);
        Arrays.sort(aux);
        if (aux.length > 0) {
            fOut.write("\n\n\t// Defines the functions to calculate the used qty of each resource");
        }
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        // Availability and existence functions share one heading, so it is written when either
        // list has entries.
        if (availability.size() > 0 || exists.size() > 0) {
            fOut.write("\n\n\t// Defines the functions to verify the availability of each resource");
        }
        aux = availability.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = exists.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        if (is_enabled.size() > 0) {
            fOut.write("\n\n\t// Defines the functions to verify the availability of the resources \n\t// required by each activity");
        }
        aux = is_enabled.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        // Pondered capacities and resource rates share one heading and are written in that order.
        if (res_rates.size() > 0 || pondered_cap.size() > 0) {
            fOut.write("\n\n\t// Defines other auxiliary functions to define the final functional rates");
        }
        aux = pondered_cap.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = res_rates.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        // The rates heading covers both the rate constants and the plain rates that follow it.
        aux = rate_const.toArray(new Variable[0]);
        if (aux.length > 0) {
            fOut.write("\n\n\t// Defines the rates of the events");
        }
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = rates.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        aux = reachable_states.toArray(new Variable[0]);
        Arrays.sort(aux);
        if (aux.length > 0) {
            fOut.write("\n\n\t// Defines the functions to verify the reachable states of the model");
        }
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }

        if (others.size() > 0) {
            fOut.write("\n\n\t// Others ");
        }
        aux = others.toArray(new Variable[0]);
        Arrays.sort(aux);
        for (Variable var : aux) {
            fOut.write("\n\t" + var.getName() + " = " + var.getStrValue() + ";");
        }
    }

    /**
     * Writes a DOT digraph: one circle node per state, then the resource automaton nodes, then one
     * labelled edge per transition, then the resource automaton edges. The writer is closed by
     * try-with-resources.
     */
    public void saveAsDOTFile(String filepath) throws IOException {
        try (FileWriter fileOut = new FileWriter(filepath)) {
            String modelName;
            String srcNodeName;
            String dstNodeName;

            // Spaces in the name are replaced with underscores for the graph name; a null or blank
            // name becomes "model".
            if (this.name != null && this.name.trim().compareTo("") != 0) {
                modelName = this.name.replace(' ', '_');
            } else {
                modelName = "model";
            }
            fileOut.write("digraph " + modelName + " { \n");

            fileOut.write("\n\t// States \n");
            for (Automaton aut : this.automata) {
                for (State state : aut.getStates()) {
                    // Node names join the automaton id and the state id, so states with the same
                    // id in different automata stay distinct, e.g. "A0_s1".
                    srcNodeName = state.getAutomaton().getId() + "_" + state.getId();
                    fileOut.write("\t" + srcNodeName + "\t[shape=circle,label=\"" + state.getId() + "\"]; \n");
                }
            }

            fileOut.write("\n");
            for (ResourceAutomaton resourceAutomaton : this.resourceAutomata) {
                fileOut.write(resourceAutomaton.getDOTNodeDeclaration() + "\n");
            }

            // Probabilities are shown with at most two decimals, e.g. 0.333 prints as 0.33 and 0.5
            // as 0.5.
            DecimalFormat twoPlaces = new DecimalFormat("#.##");
            Event evt;
            fileOut.write("\n\t//Transitions");
            for (Automaton aut : this.automata) {
                fileOut.write("\n\n\t//Automaton " + aut.getId());
                for (State state : aut.getStates()) {
                    ArrayList<Transition> trans = aut.getOutputTransitions(state);
                    srcNodeName = state.getAutomaton().getId() + "_" + state.getId();
                    for (Transition transaux : trans) {
                        dstNodeName = transaux.getDestiny().getAutomaton().getId() + "_" + transaux.getDestiny().getId();
                        fileOut.write("\n\t" + srcNodeName + " -> " + dstNodeName + " [label=\"");
                        ArrayList<Event> events = transaux.getEvents();
                        // Each transition needs at least one event; the first is written bare and
                        // the rest follow, each starting with a comma and a DOT line break.
                        evt = events.get(0);
                        fileOut.write(evt.getId() + ((transaux.getProbability(evt) != null) ? "\\n(" + twoPlaces.format(transaux.getProbability(evt).getValue()) + ")" : ""));
                        for (int i = 1; i < events.size(); i++) {
                            evt = events.get(i);
                            fileOut.write(", " + "\\n" + evt.getId() + ((transaux.getProbability(evt) != null) ? "\\n(" + twoPlaces.format(transaux.getProbability(evt).getValue()) + ") " : " "));
                        }

                        fileOut.write("\"]");
                    }
                }
            }
            fileOut.write("\n\n");

            for (ResourceAutomaton resourceAutomaton : this.resourceAutomata) {
                fileOut.write(resourceAutomaton.getDOTEdgeDeclaration() + "\n");
            }

            fileOut.write("\n}");
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Equivalent means: same number of automata and events, the same multiset of automaton state
     * counts, and for each automaton here a structurally matching automaton in the other network,
     * each one used for at most one match. Event ids are compared only inside transitions, not
     * across the event maps.
     */
    public boolean verifyStructuralEquivalence(SAN san) {
        ArrayList<Automaton> aut;
        if (this.automata.size() != san.automata.size()) {
            return false;
        }
        if (this.events.size() != san.events.size()) {
            return false;
        }

        HashMap<Integer, ArrayList<Automaton>> automataBySize1 =
                new HashMap<Integer, ArrayList<Automaton>>();
        HashMap<Integer, ArrayList<Automaton>> automataBySize2 =
                new HashMap<Integer, ArrayList<Automaton>>();
        for (Automaton aut1 : this.automata) {
            Integer autSize = aut1.getStates().size();
            aut = automataBySize1.get(autSize);
            if (aut == null) {
                aut = new ArrayList<Automaton>();
                automataBySize1.put(autSize, aut);
            }
            aut.add(aut1);
        }

        for (Automaton aut2 : san.automata) {
            Integer autSize = aut2.getStates().size();
            aut = automataBySize2.get(autSize);
            if (aut == null) {
                aut = new ArrayList<Automaton>();
                automataBySize2.put(autSize, aut);
            }
            aut.add(aut2);
        }
        // Equal key counts plus the per-key size check below mean both networks have the same
        // multiset of sizes; e.g. sizes 3, 3, 5 against 3, 5, 5 give {3:2, 5:1} against {3:1, 5:2}
        // and fail on key 3.
        if (automataBySize1.keySet().size() != automataBySize2.keySet().size()) {
            return false;
        }
        for (Integer key : automataBySize1.keySet()) {
            int amount = automataBySize1.get(key).size();
            ArrayList<Automaton> automataList = automataBySize2.get(key);
            if (automataList == null || automataList.size() != amount) {
                return false;
            }
        }

        for (ArrayList<Automaton> autList1 : automataBySize1.values()) {
            // Every list in the map is non-empty, so its first automaton gives the state count
            // shared by the group.
            ArrayList<Automaton> autList2 = automataBySize2.get(autList1.get(0).getStates().size());
            for (Automaton aut1 : autList1) {
                int i = 0;
                boolean foundCompatibleAut = false;

                // Takes the first compatible candidate in the other group; i ends one past it.
                while (foundCompatibleAut == false && i < autList2.size()) {
                    foundCompatibleAut |= this.compareAutomataStructure(aut1, autList2.get(i));
                    i++;
                }
                if (foundCompatibleAut == true) {
                    // Removes the matched automaton from the local group list so it cannot be
                    // matched twice.
                    autList2.remove(i - 1);
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * No duplicate check here, so the same resource automaton added twice is written twice by both
     * writers.
     */
    public void addResourceAutomaton(ResourceAutomaton automaton) {
        this.resourceAutomata.add(automaton);
    }

    public ArrayList<ResourceAutomaton> getResourceAutomata() {
        return this.resourceAutomata;
    }

    public void removeResourceAutomaton(ResourceAutomaton automaton) {
        this.resourceAutomata.remove(automaton);
    }

    /**
     * Null unless the network was built with more than one instance.
     */
    public Variable getVarNumberOfInstances() {
        return this.varNumOfInstances;
    }

    /**
     * Null unless the network was built with more than one instance.
     */
    public RangeVariable getRangeOfInstances() {
        return this.rangeOfInstances;
    }

    public int getNumberOfInstances() {
        return this.numberOfInstances;
    }

    /**
     * Null resets the output to the constant reachability 1.
     */
    public void setReachabilityFunction(FunctionNode function) {
        this.reachabilityFunction = function;
    }
}
