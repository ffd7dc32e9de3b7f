package conversor;

import analyzer.BPAnalyzer;

import exceptions.InvalidAutomataConcatenation;
import exceptions.InvalidORBlockException;
import exceptions.InvalidStateException;
import exceptions.InvalidStateMergingException;
import exceptions.InvalidStateSuppressionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import structures.bpmn.ActivityNode;
import structures.bpmn.BPModel;
import structures.bpmn.Edge;
import structures.bpmn.GatewayNode;
import structures.bpmn.Node;
import structures.bpmn.StartEventNode;
import structures.resources.Requirement;
import structures.resources.RequirementExpression;
import structures.resources.Resource;
import structures.san.Automaton;
import structures.san.Event;
import structures.san.ResourceAutomaton;
import structures.san.SAN;
import structures.san.State;
import structures.san.Transition;
import structures.san.identifiers.ConstValue;
import structures.san.identifiers.ConstValueVariable;
import structures.san.identifiers.FunctionNb;
import structures.san.identifiers.FunctionNode;
import structures.san.identifiers.FunctionSt;
import structures.san.identifiers.FunctionVariable;
import structures.san.identifiers.Operator;
import structures.san.identifiers.RangeVariable;
import structures.san.identifiers.Result;
import structures.san.identifiers.Variable;

public class BPConversor {

	private BPModel bpModel;
	/**
	 * Ids of XOR join gateways, whose states phase 4 suppresses.
	 */
	private ArrayList<String> joinXORgatewaysIds;
	private ArrayList<SAN> sanModels;

	/**
	 * Ids of AND/OR split gateways and of AND/OR join outputs. The reduction phases treat these as
	 * replicated.
	 */
	private ArrayList<String> replicatedSourcesIds;
	private ArrayList<String> replicatedAbsorbingIds;

	int count;

	// specific AND event/rate name
	private static String SYNC_RATE_NAME = "rate_const_sync";

	// specific XOR rate name
	private static String SPLIT_RATE_NAME = "rate_const_split";

	// counters for gateway events
	private int countSplitXOR;
	private int countSplitOR;
	private int countSplitAND;
	private int countJoinXOR;
	private int countJoinOR;
	private int countJoinAND;

	public BPConversor(BPModel model) {
		this.bpModel = model;
	}

	private void applyConcatenation(SAN san, State s1, State s2) {
		Automaton a1 = s1.getAutomaton();
		Automaton a2 = s2.getAutomaton();

		// A replicated a2 is replaced by a clone, and the clone's initial state is used instead of
		// s2. s2 is therefore expected to be the initial state of a2.
		if (san.isReplicated(a2)) {
			san.removeReplica(a2);
			a2 = a2.createClone(san);
			s2 = a2.getStates().get(0);
		}

		try {
			a1.concatenateSANAutomata(s1, s2);
		} catch (InvalidAutomataConcatenation e) {
			e.printStackTrace();
			return;
		}

		// a2 is dropped from the model after the join, and states of a1 that now share an id are
		// merged. A failed join keeps a2.
		san.getAutomata().remove(a2);

		this.mergeEquivalentStates(a1);
	}

	private void createBasicalVariables(SAN san) {

		Variable rate_const_sync = san.getVariable(SYNC_RATE_NAME);

		// creating rate events
		for (Event e : san.getEvents()) {
			// Every event starts with rate_<event id> set to rate_const_sync.
			FunctionVariable rate = new FunctionVariable("rate_" + e.getId(),
					rate_const_sync);
			san.addVariable(rate);
			e.setRate(rate);
		}

		// creating exclusivy results
		Operator op;

		// prob_InitialState is the conjunction of St(a) == 0 over all automata. For a, b and c it
		// is St(a)==0 AND (St(b)==0 AND St(c)==0).
		ArrayList<FunctionNode> f_initials = new ArrayList<FunctionNode>();
		for (Automaton a : san.getAutomata()) {
			FunctionSt f_st = new FunctionSt(a, 0);
			ConstValue q0 = new ConstValue<Integer>(0);
			op = new Operator(Operator.OPERATOR_EQUAL);
			op.setOperand1(f_st);
			op.setOperand2(q0);
			f_initials.add(op);
		}

		Result prob_initial = new Result("prob_InitialState",
				createSumOfFunctionNodes(f_initials, Operator.OPERATOR_AND));
		san.addResult(prob_initial);
	}

	private void defineEventRate(boolean i_resource_models, ArrayList<Requirement> requirementList,
			HashMap<Resource, Integer> occurrences, Event start, Event end,
			SAN san) {

		ArrayList<Variable> activity_functions = new ArrayList<Variable>();
		ArrayList<Variable> if_exist_functions = new ArrayList<Variable>();

		int i_req = 1;
		ArrayList<Resource> visited_resources = new ArrayList<Resource>();
		for (Requirement r : requirementList) {
			activity_functions.add(this.createRequirementVariable(i_resource_models, 
					r, i_req, end, san));
			i_req++;

			// verifying if resource exists
			Resource res = r.getResource();
			// Random choice resources get an availability check only when no resource automata are
			// modelled. Time-sharing resources always get an existence check qty >= k. The
			// contains checks keep each shared variable in the list once.
			if (res.getAccessDiscipline() == Resource.RANDOM_CHOICE_ACCESS
					&& !i_resource_models && !visited_resources.contains(res)) {
				Variable f_isAvailable = this.getFunctionAvailability(res, 
						occurrences.get(res), san);
				if (!if_exist_functions.contains(f_isAvailable)) {
					if_exist_functions.add(f_isAvailable);
				}
			} else if (res.getAccessDiscipline() == Resource.TIME_SHARING_ACCESS) {
				Variable f_exists = this.getFunctionExistance
						(res, occurrences.get(res), san);
				if (!if_exist_functions.contains(f_exists)) {
					if_exist_functions.add(f_exists);
				}
			}
		}

		Variable const_sync = san.getVariable(SYNC_RATE_NAME);
		// When conditions exist, the request rate is their conjunction multiplied by
		// rate_const_sync. With no conditions it is rate_const_sync alone.
		if (if_exist_functions.size() > 0) {
			// creating function for enabled event
			FunctionNode f_ifEnabledFunctions = this.createSumOfVariables(
					if_exist_functions, Operator.OPERATOR_AND);
			FunctionVariable f_isEnabled = new FunctionVariable(
					"f_is_enabled__" + start.getId(), f_ifEnabledFunctions);
			san.addVariable(f_isEnabled);

			// f_isEnabledFunction * rate_const_sync
			Operator op = new Operator(Operator.OPERATOR_MULTIPLICATION);
			op.setOperand1(f_isEnabled);
			op.setOperand2(const_sync);

			FunctionVariable rate_start = new FunctionVariable("rate_"
					+ start.getId(), op);
			san.addVariable(rate_start);
			start.setRate(rate_start);
		} else {
			FunctionVariable rate_start = new FunctionVariable("rate_"
					+ start.getId(), const_sync);
			san.addVariable(rate_start);
			start.setRate(rate_start);
		}

		// The end event runs at the slowest of its requirement rates: rates 5 and 3 give 3.
		FunctionNode f_rate_end_function = this.createSumOfVariables(
				activity_functions, Operator.OPERATOR_MIN);

		FunctionVariable rate_end = new FunctionVariable("rate_" + end.getId(),
				f_rate_end_function);
		san.addVariable(rate_end);
		end.setRate(rate_end);
	}

