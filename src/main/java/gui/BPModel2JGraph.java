package gui;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.shape.mxStencilShape;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxLayoutManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.SwingConstants;

import structures.bpmn.ActivityNode;
import structures.bpmn.BPModel;
import structures.bpmn.EndEventNode;
import structures.bpmn.GatewayNode;
import structures.bpmn.Node;
import structures.bpmn.StartEventNode;
import structures.san.Automaton;
import structures.san.Event;
import structures.san.ResourceAutomaton;
import structures.san.SAN;
import structures.san.State;
import structures.san.Transition;

/**
 * This class converts a business process model to a JGraph object.
 * 
 */
public class BPModel2JGraph {
	// The directory containing the shapes' information
	private static String resourcesDirectory = "resources/shapes/";

	/**
	 * Keys into bpShapeNames. createGraph picks the gateway keys from the numeric type of each
	 * gateway node.
	 */
	private static short BPMN_START_EVENT = 1;
	public static short BPMN_END_EVENT = 2;
	public static short BPMN_ACTIVITY = 3;
	public static short BPMN_AND_GATEWAY = 4;
	public static short BPMN_XOR_GATEWAY = 5;
	public static short BPMN_OR_GATEWAY = 6;

	// Names of the shape types used for customizing the components of JGraph
	private HashMap<Short, String> bpShapeNames = new HashMap<Short, String>();

	/**
	 * Creates a new BPModel2JGraph object
	 */
	public BPModel2JGraph() {
		// Shapes are registered at construction, so the "shape=<name>" styles used by convert can
		// resolve.
		loadBPMNShapes();
	}

	/**
	 * Converts a given BPModel object to a JGraph object
	 * 
	 * @param bp
	 *            business process to be converted
	 * @return a JGraph object
	 */
	public mxGraph convert(BPModel bp) {
		// Initializes the required objects
		mxGraph gpResult = new mxGraph();

		// Creates an internal JGraph object representing the business process
		createGraph(bp, gpResult);

		// Organizes the graph nodes
		mxCompactTreeLayout layout = new mxCompactTreeLayout(gpResult);

		// The update pair groups the layout's position changes into one model change.
		gpResult.getModel().beginUpdate();
		layout.execute(gpResult.getDefaultParent());
		gpResult.getModel().endUpdate();

		return gpResult;
	}

	/**
	 * Converts a SAN model to a JGraph object. A SAN model is represented by a
	 * collection of JGraphs
	 * 
	 * @param san
	 *            SAN model to be converted
	 * @return a collection of JGraph objects
	 */
	public ArrayList<mxGraph> convert(SAN san) {
		ArrayList<mxGraph> result = createGraphs(san);

		// Organizes the graph nodes
		for (mxGraph jg : result) {
			// One hierarchical layout per automaton graph, oriented with SwingConstants.NORTH.
			mxHierarchicalLayout layout = new mxHierarchicalLayout(jg,
					SwingConstants.NORTH);
			jg.getModel().beginUpdate();
			layout.execute(jg.getDefaultParent());
			jg.getModel().endUpdate();
		}

		return result;
	}

	/**
	 * Gets the XML information of a shape
	 * 
	 * @param shapeName
	 *            name of the shape
	 * @return the XML containing the shape information
	 * @throws IOException
	 */
	private String getShapeXML(String shapeName) throws IOException {
		// Initializes the required objects
		InputStream is = getClass().getResourceAsStream(
				resourcesDirectory + shapeName);
		// There is no leading slash, so the path resolves relative to this class's package.
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(reader);
		String shapeXML = "";
		String line;

		// Gets the shape's XML
		while ((line = br.readLine()) != null) {
			// readLine drops line terminators, so the lines are joined with no separator.
			shapeXML += line;
		}

		// Closes the file
		br.close();

		return shapeXML;
	}

