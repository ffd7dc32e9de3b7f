/*
 * Checks that BPModel2JGraph draws a BPMN model as one mxGraph with a vertex for each node and an
 * edge for each adjacency entry. It also checks that a SAN is drawn as one graph per automaton and
 * per resource automaton.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import com.mxgraph.canvas.mxGraphics2DCanvas;
import com.mxgraph.model.mxICell;
import com.mxgraph.view.mxGraph;

import conversor.BPConversor;
import structures.bpmn.BPModel;
import structures.bpmn.Edge;
import structures.san.SAN;

public class BPModel2JGraphTest {

	private static final String EXAMPLE = "examples/input/bpmn_health_care_system";

	@Test
	public void convertDrawsEachNodeWithALoadedShapeAndEachEdge() throws Exception {
		BPModel model = BPModel.loadFromDOTFile(EXAMPLE + ".dot");
		mxGraph graph = new BPModel2JGraph().convert(model);

		// The expected count adds the four node maps, so each start event, end event, activity and
		// gateway must give exactly one vertex under the default parent.
		Object[] vertices = graph.getChildVertices(graph.getDefaultParent());
		assertEquals(model.getStartEvents().size() + model.getEndEvents().size() + model.getActivities().size()
				+ model.getGateways().size(), vertices.length);
		int edges = 0;
		// Each adjacency list holds the edges leaving one node; their total must equal the number
		// of drawn edges.
		for (ArrayList<Edge> list : model.getAdjacencies().values())
			edges += list.size();
		assertEquals(edges, graph.getChildEdges(graph.getDefaultParent()).length);

		for (Object vertex : vertices) {
			String style = ((mxICell) vertex).getStyle();
			// The style must name a shape other than the literal "null", and a fresh canvas must
			// resolve that style to a registered shape.
			assertTrue(style, style.startsWith("shape=") && !style.equals("shape=null"));
			assertNotNull(style, new mxGraphics2DCanvas().getShape(graph.getCellStyle(vertex)));
		}
	}

	@Test
	public void convertGivesOneGraphPerAutomatonAndResourceAutomaton() throws Exception {
		BPModel model = BPModel.loadFromDOTFile(EXAMPLE + ".dot", EXAMPLE + "_resources.conf", EXAMPLE + "_requirements.conf");
		SAN san = new BPConversor(model).convertBPtoSANWithResources(true, 10, 20, 1).get(0);
		assertEquals(3, san.getResourceAutomata().size());

		ArrayList<mxGraph> graphs = new BPModel2JGraph().convert(san);
		assertEquals(san.getAutomata().size() + san.getResourceAutomata().size(), graphs.size());
		// A resource of quantity q is drawn with the states 0 to q.
		mxGraph last = graphs.get(graphs.size() - 1);
		int quantity = san.getResourceAutomata().get(san.getResourceAutomata().size() - 1).getQuantity();
		// The last graph is drawn from the last resource automaton, since resource automata come
		// after the automata. For example, a quantity of 2 would give the three vertices 0, 1 and
		// 2.
		assertEquals(quantity + 1, last.getChildVertices(last.getDefaultParent()).length);
	}
}