	/**
	 * Creating a function for the case when the resources will be treated as a
	 * set of instances.
	 */
	private Variable getFunctionAvailability(Resource resource, int quantity, SAN san) {
		// Created with no function and cached by name per resource and quantity.
		// correctIsAvalaibleResourceFunction later sets it to qty - f_used_qty_of >= quantity.
		Variable f_is_available = san.getVariable("f_is_available__"
				+ resource.getId() + "__" + quantity);
		// if it does not exist yet, then we create it
		if (f_is_available == null) {
			f_is_available = new FunctionVariable("f_is_available__"
					+ resource.getId() + "__" + quantity, null);
			san.addVariable(f_is_available);
		}

		return f_is_available;
	}

	/**
	 * Function on resource existance (for time-sharing disciplnes)
	 */
	private Variable getFunctionExistance(Resource res, int quantity, SAN san) {
		// Cached by name, so every event needing k units of the same resource shares one function
		// qty >= k.
		Variable f_exists = san.getVariable("f_exists__" + res.getId() + "__"
				+ quantity);

		if (f_exists == null) {
			// f_exists = qty__k >= value
			Operator op = new Operator(Operator.OPERATOR_GREATER_EQUAL_THAN);
			op.setOperand1(san.getVariable("qty__" + res.getId()));

			ConstValue<Integer> kValue = new ConstValue<Integer>(quantity);
			op.setOperand2(kValue);

			f_exists = new FunctionVariable("f_exists__" + res.getId() + "__"
					+ quantity, op);
			san.addVariable(f_exists);
		}

		return f_exists;
	}

	public ArrayList<SAN> convertBPtoSANWithResources(boolean i_resource_models, 
			double rateConstValue, double rate_XOR, int instances)
			throws InvalidORBlockException {
		// creating SANs
		this.convertBPtoSANBase(rateConstValue, rate_XOR, instances);

		// including resource model
		this.includeResourceManagement(i_resource_models);

		return this.sanModels;
	}

	public ArrayList<SAN> convertBPtoSAN(double rateConstValue, double rate_XOR, int instances)
			throws InvalidORBlockException {

		this.convertBPtoSANBase(rateConstValue, rate_XOR, instances);

		for (SAN san : sanModels) {
			this.createBasicalVariables(san);
			this.createResultsForActivitities(san);
		}

		return this.sanModels;
	}

	/**
	 * Creating SAN models base on the activities
	 * 
	 * @param rateConstValue
	 *            rate of the synchronizing events
	 * @param rate_XOR
	 *            rate of the split events
	 * @return array of SAN models
	 * @throws InvalidORBlockException
	 */
	private ArrayList<SAN> convertBPtoSANBase(double rateConstValue, double rate_XOR, int instances)
			throws InvalidORBlockException {
		BPAnalyzer bpAnalyzer = new BPAnalyzer(this.bpModel);

		// block of verifying the restrictions of not having OR join/split
		// blocks
		// inside each others (below)
		HashMap<String, String> mapXOR = bpAnalyzer.verifyORBlocks();

		SAN san = new SAN(bpModel.getName(), instances);

		joinXORgatewaysIds = new ArrayList<String>();
		replicatedSourcesIds = new ArrayList<String>();
		replicatedAbsorbingIds = new ArrayList<String>();

		// Counters restart on each conversion, so gateway event names start from 1 again.
		this.countSplitAND = 0;
		this.countSplitOR = 0;
		this.countSplitXOR = 0;
		this.countJoinAND = 0;
		this.countJoinOR = 0;
		this.countJoinXOR = 0;

		// creating specific AND rate event
		ConstValueVariable rate_const_sync = new ConstValueVariable(
				SYNC_RATE_NAME, rateConstValue);
		san.addVariable(rate_const_sync);

		// creating specific XOR rate event
		ConstValueVariable rate_const_split = new ConstValueVariable(
				SPLIT_RATE_NAME, rate_XOR);
		san.addVariable(rate_const_split);

		ArrayList<Node> treat = new ArrayList<Node>();
		ArrayList<Node> treated = new ArrayList<Node>();

		Node node;
		for (StartEventNode se : bpModel.getStartEvents().values()) {
			treat.add(se);
		}

		// Breadth-first walk from all start events. A node can be queued several times when it is
		// reached through several paths, as at a join. The treated list makes sure it is converted
		// only once.
		while (treat.size() > 0) {
			node = treat.remove(0);

			if (!treated.contains(node)) {
				this.convertNode(node, san, mapXOR, rate_const_sync,
						rate_const_split);
				treated.add(node);

				// adding children nodes to treat
				for (Node child : node.getOutputs()) {
					treat.add(child);
				}
			}
		}

		// sanModels is rebuilt on each conversion and holds the base model at index 0. The
		// reduction phases append clones to it.
		sanModels = new ArrayList<>();
		sanModels.add(san);

		// The phases run in a fixed order. Phase 1 joins automata without cloning, phases 2 and 3
		// may append clones to sanModels, and phase 4 walks every model produced.
		this.reduceSANModelPhase1(san);
		this.reduceSANModelPhase2(san, rateConstValue, rate_XOR);
		int size = sanModels.size();
		// size is read once, so clones that phase 3 appends are not visited again by this loop.
		// Phase 3 reduces each clone it creates through its own recursive call.
		for (int s = 0; s < size; s++) {
			this.reduceSANModelPhase3(sanModels.get(s), rateConstValue, rate_XOR);
		}
		this.reduceSANModelPhase4();

		// removing duplicated models
		this.removeDuplicatedModels();

		return this.sanModels;
	}