	/**
	 * Gets the shape of the components used in a business process: start events,
	 * end events, activities, gateways (AND, XOR and OR)
	 */
	public void loadBPMNShapes() {
		String shapeXML;

		// The first IOException skips the remaining shapes. Their keys then map to null and
		// produce the style "shape=null".
		try {
			// Loads the start event shape
			shapeXML = getShapeXML("BPMN/Start-Event.shape");
			bpShapeNames.put(BPMN_START_EVENT, addStencilShape(shapeXML));
			// Loads the end node shape
			shapeXML = getShapeXML("BPMN/End-Event.shape");
			bpShapeNames.put(BPMN_END_EVENT, addStencilShape(shapeXML));
			//Loads the activity node shape 
			shapeXML = getShapeXML("BPMN/Task.shape");
			bpShapeNames.put(BPMN_ACTIVITY, addStencilShape(shapeXML));
			// Loads the AND gateway node shape
			shapeXML = getShapeXML("BPMN/Gateway-Parallel-AND.shape");
			bpShapeNames.put(BPMN_AND_GATEWAY, addStencilShape(shapeXML));
			// Loads the XOR gateway node shape
			shapeXML = getShapeXML("BPMN/Gateway-Exclusive-XOR-Data-Based.shape");
			bpShapeNames.put(BPMN_XOR_GATEWAY, addStencilShape(shapeXML));
			// Loads the OR gateway node shape
			shapeXML = getShapeXML("BPMN/Gateway-Inclusive-OR.shape");
			bpShapeNames.put(BPMN_OR_GATEWAY, addStencilShape(shapeXML));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a shape definition to a global variable in JGraph, skipping any
	 * text before the first XML tag
	 * 
	 * @param shapeXML
	 *            XML definition of the shape
	 * @return the name of the shape
	 */
	private String addStencilShape(String shapeXML) {
		// Initializes the shape
		String xml = shapeXML.substring(shapeXML.indexOf("<"));
		// Drops any text before the first "<". If the input has no "<", indexOf gives -1 and
		// substring throws.
		mxStencilShape shape = new mxStencilShape(xml);

		// Adds the shape to the global variable of JGraph
		String shapeName = shape.getName();
		// The shape goes into a static registry shared by all canvases, so a later shape with the
		// same name replaces it.
		mxGraphics2DCanvas.putShape(shapeName, shape);

		return shapeName;
	}

	/**
	 * Creates a JGraph object representing the business process
	 * 
	 * @param bp
	 *            business process
	 * @param gp
	 *            JGraph object to be built
	 */
	private void createGraph(BPModel bp, mxGraph gp) {
		// A null model leaves the graph empty.
		if (bp == null) {
			return;
		}

		// Initializes the required variables
		HashMap<Node, Object> map = new HashMap<Node, Object>();
		Object parent = gp.getDefaultParent(); // JGraph parent node

		// Maps all start events
		for (StartEventNode node : bp.getStartEvents().values()) {
			// Every vertex starts at 0,0 and the layout in convert places it. Events are 40x40 and
			// activities are 80x30.
			map.put(node, gp.insertVertex(parent, null, node.getLabel(), 0, 0,
					40, 40, "shape=" + bpShapeNames.get(BPMN_START_EVENT)));
		}
		// Maps all end events
		for (EndEventNode node : bp.getEndEvents().values()) {
			map.put(node, gp.insertVertex(parent, null, node.getLabel(), 0, 0,
					40, 40, "shape=" + bpShapeNames.get(BPMN_END_EVENT)));
		}
		// Maps all activities
		for (ActivityNode node : bp.getActivities().values()) {
			map.put(node, gp.insertVertex(parent, null, node.getLabel(), 0, 0,
					80, 30, "shape=" + bpShapeNames.get(BPMN_ACTIVITY)));
		}
		// Maps all gateway nodes
		short gtName = 0;

		// For a type other than AND, OR or XOR, gtName keeps the previous gateway's value. For the
		// first gateway that value is 0, which has no shape entry.
		for (GatewayNode node : bp.getGateways().values()) {
			switch (node.getType()) {
			// AND
			case GatewayNode.TYPE_GATEWAY_AND:
				gtName = BPModel2JGraph.BPMN_AND_GATEWAY;
				break;

			// OR
			case GatewayNode.TYPE_GATEWAY_OR:
				gtName = BPModel2JGraph.BPMN_OR_GATEWAY;
				break;
			// XOR
			case GatewayNode.TYPE_GATEWAY_XOR:
				gtName = BPModel2JGraph.BPMN_XOR_GATEWAY;
				break;
			}

			// Gateways are drawn without a label.
			map.put(node, gp.insertVertex(parent, null, null, 0, 0, 40, 40,
					"shape=" + bpShapeNames.get(gtName)));
		}

		// Creates all edges of the graph
		bp.clearNodeStatus();

		// Visited flags are cleared first so the walk from each start event adds each node's
		// outgoing edges once. Nodes unreachable from a start event get no edges.
		for (StartEventNode node : bp.getStartEvents().values()) {
			createEdges(gp, map, node);
		}
	}

	/**
	 * Creates all edges of the graph that have a given node as the origin
	 * 
	 * @param gp
	 *            JGraph object under construction
	 * @param map
	 *            map from model information to JGraph nodes
	 * @param node
	 *            node under analysis
	 */
	private void createEdges(mxGraph gp, HashMap<Node, Object> map, Node node) {
		// Checks if the node was already traversed
		if (node == null)
			return;
		// Stops recursion on cycles, and stops duplicate edges when a node is reached along
		// several paths.
		if (node.isVisited())
			return;

		// Creates the links from all of its output nodes
		Object parent = gp.getDefaultParent(); // JGraph parent node

		// Marked before recursing, so a loop back to this node returns at once.
		node.setVisited(true);

		for (Node o : node.getOutputs()) {
			// The edge is inserted even when the target was already visited, so joins and back
			// edges still appear.
			gp.insertEdge(parent, null, null, map.get(node), map.get(o));
			createEdges(gp, map, o);
		}
	}

	/**
	 * Creates the JGraph objects representing the SAN model
	 * 
	 * @param san
	 *            SAN model
	 * @return a collection of JGraph objects
	 */
	private ArrayList<mxGraph> createGraphs(SAN san) {
		ArrayList<mxGraph> result = new ArrayList<mxGraph>();

		if (san == null) {
			return result;
		}

		// Initializes the required variables
		HashMap<Automaton, mxGraph> map = new HashMap<Automaton, mxGraph>();
		HashMap<State, Object> map2 = new HashMap<State, Object>();

		// Creates a JGraph object for each automaton
		for (Automaton a : san.getAutomata()) {
			mxGraph jg = new mxGraph();
			result.add(jg);
			map.put(a, jg);

			// Creates the states of the automaton
			Object parent = jg.getDefaultParent(); // JGraph parent node

			for (State s : a.getStates()) {
				// Labels join the automaton id and the state id, e.g. automaton 2, state 0 gives
				// "2_0".
				map2.put(s,
						jg.insertVertex(parent, null, s.getAutomaton().getId()
								+ "_" + s.getId(), 0, 0, 50, 50,
								"shape=ellipse"));
			}

		}

		// Keeps at most two decimals and drops trailing zeros: 0.333 gives "0.33", 1.0 gives "1".
		DecimalFormat df = new DecimalFormat("#.##");

		// Creates the edges of the automaton
		for (Automaton a : san.getAutomata()) {
			mxGraph jg = map.get(a);
			Object parent = jg.getDefaultParent(); // JGraph parent node

			for (State s : a.getStates()) {
				// Gets the output transitions of the state
				ArrayList<Transition> fromState = a.getOutputTransitions(s);
				String strSource = s.getAutomaton().getId() + "_" + s.getId();
				// Adds the transitions to the state
				for (Transition t : fromState) {
					ArrayList<Event> events = t.getEvents();
					// The first event has no leading separator. A transition with no events throws
					// here.
					String strEvent = events.get(0).getId()
							+ (t.getProbability(events.get(0)) != null ? "\n("
									+ df.format(t.getProbability(events.get(0))
											.getValue()) + ")" : "");
					for (int i = 1; i < events.size(); i++) {
						strEvent += ", \n" + events.get(i).getId()
								+ (t.getProbability(events.get(i)) != null ? "\n("
										+ df.format(t
												.getProbability(events.get(i))
												.getValue()) + ") " : " ");
					}

					jg.insertEdge(parent, null, strEvent,
							map2.get(s), map2.get(t.getDestiny()));
				}
			}

		}
		
		
		HashMap<String, Object> nodes_res = new HashMap<String, Object>();
			
		for(ResourceAutomaton r: san.getResourceAutomata()){
			
			mxGraph jg_r = new mxGraph();
			result.add(jg_r);
			
			Object parent = jg_r.getDefaultParent();
			
			// Quantity q gives q+1 states, 0..q. nodes_res is shared by all resource automata, so
			// their ids must differ.
			for(int i = 0; i <= r.getQuantity(); i++){
				nodes_res.put(r.getId() + "_stt_"+ i, jg_r.insertVertex(parent, null, String.valueOf(i), 0, 0, 50, 50,
								"shape=ellipse"));
			}
			
			
			// source state -> (destination state -> events)
			HashMap<Integer, HashMap<Integer, ArrayList<Event>>> edges_r = new HashMap<Integer, HashMap<Integer,ArrayList<Event>>>();
		
			Collection<Integer> jumps = r.getEventsByJump().keySet();
			
			// For jump j, its events move level i to i+j within capacity, and their complements
			// move i to i-j. For example, quantity 2 with jump 1 gives 0→1 and 1→2, plus the
			// complements 1→0 and 2→1.
			for(int j : jumps){
				for(int i = 0; i <= r.getQuantity(); i++){
					// Every level gets an entry, even one that ends with no edges.
					HashMap<Integer,ArrayList<Event>> edges = edges_r.get(i);
					if(edges == null){
						edges = new HashMap<Integer, ArrayList<Event>>();
						edges_r.put(i, edges);
					}
					
					if(i+j <= r.getQuantity()){
						ArrayList<Event> events = edges.get(i+j);
						if(events == null){
							events = new ArrayList<Event>();
							edges.put(i+j, events);
						}
						
						// Events for different jumps that land on the same pair accumulate into
						// one edge label.
						events.addAll(r.getEventsByJump().get(j));
						
					}
					
					if(i-j >= 0){
						ArrayList<Event> events = edges.get(i-j);
						if(events == null){
							events = new ArrayList<Event>();
							edges.put(i-j, events);
						}
						
						for(Event e : r.getEventsByJump().get(j))
						events.add(r.getComplementaryEvents().get(e));
						
					}
					
				}
			}
			
			// One edge per source and target pair, labelled with all of its events.
			for(int from : edges_r.keySet()){
				for(int to : edges_r.get(from).keySet()){
					
					String node_from = r.getId() + "_stt_"+ from;
					String node_to = r.getId() + "_stt_"+ to;
					
					jg_r.insertEdge(parent, null, r.getStrEvents(edges_r.get(from).get(to)), nodes_res.get(node_from), nodes_res.get(node_to));
				}
			}
			
		}
		
		
		return result;
	}

	/**
	 * Layout manager that applies a hierarchical layout oriented with SwingConstants.WEST to cells
	 * that have children.
	 */
	static class HierarchicalLayoutManager extends mxLayoutManager
	{

		mxHierarchicalLayout layout;
		
		HierarchicalLayoutManager(BPModel2JGraph owner, mxGraph graph)
		{
			super(graph);
			this.owner = owner;
			layout = new mxHierarchicalLayout(graph, SwingConstants.WEST);
		}

		public mxIGraphLayout getLayout(Object parent)
		{
			// Returning null tells the manager to skip cells without children.
			return graph.getModel().getChildCount(parent) <= 0 ? null : layout;
		}

		final BPModel2JGraph owner;
	}

	/**
	 * Layout manager that applies a compact tree layout, but only to cells that have children.
	 */
	static class CompactTreeLayoutManager extends mxLayoutManager
	{

		mxCompactTreeLayout layout;
		
		CompactTreeLayoutManager(BPModel2JGraph owner, mxGraph graph)
		{
			super(graph);
			this.owner = owner;
			layout = new mxCompactTreeLayout(graph);
		}

		public mxIGraphLayout getLayout(Object parent)
		{
			// Returning null tells the manager to skip cells without children.
			return graph.getModel().getChildCount(parent) <= 0 ? null : layout;
		}

		final BPModel2JGraph owner;
	}

}
