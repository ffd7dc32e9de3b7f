/*
 * Runs sample routines on model files under examples/input and writes the results to
 * examples/output; main only calls the conversion routine. That routine loads a business process
 * model from a DOT file together with resource and requirement configuration files. It converts
 * the model to a list of SAN models, then saves and prints each one. The other two routines load a
 * model from a DOT file alone: one writes it back out, and the other checks its OR blocks.
 */
package decomposer;

import analyzer.BPAnalyzer;

import conversor.BPConversor;

import exceptions.InvalidORBlockException;
import exceptions.ModelSemanticalErrorException;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import parser.simpledot.ParseException;

import structures.bpmn.BPModel;
import structures.bpmn.Node;
import structures.san.SAN;

/**
 * Main class
 */
public class BPDecomposer {
	
	
	public static void main(String[] args) throws Exception {
		conversorTest();
	}
	
	
	public static void decomposerTest() throws Exception {
		
		BPModel bpOriginal = BPModel.loadFromDOTFile("examples/input/deca.dot");
	    ArrayList<ArrayList<Node>> result = null;

		if(result != null) {
			int i = 1;
			
			for(ArrayList<Node> list : result) {
				if(list.size() > 1) {
					bpOriginal.getSubModel(list).saveAsDOTFile("examples/output/sub"+ i++ +".dot");
					System.out.println("*****************");
					System.out.println("*****************");
				}
			}
		}
		
		bpOriginal.saveAsDOTFile("examples/output/deca_part1.dot");
	}

	
	public static void conversorTest() throws Exception {
		String folder = "examples/input/";
		String folderOut = "examples/output/";
		boolean importSubmodels = false;
		int instances = 1;
		
		String fname = "bpmn_health_care_system";
		// The companion files share the base name, for example
		// bpmn_health_care_system_resources.conf and bpmn_health_care_system_requirements.conf.
		String fnameResource = fname +"_resources.conf";
		String fnameRequirements = fname +"_requirements.conf";
		
		BPModel bpOriginal = BPModel.loadFromDOTFile(folder + fname +".dot", folder + fnameResource, folder + fnameRequirements);
		
		BPConversor c = new BPConversor(bpOriginal);
		ArrayList<SAN> result = c.convertBPtoSANWithResources(importSubmodels, 10d, 20d, instances);
		
		// Each SAN is saved under its list index, so index 0 gives bpmn_health_care_system__0.san
		// and bpmn_health_care_system__0.dot in the output folder.
		for(int i =0; i < result.size(); i++) {
			result.get(i).saveAs(folderOut + fname +"__"+ i +".san");
			result.get(i).saveAsDOTFile(folderOut + fname +"__"+ i +".dot");
			
			System.out.println("***********************\nSAN Model "+ i +"\n");
			result.get(i).printInfo();
			System.out.println("***********************");
		}
		
	}
	
	public static void analyserTest() throws FileNotFoundException, ModelSemanticalErrorException, ParseException {
		
		String folder = "examples/input/";
		String fname = "deca2";

		BPModel bp = BPModel.loadFromDOTFile(folder + fname +".dot");
		
		BPAnalyzer analyzer = new BPAnalyzer(bp);
		try {
			// A normal return means no invalid OR block was found, and the map then holds the OR
			// pairs; an invalid block lands in the catch below instead of propagating out of this
			// method.
			HashMap<String, String> orPairs = analyzer.verifyORBlocks();
			System.out.println(">>> The input model DOES NOT CONTAIN invalid OR blocks");
			System.out.println(">>> Number of OR pairs: "+ orPairs.size());

		} catch (InvalidORBlockException e) {
			System.out.println(">>> The input model CONTAINS invalid OR blocks");
			e.printStackTrace();
		}
	}
	
}