	private void convertNode(Node node, SAN san, HashMap<String, String> mapXOR,
			Variable rate_const_sync, Variable rate_const_split) {
		// The checks compare exact classes, so an instance of a subclass of these node types
		// matches no branch and is skipped.
		Class cls = node.getClass();

		if (cls == StartEventNode.class) {
			// Start events, activities and joins use only their first output.
			Node next = node.getOutputs().get(0);
			this.createAutomaton(node.getId(), next.getId(), node.getId(),
					Event.LOCAL_EVENT, san, 1, rate_const_sync);
		} else if (cls == ActivityNode.class) {
			Node next = node.getOutputs().get(0);

			Automaton automaton = new Automaton(
					SAN.getAutomatonName(san.getAutomata().size()), san);
			State s1 = new State(node.getId(), automaton);
			State s2 = new State(SAN.getRequestActivityEventName(node.getId()),
					automaton);
			State s3 = new State(next.getId(), automaton);

			Event e1 = new Event(SAN.getRequestActivityEventName(node.getId()),
					Event.LOCAL_EVENT, rate_const_sync);
			Event e2 = new Event(SAN.getActivityEventName(node.getId()),
					Event.LOCAL_EVENT);

			san.addEvent(e1);
			san.addEvent(e2);

			// e1 - short timed action (request)
			try {
				new Transition(s1, s2, e1);
			} catch (InvalidStateException e) {
				e.printStackTrace();
			}

			// e2 - activity action
			try {
				new Transition(s2, s3, e2);
			} catch (InvalidStateException e) {
				e.printStackTrace();
			}

			automaton.addAbsorbingState(s3);

			// storing state/event pair
			san.addPairStateEvent((ActivityNode) node, s2, e2);

		} else if (cls == GatewayNode.class) {
			GatewayNode gw = (GatewayNode) node;

			// A split gateway is built as a split and every other gateway as a join, each by its
			// type. A type other than XOR, AND and OR creates nothing.
			if (gw.getFunction() == GatewayNode.FUNCTION_SPLIT) {
				if (gw.getType() == GatewayNode.TYPE_GATEWAY_XOR) {
					this.countSplitXOR++;

					Automaton automaton = new Automaton(
							SAN.getAutomatonName(san.getAutomata().size()),
							san);
					State s1 = new State(node.getId(), automaton);

					// XOR split: one automaton with a single source state and one absorbing state
					// per outgoing edge. Branch numbers start at 1, so the second edge of the
					// third XOR split gets event "_s_xor3__2_" and variable "prob_<gateway
					// id>__2".
					int i_e1 = 1;
					for (Edge e1 : bpModel.getAdjacencies().get(node.getId())) {
						Node output = e1.getHead();

						ConstValueVariable rate_i = new ConstValueVariable(
								"prob_" + gw.getId() + "__" + i_e1,
								e1.getProbability());
						san.addVariable(rate_i);

						Event event = new Event(this.getSplitXORName(
								this.countSplitXOR, i_e1), Event.LOCAL_EVENT, rate_const_split);

						san.addEvent(event);

						State s2 = new State(output.getId(), automaton);

						try {
							// Each branch transition carries its edge probability as a weight,
							// while every branch event uses the split rate constant.
							new Transition(s1, s2, event, rate_i);
						} catch (InvalidStateException e) {
							e.printStackTrace();
						}

						i_e1++;
						automaton.addAbsorbingState(s2);
					}

				} else if (gw.getType() == GatewayNode.TYPE_GATEWAY_AND) {
					// creating SAN transition for each successor
					this.countSplitAND++;

					// AND split: one automaton per successor, all sharing one synchronizing event
					// name. The gateway id is recorded so phase 1 does not join it.
					for (Node next : node.getOutputs()) {
						this.createAutomaton(node.getId(), next.getId(),
								"_s_and" + this.countSplitAND + "_",
								Event.SYNCHRONIZING_EVENT, san, 1, rate_const_sync);
					}

					// storing unique ID in the list
					replicatedSourcesIds.add(node.getId());

				} else if (gw.getType() == GatewayNode.TYPE_GATEWAY_OR) {

					this.countSplitOR++;
					// OR split: for each edge, an automaton goes from the gateway to the state
					// "<gateway>__<target>" on the shared "_s_or<n>_" event. From there it either
					// takes the edge with its probability or goes to the state named by mapXOR for
					// this gateway with the complement. A probability of 0.3 gives the skip a
					// weight of 0.7.
					for (Edge e1 : bpModel.getAdjacencies().get(node.getId())) {
						Node output = e1.getHead();

						Automaton automaton = this.createAutomaton(
								node.getId(),
								node.getId() + "__" + output.getId(), "_s_or"
										+ String.valueOf(this.countSplitOR)
										+ "_", Event.SYNCHRONIZING_EVENT, san, 1,
								rate_const_sync);
						// Index 1 is the destination state that createAutomaton created second,
						// here the intermediate state.
						State s1 = automaton.getStates().get(1);
						// countSplitXOR is shared with XOR splits, so the "_s_xor<n>" names made
						// here never repeat those of XOR splits.
						this.countSplitXOR++;

						State f = new State(output.getId(), automaton);
						State j = new State(mapXOR.get(gw.getId()), automaton);

						ConstValueVariable rate_i = new ConstValueVariable(
								"prob_" + gw.getId() + "__" + output.getId(),
								e1.getProbability());
						san.addVariable(rate_i);

						Event e2 = new Event("_s_xor" + this.countSplitXOR
								+ "__" + output.getId() + "_",
								Event.LOCAL_EVENT, rate_const_split);

						try {
							new Transition(s1, f, e2, rate_i);
						} catch (InvalidStateException e) {
							e.printStackTrace();
						}

						ConstValueVariable rate_not_i = new ConstValueVariable(
								"prob_" + gw.getId() + "__NOT__"
										+ output.getId(),
								1 - e1.getProbability());
						san.addVariable(rate_not_i);

						Event e3 = new Event("_s_xor" + this.countSplitXOR
								+ "__NOT__" + output.getId() + "_",
								Event.LOCAL_EVENT, rate_const_split);

						san.addEvent(e2);
						san.addEvent(e3);

						try {
							new Transition(s1, j, e3, rate_not_i);
						} catch (InvalidStateException e) {
							e.printStackTrace();
						}

						// The intermediate state now has outgoing transitions, so it stops being
						// absorbing. Both branch ends become absorbing.
						automaton.removeAbsorbingState(s1);
						automaton.addAbsorbingState(f);
						automaton.addAbsorbingState(j);
					}

					// storing this ID as being replicated
					replicatedSourcesIds.add(node.getId());
				}
			} else { // join nodes
				if (gw.getType() == GatewayNode.TYPE_GATEWAY_XOR) {
					this.countJoinXOR++;

					// creating transition to the unique output
					Node next = node.getOutputs().get(0);

					// XOR join: a local event at the split rate. Its id is recorded so phase 4
					// suppresses these states.
					this.createAutomaton(node.getId(), next.getId(),
							"_j_xor" + this.countJoinXOR + "_",
							Event.LOCAL_EVENT, san, 1, rate_const_split);

					// storing ID as being a XOR join gateway
					joinXORgatewaysIds.add(node.getId());

				} else if (gw.getType() == GatewayNode.TYPE_GATEWAY_AND) {
					this.countJoinAND++;

					// creating AND transition to the unique output
					Node next = node.getOutputs().get(0);

					// The automaton gets as many instances as the join has inputs. The output id
					// is recorded so phase 3 treats it as a replicated absorbing state.
					this.createAutomaton(node.getId(), next.getId(),
							"_j_and" + this.countJoinAND + "_",
							Event.SYNCHRONIZING_EVENT, san, node.getInputs().size(),
							rate_const_sync);

					// storing the unique ID as being replicated
					replicatedAbsorbingIds.add(next.getId());

				} else if (gw.getType() == GatewayNode.TYPE_GATEWAY_OR) {
					this.countJoinOR++;

					// creating OR transition to the unique output
					Node next = node.getOutputs().get(0);

					// Built like the AND join, with its own _j_or counter.
					this.createAutomaton(node.getId(), next.getId(),
							"_j_or" + this.countJoinOR + "_",
							Event.SYNCHRONIZING_EVENT, san, node.getInputs().size(),
							rate_const_sync);

					// storing the unique ID as being replicated
					replicatedAbsorbingIds.add(next.getId());
				}
			}
		}
	}

