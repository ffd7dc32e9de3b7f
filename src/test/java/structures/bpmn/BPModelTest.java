/*
 * Loads BPMN models from DOT files, with and without resource and requirement declarations, and
 * checks the parsed nodes, gateway types and functions, edge probabilities, resources and
 * requirement expressions. A saved model must load back with the same nodes and edges. Syntax
 * errors must raise the ParseException of the parser that read the file, with the line and column.
 * Semantic errors must raise ModelSemanticalErrorException naming the element at fault.
 */
package structures.bpmn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import exceptions.ModelSemanticalErrorException;
import structures.resources.Resource;

public class BPModelTest {

	private static final String R = "src/test/resources/";
	private static final String EXAMPLE = "examples/input/bpmn_health_care_system";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsTheHealthCareExampleWithItsResourcesAndRequirements() throws Exception {
		BPModel model = BPModel.loadFromDOTFile(EXAMPLE + ".dot", EXAMPLE + "_resources.conf", EXAMPLE + "_requirements.conf");

		assertEquals(1, model.getStartEvents().size());
		// Node maps are keyed by node id, so get("start") finds the start event; its label is the
		// display text.
		assertEquals("Patient arrives", model.getStartEvents().get("start").getLabel());
		assertEquals(1, model.getEndEvents().size());
		assertEquals(10, model.getActivities().size());
		assertEquals(6, model.getGateways().size());
		assertEquals(GatewayNode.TYPE_GATEWAY_XOR, model.getGateways().get("urgency_split").getType());
		assertEquals(GatewayNode.TYPE_GATEWAY_AND, model.getGateways().get("exams_join").getType());
		assertEquals(GatewayNode.TYPE_GATEWAY_OR, model.getGateways().get("care_split").getType());
		assertEquals(GatewayNode.FUNCTION_SPLIT, model.getGateways().get("care_split").getFunction());

		// Expects emergency to be the first outgoing edge of urgency_split, with a probability of
		// 0.3 compared exactly (delta 0).
		Edge branch = model.getAdjacencies().get("urgency_split").get(0);
		assertEquals("emergency", branch.getHead().getId());
		assertEquals(0.3, branch.getProbability(), 0);

		assertEquals(4, model.getResources().size());
		// Resources come as a collection rather than a map, so the loop finds lab by id and checks
		// only its access discipline.
		for (Resource resource : model.getResources())
			if (resource.getId().equals("lab"))
				assertEquals(Resource.TIME_SHARING_ACCESS, resource.getAccessDiscipline());
		// Each requirement prints as [resource,quantity of work], "." joins an and, "+" joins an
		// or, and each operator node is bracketed.
		assertEquals("(([doctor,1.0].[nurse,0.5])+[nurse,2.0])", model.getActivityRequirements().get("consult").toString());
	}

	private static TreeSet<String> edges(BPModel model) {
		// A TreeSet of tail->head strings makes the comparison ignore the order of edges and how
		// they are grouped by node.
		TreeSet<String> edges = new TreeSet<String>();
		for (String id : model.getAdjacencies().keySet())
			for (Edge edge : model.getAdjacencies().get(id))
				edges.add(edge.getTail().getId() + "->" + edge.getHead().getId());
		return edges;
	}

	@Test
	public void xorBranchProbabilitiesThatAddUpToOneAreAccepted() throws Exception {
		// 0.7 + 0.2 + 0.1 is 0.9999999999999999 in double arithmetic.
		BPModel model = BPModel.loadFromDOTFile(R + "xor_branches.dot");
		assertEquals(3, model.getAdjacencies().get("x1").size());
	}

	@Test
	public void aSavedModelLoadsAgain() throws Exception {
		BPModel model = BPModel.loadFromDOTFile(R + "and_model.dot");
		File file = folder.newFile("saved.dot");
		model.saveAsDOTFile(file.getPath());

		// Reloading compares the ids of all four node maps, one label and the edge set.
		BPModel loaded = BPModel.loadFromDOTFile(file.getPath());
		assertEquals(model.getActivities().keySet(), loaded.getActivities().keySet());
		assertEquals("B", loaded.getActivities().get("b").getLabel());
		assertEquals(model.getGateways().keySet(), loaded.getGateways().keySet());
		assertEquals(model.getStartEvents().keySet(), loaded.getStartEvents().keySet());
		assertEquals(model.getEndEvents().keySet(), loaded.getEndEvents().keySet());
		assertEquals(edges(model), edges(loaded));
	}

	@Test
	public void syntaxErrorsGiveEachParsersParseException() throws Exception {
		try {
			// The model, resources and requirements files each have their own parser and
			// ParseException class, so each catch clause also checks which parser reported the
			// error.
			BPModel.loadFromDOTFile(R + "syntax_error.dot");
			fail();
		} catch (parser.simpledot.ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 3, column 7"));
		}
		BPModel model = BPModel.loadFromDOTFile(R + "and_model.dot");
		try {
			model.addResourcesDeclaration(R + "syntax_error_resources.conf");
			fail();
		} catch (parser.resources.ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 2, column 13"));
		}
		// A valid resources file is loaded first, since a requirement naming an undeclared
		// resource is itself an error, as the r3 case below shows.
		model.addResourcesDeclaration(R + "and_model_resources.conf");
		try {
			model.addResourceRequirementsDeclaration(R + "syntax_error_requirements.conf");
			fail();
		} catch (parser.requirements.ParseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("line 1, column 14"));
		}
	}

	@Test
	public void semanticErrorsNameTheElementAtFault() throws Exception {
		try {
			BPModel.loadFromDOTFile(R + "xor_sum.dot");
			fail();
		} catch (ModelSemanticalErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Gateway \"x1\""));
		}
		try {
			// r3 is named in the requirements file but not declared in the resources file, so the
			// load fails on the requirement.
			BPModel.loadFromDOTFile(R + "and_model.dot", R + "and_model_resources.conf", R + "undeclared_resource_requirements.conf");
			fail();
		} catch (ModelSemanticalErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("identified by \"r3\""));
		}
		BPModel model = BPModel.loadFromDOTFile(R + "and_model.dot");
		try {
			model.addResourcesDeclaration(R + "duplicate_resources.conf");
			fail();
		} catch (ModelSemanticalErrorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("\"r1\" was declared more than once"));
		}
		// A rejected declaration leaves the model with no resources at all, not even the first r1.
		assertEquals(0, model.getResources().size());
	}
}
