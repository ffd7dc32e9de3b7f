/*
 * Runs the main, analyserTest and decomposerTest entry points of BPDecomposer on the files under
 * examples/. It checks the files they write to examples/output/, or the text they print to
 * standard output. The tests write into the project's own examples folder, not a temporary one.
 */
package decomposer;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class BPDecomposerTest {

	private static final String OUTPUT = "examples/output/";

	@Test
	public void mainWritesTheFirstSANModelOfTheHealthCareExample() throws Exception {
		File san = new File(OUTPUT + "bpmn_health_care_system__0.san");
		File dot = new File(OUTPUT + "bpmn_health_care_system__0.dot");
		// Deleting the outputs first makes the reads below fail if main wrote nothing, instead of
		// finding files from an earlier run.
		san.delete();
		dot.delete();

		BPDecomposer.main(new String[0]);

		String sanText = new String(Files.readAllBytes(san.toPath()));
		for (String section : new String[] { "identifiers", "\nevents", "partial reachability = ", "network san_model(continuous)", "\nresults" })
			assertTrue(section, sanText.contains(section));
		assertTrue(sanText.contains("f_is_enabled__r__register = f_is_available__receptionist__1;"));
		String dotText = new String(Files.readAllBytes(dot.toPath()));
		assertTrue(dotText.startsWith("digraph model {"));
		assertTrue(dotText.contains("//Automaton A0"));
	}

	@Test
	public void analyserTestFindsTheORPairOfDeca2() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output is captured in a buffer and restored in finally, so a failure inside
		// analyserTest cannot leave System.out redirected for later tests.
		System.setOut(new PrintStream(buffer));
		try {
			BPDecomposer.analyserTest();
		} finally {
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains(">>> Number of OR pairs: 1"));
	}

	@Test
	public void decomposerTestSavesDecaAsPart1() throws Exception {
		File part1 = new File(OUTPUT + "deca_part1.dot");
		// Deleted first so that the read proves decomposerTest wrote the file.
		part1.delete();

		BPDecomposer.decomposerTest();

		String text = new String(Files.readAllBytes(part1.toPath()));
		assertTrue(text.contains("pack -> xor1;"));
	}
}