	/**
	 * Builds a two-state automaton i -> f on a new event with the given name, type and rate, and
	 * makes f absorbing. The automaton name comes from the current automata count.
	 */
	private Automaton createAutomaton(String i, String f, String name,
			Short eventType, SAN san, int instances, Variable rate) {
		Automaton automaton = new Automaton(
				SAN.getAutomatonName(san.getAutomata().size()), san, instances);
		State s1 = new State(i, automaton);
		State s2 = new State(f, automaton);
		Event event = new Event(name, eventType, rate);
		san.addEvent(event);

		try {
			new Transition(s1, s2, event);
		} catch (InvalidStateException e) {
			e.printStackTrace();
		}

		automaton.addAbsorbingState(s2);
		return automaton;
	}

	private FunctionVariable createRequirementVariable(boolean i_resource_models,
			Requirement r, int i_req, Event e, SAN san) {
		Resource res = r.getResource();

		// i_req numbers the requirements of one event from 1, so two requirements on the same
		// resource still get separate variable names.
		ConstValueVariable rate_req = new ConstValueVariable("required_work__"
				+ e.getId() + "__req" + i_req + "__" + res.getId(),
				r.getQuantityOfWork());
		san.addVariable(rate_req);

		Operator op = new Operator(Operator.OPERATOR_DIVISION);

		FunctionVariable fun_req = new FunctionVariable("res_rate__"
				+ e.getId() + "__req" + i_req + "__" + res.getId(), op);
		san.addVariable(fun_req);

		// The rate of one requirement is capacity divided by required work: capacity 10 and work 2
		// give 5. Random choice uses the plain work capacity. Other disciplines use
		// f_pondered_work_capacity, which createVariablesForResources creates only for time
		// sharing.
		if (res.getAccessDiscipline() == Resource.RANDOM_CHOICE_ACCESS) {
			op.setOperand1(san.getVariable("work_capacity__" + res.getId()));
			op.setOperand2(rate_req);
		} else {
			// f_pondered_work_capacity__ / required work
			op.setOperand1(san.getVariable("f_pondered_work_capacity__"
					+ res.getId()));
			op.setOperand2(rate_req);

		}

		return fun_req;
	}

	/*
	 * Creating variables related to resource management.
	 */
	private void createVariablesForResources(SAN san,
			HashMap<Resource, HashSet<Integer>> resource_instances) {
		for (Resource res : this.bpModel.getResources()) {
			resource_instances.put(res, new HashSet<Integer>());

			// qty__k
			ConstValueVariable qty = new ConstValueVariable("qty__"
					+ res.getId(), res.getQuantity());
			san.addVariable(qty);

			// work_capacity
			ConstValueVariable work_capacity = new ConstValueVariable(
					"work_capacity__" + res.getId(), res.getWorkCapacity());
			san.addVariable(work_capacity);

			// creating auxiliary f_used_qty_of
			FunctionVariable f_used_qty_of = new FunctionVariable(
					"f_used_qty_of__" + res.getId(), null);
			// Created with no function. correctUsedQtyResourceFunction fills it in once all
			// occupied states are registered.
			san.addVariable(f_used_qty_of);

			// Time sharing divides work capacity by the used quantity DIV qty, plus 1 when a
			// remainder is left. With qty 2, 5 in use and capacity 6, the divisor is 2 + 1 = 3 and
			// the capacity is 2.
			if (res.getAccessDiscipline() == Resource.TIME_SHARING_ACCESS) {
				// f_used_qty_of / qty
				Operator div_1 = new Operator(Operator.OPERATOR_DIV);
				div_1.setOperand1(f_used_qty_of);
				div_1.setOperand2(qty);

				// (f_used_qty_of_t_k % qty) != 0
				Operator mod = new Operator(Operator.OPERATOR_MOD);
				mod.setOperand1(f_used_qty_of);
				mod.setOperand2(qty);

				Operator ne = new Operator(Operator.OPERATOR_NOT_EQUAL);
				ne.setOperand1(mod);
				ne.setOperand2(new ConstValue<Integer>(0));

				// div_1 + (qty_mod != 0)
				Operator sum = new Operator(Operator.OPERATOR_SUM);
				sum.setOperand1(div_1);
				sum.setOperand2(ne);

				Operator div = new Operator(Operator.OPERATOR_DIVISION);
				div.setOperand1(work_capacity);
				div.setOperand2(sum);

				// f_pondered_work_capacity_k = work_capacity / (div_1 + (qty_mod != 0))
				FunctionVariable f_pondered_work_capacity = new FunctionVariable(
						"f_pondered_work_capacity__" + res.getId(), div);
				san.addVariable(f_pondered_work_capacity);
			}
		}
	}

	private void createResultResourceUtilization(Resource resource, SAN san) {

		Variable f_used_qty_of = san.getVariable("f_used_qty_of__"
				+ resource.getId());

		// utilization__ is the condition f_used_qty_of > 0, average_used__ is the used quantity
		// itself, and throughput__ is the used quantity times the work capacity.
		Operator utilization_op = new Operator(Operator.OPERATOR_GREATER_THAN);
		utilization_op.setOperand1(f_used_qty_of);
		utilization_op.setOperand2(new ConstValue<Number>(0));

		Result avgNbOfTokens = new Result("average_used__" + resource.getId(),
				f_used_qty_of);
		Result utilization = new Result("utilization__" + resource.getId(),
				utilization_op);

		// creating throughput result
		Variable work_capacity = san.getVariable("work_capacity__"
				+ resource.getId());
		Operator op_xput = new Operator(Operator.OPERATOR_MULTIPLICATION);
		op_xput.setOperand1(f_used_qty_of);
		op_xput.setOperand2(work_capacity);

		Result xput = new Result("throughput__" + resource.getId(), op_xput);

		san.addResult(utilization);
		san.addResult(avgNbOfTokens);
		san.addResult(xput);
	}

	/**
	 * Creating a throughput result for each state/event pair of every
	 * activity: number of tokens in the state times the event rate.
	 */
	private void createResultsForActivitities(SAN san) {
		for (ActivityNode activity : this.bpModel.getActivities().values()) {
			ArrayList<State> activityStates = san.getStateByActivity(activity);

			// State i and event i of an activity are paired by position, so the pairs must be
			// stored in matching order. Result names append i directly: activity X at index 0
			// gives throughput_activity__X0.
			for (int i = 0; i < activityStates.size(); i++) {
				Operator op = new Operator(Operator.OPERATOR_MULTIPLICATION);
				FunctionNb fnb = new FunctionNb(san.getStateByActivity(
						activity).get(i));
				Variable req_rate = san.getVariable("rate_"
						+ san.getEventByActivity(activity).get(i).getId());
				op.setOperand1(fnb);
				op.setOperand2(req_rate);
				Result act_thr = new Result("throughput_activity__"
						+ activity.getId() + i, op);

				san.addResult(act_thr);
			}
		}
	}

