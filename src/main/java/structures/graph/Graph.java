package structures.graph;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Vertices are looked up by label. Edges are kept twice, in inputs and in outputs, and both must
 * change together.
 */
public class Graph {
	
	private HashMap<String, Vertex> vertices;
	private HashMap<Vertex, ArrayList<Vertex>> inputs;
	private HashMap<Vertex, ArrayList<Vertex>> outputs;
	
	public Graph(){
		this.vertices = new HashMap<String, Vertex>();
		this.inputs = new HashMap<Vertex, ArrayList<Vertex>>();
		this.outputs = new HashMap<Vertex, ArrayList<Vertex>>();
	}

	/**
	 * Gets the vertices.
	 * 
	 * @return the vertices
	 */
	public HashMap<String, Vertex> getVertices() {
		return this.vertices;
	}
	
	/**
	 * Gets the vertex.
	 * 
	 * @return the vertex
	 */
	public Vertex getVertex(String label){
		return this.vertices.get(label);
	}
	
	/**
	 * Adds a new vertex.
	 * 
	 * @param vertex
	 *            the vertex
	 */
	public void addVertex(Vertex vertex){
		// A second vertex with the same label replaces the first in vertices. Adding the same
		// vertex again resets its edge lists to empty.
		this.vertices.put(vertex.getLabel(),vertex);
		this.inputs.put(vertex, new ArrayList<Vertex>());	
		this.outputs.put(vertex, new ArrayList<Vertex>());
	}

	/**
	 * Gets the inputs.
	 * 
	 * @return the inputs of each vertex
	 */
	public HashMap<Vertex, ArrayList<Vertex>> getInputs() {
		return this.inputs;
	}
	
	/**
	 * Adds the edge.
	 * 
	 * @param tail
	 *            the tail
	 * @param head
	 *            the head
	 */
	public void addEdge(Vertex tail, Vertex head){
		// Both endpoints must be added first, or get returns null and this throws
		// NullPointerException. A repeated edge is stored twice.
		this.inputs.get(head).add(tail);
		this.outputs.get(tail).add(head);
	}
	
	/**
	 * Removes the edge.
	 * 
	 * @param tail
	 *            the tail
	 * @param head
	 *            the head
	 */
	public void removeEdge(Vertex tail, Vertex head){
		// Removes one copy from each side. A missing edge is a no-op, but an unknown vertex throws
		// NullPointerException.
		this.inputs.get(head).remove(tail);
		this.outputs.get(tail).remove(head);
	}

	/**
	 * Gets the outputs.
	 * 
	 * @return the outputs of each vertex
	 */
	public HashMap<Vertex, ArrayList<Vertex>> getOutputs() {
		return this.outputs;
	}
	
	/**
	 * Save process model graph as DOT file.
	 * 
	 * @param fileName - the file name 
	 * @throws IOException 
	 */
	public void saveAsDOTFile(String fileName) throws IOException {
		try (FileWriter fileWriter = new FileWriter(fileName)) {
			// write in DOT format
			fileWriter.write("digraph teste { \n"); 
			fileWriter.write("\n\t// Vertices \n");
			//write vertices
			for(Vertex v:this.vertices.values())
				fileWriter.write("\t"+v.getLabel()+"\t[shape=circle,label=\""+v.getLabel()+"\"]; \n");
		
			// write edges
			fileWriter.write("\n\t//Edges");
			// Edges come from outputs only, so each edge is written once.
			for(Vertex tail:this.outputs.keySet())
				//for each vertice's output
				for(Vertex head:this.outputs.get(tail))
					fileWriter.write("\n\t"+tail.getLabel()+" -> "+ head.getLabel()+" [label=\""+"\"]");
			fileWriter.write("\n}");	

		}
	}

}
