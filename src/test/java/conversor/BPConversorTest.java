/*
 * Converts small BPMN models to SAN with BPConversor and checks fragments of the text that
 * SAN.saveAs writes, not whole files. The tests cover the plain conversion with one and with three
 * instances, the removal of XOR join states, and the resource variant with and without resource
 * automata.
 */
package conversor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import structures.bpmn.BPModel;
import structures.san.SAN;

public class BPConversorTest {

	private static final String R = "src/test/resources/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the SAN to a fresh file in the temporary folder and reads it back with the default
	 * charset, so the tests can search the saved text.
	 */
	private String saved(SAN san) throws Exception {
		File file = folder.newFile();
		san.saveAs(file.getPath());
		return new String(Files.readAllBytes(file.toPath()));
	}

	private BPModel modelWithResources() throws Exception {
		// The three-argument load takes the model, its resources file and its requirements file
		// together.
		return BPModel.loadFromDOTFile(R + "and_model.dot", R + "and_model_resources.conf", R + "and_model_requirements.conf");
	}

	@Test
	public void convertBPtoSANWritesAutomataEventsAndResults() throws Exception {
		// The arguments are sync rate 10, split rate 20 and one instance; the saved text prints
		// the sync rate as 10.0.
		ArrayList<SAN> single = new BPConversor(BPModel.loadFromDOTFile(R + "and_model.dot")).convertBPtoSAN(10, 20, 1);
		String text = saved(single.get(0));
		assertTrue(text.contains("\n\tsyn\t _s_and1_\t (rate__s_and1_)"));
		assertTrue(text.contains("\n\taut A0\n\t\tstt s\n\t\t\t to a s"));
		assertTrue(text.contains("rate_const_sync = 10.0;"));
		assertTrue(text.contains("throughput_activity__c0 = "));
		assertFalse(text.contains("number_of_instances"));

		// With three instances, the output declares n = 3 - 1 = 2 and the domain N = [0..2].
		// Automaton A0 is replicated over N, its states are indexed by i, and event r__a is listed
		// over A0[0]..A0[n].
		ArrayList<SAN> three = new BPConversor(BPModel.loadFromDOTFile(R + "and_model.dot")).convertBPtoSAN(10, 20, 3);
		text = saved(three.get(0));
		assertTrue(text.contains("number_of_instances = 3;\n\tn = (number_of_instances - 1);\n\tN = [0..n];"));
		assertTrue(text.contains("\n\taut A0[N] "));
		assertTrue(text.contains(" to a s[i]"));
		assertTrue(text.contains("nb [A0[0]..A0[n]] r__a"));
	}

	@Test
	public void convertBPtoSANSuppressesEveryXORJoinState() throws Exception {
		// p1 and p2 are XOR gateways that follow each other in the automaton.
		String text = saved(new BPConversor(BPModel.loadFromDOTFile(R + "xor_branches.dot")).convertBPtoSAN(10, 20, 1).get(0));
		// The first argument is the failure message, so the whole saved text is shown. Searching
		// for "stt p" rules out both p1 and p2 at once.
		assertFalse(text, text.contains("stt p"));
		assertFalse(text, text.contains("stt x2"));
	}

	@Test
	public void resourceAutomataAppearOnlyWhenAskedFor() throws Exception {
		SAN with = new BPConversor(modelWithResources()).convertBPtoSANWithResources(true, 10, 20, 1).get(0);
		String text = saved(with);
		// The (?s) flag lets "." cross line breaks, so the pattern finds an automaton named
		// A<digits>__r1 whose first state is n[pool__r1] anywhere in the text.
		assertTrue(text.matches("(?s).*\n\taut A\\d+__r1\n\t\tstt n\\[pool__r1\\].*"));
		assertTrue(text.contains("f_used_qty_of__r1 == st A"));
		// A time-sharing resource gets no automaton.
		assertFalse(text.contains("__r2\n"));

		SAN without = new BPConversor(modelWithResources()).convertBPtoSANWithResources(false, 10, 20, 1).get(0);
		text = saved(without);
		assertEquals(0, without.getResourceAutomata().size());
		assertFalse(text.matches("(?s).*aut A\\d+__.*"));
		// Without resource automata, availability is written as a function instead: it tests that
		// qty__r1 minus f_used_qty_of__r1 is at least 1.
		assertTrue(text.contains("f_is_available__r1__1 = ((qty__r1 - f_used_qty_of__r1) >= 1);"));
		// c needs r2 or r1: two alternative request events.
		assertTrue(text.contains("r__c__1") && text.contains("r__c__2"));
	}
}