	private FunctionNode createSumOfVariables(ArrayList<Variable> variables,
			String op_name) {
		if (variables.size() == 1) {
			return variables.get(0);
		}

		Operator op = new Operator(op_name);
		op.setOperand1(variables.get(0));

		Operator firstOp = op;

		int i = 1;
		// Builds a right-nested chain: [a, b, c] gives op(a, op(b, c)). A single element is
		// returned as it is, and an empty list fails at get(0) with IndexOutOfBoundsException.
		for (; i < variables.size() - 1; i++) {
			Operator fi = new Operator(op_name);
			fi.setOperand1(variables.get(i));
			op.setOperand2(fi);
			op = fi;
		}
		op.setOperand2(variables.get(i));

		return firstOp;
	}

	/**
	 * Creating a operator hierarchical operator node (L-proc) with all
	 * functions
	 * 
	 * @param functionNodes
	 *            functions to be arranged as a L-proc
	 * @param op_name
	 *            the name of operator to be used
	 * @return returns the first node of the L-proc
	 */
	private FunctionNode createSumOfFunctionNodes(
			ArrayList<FunctionNode> functionNodes, String op_name) {

		// Builds the same chain as createSumOfVariables, for function nodes.
		if (functionNodes.size() == 1) {
			return functionNodes.get(0);
		}

		Operator op = new Operator(op_name);
		op.setOperand1(functionNodes.get(0));

		Operator firstOp = op;

		int i = 1;
		for (; i < functionNodes.size() - 1; i++) {
			Operator fi = new Operator(op_name);
			fi.setOperand1(functionNodes.get(i));
			op.setOperand2(fi);
			op = fi;
		}
		op.setOperand2(functionNodes.get(i));

		return firstOp;
	}

	/**
	 * Composing the function of already used resources from the weighted
	 * occupied states of the resource. This has to be done after all automata
	 * have been modified and finished.
	 * 
	 * @param san
	 */
	private void correctUsedQtyResourceFunction(boolean i_resource_models,
			Resource resource, HashMap<Resource, ResourceAutomaton> resource_automata, SAN san) {
		// retrieving f_used_qty_of
		FunctionVariable f_qty_of_k = (FunctionVariable) san
				.getVariable("f_used_qty_of__" + resource.getId());

		// Returns without change when the variable or the occupied states are missing.
		if (f_qty_of_k == null) {
			return;
		}

		HashMap<State, Integer> occupiedStates = san
				.getOccupiedStatesByResource(resource);

		if (occupiedStates == null) {
			return;
		}

		ArrayList<FunctionNode> occupiedStatesFunctions = new ArrayList<FunctionNode>();
		// f_used_qty_of becomes the weighted sum of tokens in the occupied states: weights 2 and 1
		// give 2*nb(s1) + nb(s2). A weight of 1 skips the product.
		for (State os : occupiedStates.keySet()) {
			FunctionNb fnb = new FunctionNb(os);

			// creating w * fnb function
			Integer w = occupiedStates.get(os);
			if (w == 1) {
				// if equals to 1, then no need to create the product
				occupiedStatesFunctions.add(fnb);
			} else {
				Operator op = new Operator(Operator.OPERATOR_MULTIPLICATION);
				op.setOperand1(new ConstValue<Integer>(w));
				op.setOperand2(fnb);

				occupiedStatesFunctions.add(op);
			}
		}

		f_qty_of_k.setFunction(this.createSumOfFunctionNodes(
				occupiedStatesFunctions, Operator.OPERATOR_SUM));
	}

	private void correctIsAvalaibleResourceFunction(Resource resource,
			HashMap<Resource, HashSet<Integer>> resource_instances, SAN san) {
		// correcting all f_if_available functions to be based on actual
		// resource instances
		for (Integer nb : resource_instances.get(resource)) {
			FunctionVariable f_if_avaliable = (FunctionVariable) san
					.getVariable("f_is_available__" + resource.getId() + "__"
							+ nb);

			if (f_if_avaliable == null) {
				return;
			}

			// replacing existance operator
			Operator left = new Operator(Operator.OPERATOR_SUB);
			left.setOperand1(san.getVariable("qty__" + resource.getId()));
			left.setOperand2(san.getVariable("f_used_qty_of__"
					+ resource.getId()));

			Operator e = new Operator(Operator.OPERATOR_GREATER_EQUAL_THAN);
			e.setOperand1(left);
			e.setOperand2(new ConstValue<Integer>(nb));

			f_if_avaliable.setFunction(e);
		}
	}

	private String getReplicatedActivityEventName(String id, int newReplica) {
		return SAN.getActivityEventName(id) + "__" + newReplica;
	}

	private String getReplicatedRequestActivityEventName(String id,
			int newReplica) {
		return SAN.getRequestActivityEventName(id) + "__" + newReplica;
	}

	private String getResourceAutomatonName(int number, String rid) {
		return "A" + number + "__" + rid;
	}

	private String getSplitXORName(int xorNumber, int targetNumber) {
		return "_s_xor" + xorNumber + "__" + targetNumber + "_";
	}

	/**
	 * Creating SAN's reachability function based on AND events (synchronizing
	 * transitions)
	 * 
	 * @param san
	 *            The SAN model to have the reachability function
	 * @return FunctionVariable with the created function
	 */
	private FunctionVariable createReachabilityFunctionBySyncs(SAN san) {
		// Splits add St(a) > gateway state and joins add St(a) <= gateway state, for every
		// automaton holding the gateway id. Each gateway's terms are ANDed, and the gateways are
		// ORed.
		ArrayList<FunctionNode> f_AND_Functions = new ArrayList<FunctionNode>();

		for (GatewayNode gw : this.bpModel.getGateways().values()) {
			ArrayList<FunctionNode> f_Gateway_Functions = new ArrayList<FunctionNode>();

			// XOR gateways contribute no state conditions
			if (gw.getType() != GatewayNode.TYPE_GATEWAY_XOR) {
				Operator op;
				if (gw.getFunction() == GatewayNode.FUNCTION_SPLIT) {
					// for every automaton, a state must be reached
					for (Automaton a : san.getAutomata()) {
						State from = a.getStateById(gw.getId());
						if (from != null) {

							op = new Operator(Operator.OPERATOR_GREATER_THAN);

							op.setOperand1(new FunctionSt(a, 0));
							op.setOperand2(from);

							f_Gateway_Functions.add(op);
						}
					}
				} else {
					// for every automaton, a state must be reached
					for (Automaton a : san.getAutomata()) {
						State to = a.getStateById(gw.getId());
						if (to != null) {
							op = new Operator(Operator.OPERATOR_LESS_EQUAL_THAN);

							op.setOperand1(new FunctionSt(a, 0));
							op.setOperand2(to);

							f_Gateway_Functions.add(op);
						}
					}
				}
			}

			f_AND_Functions.add(this.createSumOfFunctionNodes(
					f_Gateway_Functions, Operator.OPERATOR_AND));
		}

		FunctionNode f_conjFunction = this.createSumOfFunctionNodes(
				f_AND_Functions, Operator.OPERATOR_OR);
		FunctionVariable f_reachable_states = new FunctionVariable(
				"f_reachable_states_by_syncs", f_conjFunction);
		san.addVariable(f_reachable_states);

		return f_reachable_states;
	}

