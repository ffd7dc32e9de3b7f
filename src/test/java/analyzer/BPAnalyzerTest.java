/*
 * Checks BPAnalyzer on models loaded from DOT files. verifyORBlocks must map each OR split id to
 * the id of its matching join, and must throw InvalidORBlockException when a split is closed by a
 * different join. isSeriesParallel must accept the health care example and reject the bridge
 * model.
 */
package analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

import exceptions.InvalidORBlockException;
import structures.bpmn.BPModel;

public class BPAnalyzerTest {

	private static final String R = "src/test/resources/";

	/**
	 * Loads the file anew on each call, so no analyzer state carries over from one check to the
	 * next.
	 */
	private BPAnalyzer analyzer(String file) throws Exception {
		return new BPAnalyzer(BPModel.loadFromDOTFile(file));
	}

	@Test
	public void verifyORBlocksPairsEachORSplitWithItsJoin() throws Exception {
		HashMap<String, String> expected = new HashMap<String, String>();
		expected.put("o1", "o2");
		assertEquals(expected, analyzer(R + "or_model.dot").verifyORBlocks());
		expected.clear();
		expected.put("care_split", "care_join");
		assertEquals(expected, analyzer("examples/input/bpmn_health_care_system.dot").verifyORBlocks());
	}

	@Test
	public void verifyOrConsistencyRunsOnAFreshAnalyzer() throws Exception {
		// Passes as long as no exception is thrown; nothing about the result is asserted.
		analyzer(R + "or_model.dot").verifyOrConsistency();
	}

	@Test(expected = InvalidORBlockException.class)
	public void verifyORBlocksRefusesAnORSplitClosedByAnotherJoin() throws Exception {
		analyzer(R + "or_unclosed.dot").verifyORBlocks();
	}

	@Test
	public void isSeriesParallel() throws Exception {
		assertTrue(analyzer("examples/input/bpmn_health_care_system.dot").isSeriesParallel());
		assertFalse(analyzer(R + "bridge.dot").isSeriesParallel());
	}
}