	/*
	 * Creates a function for reachability based on resources application
	 * on the SAN instance
	 */
	private FunctionVariable createReachabilityFunctionByResources(
			SAN san, boolean i_resource_models, HashMap<Resource, ResourceAutomaton> resource_automata) {
		ArrayList<FunctionNode> f_AND_Functions = new ArrayList<FunctionNode>();

		for (Resource r : this.bpModel.getResources()) {

			// operator: f_used_qty_of == St(resource automaton) or f_used_qty_of <= qty
			Operator op;
			// For each resource: with resource automata under random choice, the used quantity
			// must equal the automaton state. Otherwise the used quantity must not exceed qty. The
			// terms for all resources are ANDed.
			if (i_resource_models
					&& r.getAccessDiscipline() == Resource.RANDOM_CHOICE_ACCESS) {
				op = new Operator(Operator.OPERATOR_EQUAL);

				Variable fO = san.getVariable("f_used_qty_of__" + r.getId());
				op.setOperand1(fO);
				op.setOperand2(new FunctionSt(resource_automata.get(r)));
			} else {
				// seting operator f_used_qty_of <= qty
				op = new Operator(Operator.OPERATOR_LESS_EQUAL_THAN);

				Variable fO = san.getVariable("f_used_qty_of__" + r.getId());
				op.setOperand1(fO);

				Variable qty = san.getVariable("qty__" + r.getId());
				op.setOperand2(qty);
			}

			f_AND_Functions.add(op);
		}

		FunctionNode f_conjFunction = this.createSumOfFunctionNodes(
				f_AND_Functions, Operator.OPERATOR_AND);
		FunctionVariable f_reachable_states = new FunctionVariable(
				"f_reachable_states_qty_resources", f_conjFunction);
		san.addVariable(f_reachable_states);

		return f_reachable_states;
	}

	/*
	 * Assessing each SAN instance to include the resource management sub-SAN
	 * (RMS)
	 */
	private void includeResourceManagement(boolean i_resource_models) {
		// creating a complex set of automata (composing the submodel (SAN+RAN))
		for (SAN san : this.sanModels) {
			// creating common variables
			this.createBasicalVariables(san);

			// creating service-related elements (events, states, etc)
			HashMap<Resource, ResourceAutomaton> resource_automata = this
					.createResourceManagementElements(san, i_resource_models);

			for (Resource resource : this.bpModel.getResources()) {
				// creating resource utilization results
				this.createResultResourceUtilization(resource, san);
			}

			// create reachability function for symbolic occupation
			san.setReachabilityFunction(this
					.createReachabilityFunctionByResources(san,
							i_resource_models, resource_automata));

			this.createResultsForActivitities(san);
		}
	}

	private FunctionNode createParcialReachabilityFunction(SAN san,
			boolean i_resource_models, HashMap<Resource, ResourceAutomaton> resource_automata) {
		ArrayList<FunctionNode> f_AND_Functions = new ArrayList<FunctionNode>();

		// for every automaton
		// q1 = k1 (...) qi = ki

		Operator op;
		// Every automaton must hold number_of_instances tokens in its initial state, or 1 when
		// that variable is absent. With resource automata, each one must also be in state 0.
		Variable numberOfInstances = san
				.getVariable("number_of_instances");
		for (Automaton a : san.getAutomata()) {
			op = new Operator(Operator.OPERATOR_EQUAL);

			FunctionNb fn = new FunctionNb(a.getStates().get(0));
			op.setOperand1(fn);

			if (numberOfInstances == null) {
				op.setOperand2(new ConstValue<Integer>(1));
			} else {
				op.setOperand2(numberOfInstances);
			}

			f_AND_Functions.add(op);
		}

		for (Resource r : this.bpModel.getResources()) {

			if (i_resource_models
					&& r.getAccessDiscipline() == Resource.RANDOM_CHOICE_ACCESS) {
				op = new Operator(Operator.OPERATOR_EQUAL);

				op.setOperand1(new FunctionSt(resource_automata.get(r)));
				op.setOperand2(new ConstValue<Integer>(0));

				f_AND_Functions.add(op);
			}
		}

		return this.createSumOfFunctionNodes(f_AND_Functions, Operator.OPERATOR_AND);
	}

	/**
	 * Expects createBasicalVariables to have run first, since renamed activity events remove the
	 * rate_<old id> variable it made.
	 */
	private HashMap<Resource, ResourceAutomaton> createResourceManagementElements(
			SAN san, boolean i_resource_models) {
		HashMap<String, RequirementExpression> activityRequirements = this.bpModel
				.getActivityRequirements();

		// retrieving static rate event
		Variable rate_const_sync = san.getVariable(SYNC_RATE_NAME);

		// initializing auxiliary variables
		ArrayList<ResourceAutomaton> resourceAutomata = new ArrayList<ResourceAutomaton>();
		HashMap<Resource, HashSet<Integer>> resource_instances = new HashMap<Resource, HashSet<Integer>>();
		HashMap<Resource, ResourceAutomaton> resourceOwnManager = new HashMap<Resource, ResourceAutomaton>();

		// creating variables related to resources
		this.createVariablesForResources(san, resource_instances);

		// creating specific resource automata
		if (i_resource_models) {
			ResourceAutomaton raux;
			// Resource automata are numbered after the existing automata: with 4 automata the
			// first is "A4__<resource id>". pool ranges from 0 to qty.
			int a_index = san.getAutomata().size();

			for (Resource r : this.bpModel.getResources()) {
				if (r.getAccessDiscipline() == Resource.RANDOM_CHOICE_ACCESS) {
					RangeVariable pool = new RangeVariable("pool__"
							+ r.getId(), new ConstValue<Integer>(0),
							san.getVariable("qty__" + r.getId()));

					san.addVariable(pool);

					raux = new ResourceAutomaton(
							this.getResourceAutomatonName(a_index, r.getId()), pool,
							r.getQuantity(), san);
					resourceAutomata.add(raux);
					resourceOwnManager.put(r, raux);
					a_index++;
				}
			}
		}

		State s1;
		State s2;
		State s3;
		Transition t1;
		Transition t2;
		Event request;
		Event available;

		// adding each activity with own requirements to SAN model
		Automaton automaton;
		for (String id : activityRequirements.keySet()) {
			RequirementExpression pairs = activityRequirements.get(id);
			// the DNF is simplified into an array of mapping begins:
			// req_1 OR req_2 OR ... OR req_n
			// v1 [resource1 multiplicity1, resource2 multiplicity2... ]
			// v2 [resource1 multiplicity3, resource2 multiplicity4... ]
			// . . .
			// vn [resourcen multiplicityn, ...]
			ArrayList<ArrayList<Requirement>> simplifiedDNF = pairs
					.getSimplifiedDNF();

			int i_dnf = 1;
			request = san.getEvent(SAN.getRequestActivityEventName(id));
			available = san.getEvent(SAN.getActivityEventName(id));
			t1 = san.getTransitionByEvent(request);
			s1 = t1.getOrigin();
			s2 = t1.getDestiny();

			t2 = san.getTransitionByEvent(available);
			s3 = t2.getDestiny();

			// changing the id of the top transition to: activity_requestid__1
			ActivityNode activity = bpModel.getActivities().get(id);
			// if there are alternative requirement sets

			if (simplifiedDNF.size() > 1) {
				// removing old elements
				san.removeEvent(request);
				// With several alternative sets, the existing request and activity events are
				// renamed with suffix __1. Their rate variables are removed so that new ones
				// follow the new ids, and the state/event pair is registered again with the
				// renamed event.
				san.removeVariable("rate_" + request.getId());

				// updating ids:
				request.setId(this
						.getReplicatedRequestActivityEventName(id, i_dnf));
				san.addEvent(request);

				// updating ids:
				san.removeEvent(available);
				san.removeVariable("rate_" + available.getId());
				available.setId(this.getReplicatedActivityEventName(id, i_dnf));
				san.addEvent(available);

				san.removeState(activity, s2);
				san.addPairStateEvent(activity, s2, available);
			}

			// first resource requirement is added to first event
			this.addRequirementsToModel(i_resource_models, simplifiedDNF.get(0), san, request,
					available, t2.getOrigin(), resourceOwnManager, resourceAutomata,
					resource_instances);

			// remaining alternative requirement sets
			i_dnf++;
			// Each alternative from 2 to n gets request and activity events suffixed __i, plus a
			// new intermediate state between the same s1 and s3. This gives parallel paths: three
			// alternatives give suffixes __1, __2 and __3.
			for (; i_dnf <= simplifiedDNF.size(); i_dnf++) {
				// creating a new SAN transition. First we create a intermadite
				// state
				ArrayList<Requirement> resourceArray = simplifiedDNF
						.get(i_dnf - 1);

				// creating a possible new event
				request = new Event(
						this.getReplicatedRequestActivityEventName(id, i_dnf),
						Event.LOCAL_EVENT, rate_const_sync);
				san.addEvent(request);

				// creating a new synchronization event

				available = new Event(
						this.getReplicatedActivityEventName(id, i_dnf),
						Event.LOCAL_EVENT);
				san.addEvent(available);

				// creating new elements based on previous
				automaton = s1.getAutomaton();

				// creating intermediary state
				State intermediate = new State("", automaton);
				try {
					new Transition(s1, intermediate, request);
				} catch (InvalidStateException e) {
					e.printStackTrace();
				}

				try {
					new Transition(intermediate, s3, available);
				} catch (InvalidStateException e) {
					e.printStackTrace();
				}

				// storing state/event pair
				san.addPairStateEvent(activity, intermediate, available);

				// adding the resource requirements to the new event (see DNF)
				this.addRequirementsToModel(i_resource_models, resourceArray, san, request,
						available, intermediate, resourceOwnManager, resourceAutomata,
						resource_instances);
			}
		}

		// removing all resource automata that were NOT related to any
		// activity
		for (ResourceAutomaton ra : resourceAutomata) {
			// addRequirementsToModel removes every resource automaton it uses from
			// resourceAutomata, so only unused ones are left here to delete from san.
			san.removeResourceAutomaton(ra);
		}

		san.renameObjects();

		// correcting functions related to used_qty_of_resources functions
		for (Resource resource : this.bpModel.getResources()) {
			// Must run after all activities are added, because occupied states and
			// resource_instances are filled while requirements are added.
			this.correctUsedQtyResourceFunction(i_resource_models, resource,
					resourceOwnManager, san);

			// correcting all f_if_available functions to be based on actual
			// resource instances
			this.correctIsAvalaibleResourceFunction(resource,
					resource_instances, san);
		}

		return resourceOwnManager;
	}

	private void addRequirementsToModel(boolean i_resource_models,
			ArrayList<Requirement> requirementList, SAN san, Event e1,
			Event e2, State s3, HashMap<Resource, ResourceAutomaton> resourceOwnManager,
			ArrayList<ResourceAutomaton> resourceAutomata,
			HashMap<Resource, HashSet<Integer>> resource_instances) {

		// Counts units per resource: requirements [R, R, S] give R -> 2 and S -> 1. Each resource
		// is then handled once with its count k.
		HashMap<Resource, Integer> occurrences = new HashMap<Resource, Integer>();
		for (Requirement r : requirementList) {
			Integer occ = occurrences.get(r.getResource());
			if (occ == null) {
				occurrences.put(r.getResource(), 1);
			} else {
				occurrences.put(r.getResource(), (occ + 1));
			}
		}

		ArrayList<Resource> resourceVisited = new ArrayList<Resource>();
		for (Requirement r : requirementList) {
			if (!resourceVisited.contains(r.getResource())) {
				resourceVisited.add(r.getResource());
				Integer k = occurrences.get(r.getResource());

				if (i_resource_models
						&& r.getResource().getAccessDiscipline() == Resource.RANDOM_CHOICE_ACCESS) {
					// With resource automata, both events become synchronizing and the automaton
					// gets a jump of k units between them. Removing it from resourceAutomata keeps
					// it in the model.
					ResourceAutomaton a = resourceOwnManager.get(r.getResource());
					resourceAutomata.remove(a);

					e1.setType(Event.SYNCHRONIZING_EVENT);
					e2.setType(Event.SYNCHRONIZING_EVENT);

					a.addJump(k, e1, e2);
				} else {
					// Without an automaton, k is recorded so that f_is_available__<id>__k can be
					// rewritten later.
					resource_instances.get(r.getResource()).add(k);
				}

				// State s3 counts as holding k units of the resource.
				san.addOccupiedStatesByResource(r.getResource(), k, s3);
			}
		}

		this.defineEventRate(i_resource_models, requirementList, occurrences, e1, e2,
				san);
	}

	/**
	 * Merging remaining equivalent states (they appear due PetriNets replicated
	 * transitions)
	 * 
	 * @param a1
	 */
	private void mergeEquivalentStates(Automaton a1) {
		ArrayList<State> states = a1.getStates();

		// With fewer than two states there is nothing to merge.
		if (states.size() < 2) {
			return;
		}

		State s_i;
		State s_j;
		for (int i = 0; i < states.size(); i++) {
			s_i = states.get(i);
			for (int j = i + 1; j < states.size();) {
				s_j = states.get(j);
				if (s_i.getId().equals(s_j.getId())) {
					// the merged state is removed, so j is not advanced unless the merge fails
					try {
						a1.stateMerging(s_i, s_j);
					} catch (InvalidStateMergingException e) {
						e.printStackTrace();
						j++;
					}
				} else {
					j++;
				}
			}
		}
	}

	/**
	 * Reviewing the SAN to reduce the amount of states based on the limitation:
	 * source WITHOUT replication.
	 * */
	private void reduceSANModelPhase1(SAN san) {
		ArrayList<Automaton> automata = san.getAutomata();

		for (int i = 0; i < automata.size(); i++) {
			for (State absorbing : automata.get(i).getAbsorbingStates()) {
				// Ids recorded at AND/OR splits and at AND/OR join outputs are skipped in this
				// phase.
				if (!replicatedAbsorbingIds.contains(absorbing.getId())
						&& !replicatedSourcesIds.contains(absorbing.getId())) {
					// absorbing state id NOT replicated
					ArrayList<State> states = san.getSourcesById(absorbing
							.getId());

					// Only an id that starts exactly one automaton is joined here. Ids with
					// several starts are left to phase 2, which clones the model.
					if (states != null && states.size() == 1) {
						this.applyConcatenation(san, absorbing, states.get(0));
						// Concatenation changes the automata, so the scan restarts through
						// recursion and this call returns.
						this.reduceSANModelPhase1(san);
						return;
					}
				}
			}
		}
	}

	/**
	 * Reviewing the SAN to reduce the amount of states based on the limitation:
	 * source WITH replication. When several sources are found, cloned models
	 * are created.
	 * */
	private void reduceSANModelPhase2(SAN san, double syncRate, double xorRate) {
		ArrayList<Automaton> automata = san.getAutomata();

		Automaton automaton;
		for (int i = 0; i < automata.size(); i++) {
			automaton = automata.get(i);
			for (State absorbing : automaton.getAbsorbingStates()) {

				if (!replicatedAbsorbingIds.contains(absorbing.getId())) {
					// absorbing state id NOT replicated

					// looking for equal final nodes
					ArrayList<State> states = san.getSourcesById(absorbing
							.getId());

					// adding duplicated SAN models
					int index = automaton.getStates().indexOf(absorbing);
					State aux;

					if (states != null && states.size() > 0) {

						for (int j = 1; j < states.size(); j++) {
							aux = states.get(j);
							int automatonIndex = automata.indexOf(aux
									.getAutomaton());

							// creating clone for replication
							SAN clone = (SAN) san.clone(SYNC_RATE_NAME,
									syncRate, SPLIT_RATE_NAME, xorRate);
							// Each extra source j >= 1 gets its own copy of the model, in which
							// the absorbing state is joined to that source. The clone is taken
							// before san itself is concatenated, so it still holds the unjoined
							// layout.
							sanModels.add(clone);
							ArrayList<Automaton> cloneAutomata = clone
									.getAutomata();
							Automaton autoClone = cloneAutomata
									.get(automatonIndex);

							Automaton a = cloneAutomata.get(i);

							// Positions found in san (automaton index i, the state index and
							// automatonIndex) are reused in the clone. This requires the clone to
							// list automata and states in the same order.
							this.applyConcatenation(clone, a.getStates()
									.get(index), autoClone.getStates().get(0));

							// reviewing replicated model
							this.reduceSANModelPhase2(clone, syncRate, xorRate);
						}

						// reviewing model after replications
						this.applyConcatenation(san, absorbing, states.get(0));

						// Concatenation changes the automata list, so the scan restarts from the
						// top through recursion and this call returns at once.
						this.reduceSANModelPhase2(san, syncRate, xorRate);

						return;
					}

				}
			}
		}
	}

	/**
	 * Reviewing the SAN to reduce the amount of states based on the limitation:
	 * absorbing WITH replication. When replicable absorbing nodes are found,
	 * create separated models.
	 * */
	private void reduceSANModelPhase3(SAN san, double syncRate, double xorRate) {
		ArrayList<Automaton> automata = san.getAutomata();

		Automaton automaton;
		State absorbing;
		State sourceAutomaton1;
		State sourceAutomaton2;
		// The scan runs from the last automaton down. An automaton whose initial state carries a
		// join output id is joined in san to the first absorbing state with that id. Each further
		// absorbing state with that id gets its own cloned model.
		for (int i = automata.size() - 1; i >= 0; i--) {
			automaton = automata.get(i);

			sourceAutomaton1 = automaton.getStates().get(0);
			if (replicatedAbsorbingIds.contains(sourceAutomaton1.getId())) {
				// new SAN for replication
				ArrayList<State> absorbingStates = san
						.getAbsorbingStatesById(sourceAutomaton1.getId());

				// for each replicated absorbing from other SAN
				for (int j = 1; j < absorbingStates.size(); j++) {
					absorbing = absorbingStates.get(j);
					// matching the index of absorbing in its automaton
					int automatonIndex = automata.indexOf(absorbing
							.getAutomaton());
					// absIndex and automatonIndex are positions in san and are reused in the
					// clone, so the clone must keep the same order.
					int absIndex = absorbing.getAutomaton().getStates()
							.indexOf(absorbing);

					// creating clone for replication
					SAN clone = (SAN) san.clone(SYNC_RATE_NAME, syncRate,
							SPLIT_RATE_NAME, xorRate);

					sanModels.add(clone);
					ArrayList<Automaton> cloneAutomata = clone.getAutomata();
					Automaton cAut = cloneAutomata.get(automatonIndex);

					Automaton a = cloneAutomata.get(i);

					this.applyConcatenation(clone, cAut.getStates().get(absIndex),
							a.getStates().get(0));

					// reviewing replicated model
					this.reduceSANModelPhase3(clone, syncRate, xorRate);
				}

				// model after replications
				sourceAutomaton2 = automaton.getStates().get(0);
				this.applyConcatenation(san, absorbingStates.get(0), sourceAutomaton2);

				this.reduceSANModelPhase3(san, syncRate, xorRate);
				return;
			}
		}
	}

	/**
	 * Finalizing SAN models verifying if there are still XOR join states and
	 * elements without sources/absorbing
	 */
	private void reduceSANModelPhase4() {
		// removing state/event from SANs that refer to XOR joins
		ArrayList<State> states;
		State state;

		ArrayList<State> absorbingStates;
		State absorbing;
		Event event;

		for (SAN san : this.sanModels) {

			for (Automaton a : san.getAutomata()) {
				for (int i = 0; i < a.getStates().size(); i++) {
					state = a.getStates().get(i);
					// XOR join states are suppressed along with the event of their first outgoing
					// transition. When there is no outgoing transition, a null event is passed to
					// removeEvent.
					if (joinXORgatewaysIds.contains(state.getId())) {
						// retrieving event to be removed
						if (state.getAutomaton().getOutputTransitions(state)
								.size() == 0) {
							event = null;
						} else {
							event = state.getAutomaton()
									.getOutputTransitions(state).get(0)
									.getEvents().get(0);
						}

						try {
							state.getAutomaton().stateSuppression(state);
							san.removeEvent(event);
							// The next state has moved into position i.
							i--;
						} catch (InvalidStateSuppressionException e) {
							System.out.println(">>>> Warning:");
							e.printStackTrace();
						}
					}
				}

				states = a.getStates();
				absorbingStates = a.getAbsorbingStates();

				State s1 = states.get(0);

				// This loop ends when merging empties the absorbing list or a merge fails. Every
				// absorbing state is merged into the initial state s1.
				while (absorbingStates.size() > 0) {
					absorbing = absorbingStates.get(0);
					try {
						a.stateMerging(s1, absorbing);
					} catch (InvalidStateMergingException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}
	}

	private void removeDuplicatedModels() {

		// Later models that are structurally equal to an earlier one are removed, so the first one
		// found is kept. j stays put after a removal.
		for (int i = 0; i < sanModels.size(); i++) {
			for (int j = i + 1; j < sanModels.size();) {
				if (sanModels.get(i).verifyStructuralEquivalence(
						sanModels.get(j))) {
					sanModels.remove(j);
				} else {
					j++;
				}
			}
		}
	}
}
