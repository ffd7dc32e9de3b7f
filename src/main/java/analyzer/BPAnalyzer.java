/*
 * Checks structural properties of a business-process model by reducing clones of it.
 * verifyORBlocks bypasses every activity, then repeatedly removes matching split/join gateway
 * pairs, redundant single-edge gateways and XOR loops, and fails if any OR gateway survives.
 * isSeriesParallel copies the model into a Graph and applies series, duplicate-edge and 2-cycle
 * reductions until nothing changes, then tests whether only a start-to-end edge is left. The
 * checks share the bpModel field: each public check first sets it to a fresh clone of
 * originalModel, and the private helpers only work while that clone is set.
 */
package analyzer;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidORBlockException;
import exceptions.InvalidOutputNodeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import structures.bpmn.ActivityNode;
import structures.bpmn.BPModel;
import structures.bpmn.Edge;
import structures.bpmn.EndEventNode;
import structures.bpmn.GatewayNode;
import structures.bpmn.Node;
import structures.bpmn.StartEventNode;
import structures.graph.Graph;
import structures.graph.Vertex;

public class BPAnalyzer
{
	// -Identificatori
	private BPModel originalModel;
	/**
	 * Working copy for the check in progress; the helpers rewrite its adjacency lists and node
	 * links. verifyORBlocks and isSeriesParallel set it back to null before returning or throwing.
	 */
	private BPModel bpModel;
	
	public BPAnalyzer(BPModel bpModel)
	{
		// A clone is kept rather than the caller's model, and every check clones it again, so the
		// reductions never touch this copy.
		this.originalModel = bpModel.clone();
	}
	
	/**
	 * Works on a fresh clone because the reduction destroys the working model. Returns each
	 * removed pair of OR gateways, keyed by the id of the split gateway and mapped to the id of its
	 * join partner.
	 */
	public HashMap<String, String> verifyORBlocks() throws InvalidORBlockException
	{
		HashMap<String, String> paired = new HashMap<String, String>();
		// Cloned on every call so repeated checks start from the unreduced model.
		this.bpModel = this.originalModel.clone();
		
		// Rimuovo dal modello le activities e le coppie di nodi gateway che
		// hanno stesso tipo e in in separatori (ED) corretti
		this.reduceModel(paired);
		
		// Any OR gateway left over is not part of a well-formed block
		for (GatewayNode gateway : this.bpModel.getGateways().values())
			if (gateway.getType() == GatewayNode.TYPE_GATEWAY_OR)
			{
				// Cleared before throwing so the partly reduced model is not kept.
				this.bpModel = null;
				throw new InvalidORBlockException();
			}
		
		this.bpModel = null;
		return paired;
	}
	
	private void reduceModel(HashMap<String, String> paired)
	{
		boolean modified;
		
		// Each activity is bypassed through its first input and first output, so only gateways,
		// events and the edges between them remain.
		for (ActivityNode activity : this.bpModel.getActivities().values())
			this.removeSimpleNodeFromModel(activity);
		// Cleared only after the loop, so the map is not changed while its values are iterated.
		this.bpModel.getActivities().clear();
		
		do
		{
			modified = false;
			// A snapshot is taken because gateways leave the map inside the loop; the loop stops
			// after the first change and the do-while restarts on a fresh snapshot, so a removed
			// gateway is never visited.
			GatewayNode[] gateways = this.bpModel.getGateways().values().toArray(new GatewayNode[0]);
			
			for (int i = 0; i < gateways.length && modified == false; i++)
			{
				// Example: a split with two single-activity branches to a join. Bypassing the
				// first activity adds a split-to-join edge; bypassing the second finds that edge
				// already present and adds none, so the split reaches out-degree 1 and the join
				// in-degree 1.
				if (gateways[i].getInDegree() == 1 && gateways[i].getOutDegree() == 1)
				{
					if (gateways[i].getFunction() == GatewayNode.FUNCTION_SPLIT)
					{
						Node outputNode = gateways[i].getOutputs().get(0);
						
						if (outputNode.getClass() == GatewayNode.class)
						{
							GatewayNode outputGateway = (GatewayNode)outputNode;
							
							if (outputGateway.getType() == gateways[i].getType() && outputGateway.getFunction() == GatewayNode.FUNCTION_JOIN)
							{
								// The pair now encloses nothing, so both gateways collapse into
								// one edge from the split's input to the join's output; only OR
								// pairs are recorded in paired.
								if (outputGateway.getInDegree() == 1)
								{
									if (outputGateway.getType() == GatewayNode.TYPE_GATEWAY_OR)
										paired.put(gateways[i].getId(), outputGateway.getId());
									
									this.removeGatewaysPairFromModel(gateways[i], outputGateway);
									this.bpModel.getGateways().remove(outputGateway.getId());
									this.bpModel.getGateways().remove(gateways[i].getId());
									modified = true;
								}
								else
								{
									// The join still has other inputs, so only the split is
									// bypassed and its input feeds the join directly.
									this.removeSimpleNodeFromModel(gateways[i]);
									this.bpModel.getGateways().remove(gateways[i].getId());
									modified = true;
								}
							}
						}
					}
					else if (gateways[i].getFunction() == GatewayNode.FUNCTION_JOIN && (gateways[i].getType() == GatewayNode.TYPE_GATEWAY_AND || gateways[i].getType() == GatewayNode.TYPE_GATEWAY_XOR))
					{
						// A one-in one-out AND or XOR join fed straight by a same-type split that
						// still has other branches is bypassed; OR joins are never removed by this
						// branch.
						Node inputNode = gateways[i].getInputs().get(0);
						
						if (inputNode.getClass() == GatewayNode.class)
						{
							GatewayNode inputGateway = (GatewayNode)inputNode;
							
							if (inputGateway.getType() == gateways[i].getType() && inputGateway.getFunction() == GatewayNode.FUNCTION_SPLIT && inputGateway.getOutDegree() > 1)
							{
								this.removeSimpleNodeFromModel(gateways[i]);
								this.bpModel.getGateways().remove(gateways[i].getId());
								modified = true;
							}
						}
					}
				}
				else if (gateways[i].getInDegree() == 2 && gateways[i].getOutDegree() == 1)
				{
					// Only a join with exactly two inputs and one output is tested as the entry of
					// a loop.
					Node outputNode = gateways[i].getOutputs().get(0);
					
					if (outputNode.getClass() == GatewayNode.class)
					{
						GatewayNode outputGateway = (GatewayNode)outputNode;
						
						// Loop: a join whose output split feeds back into it
						if (outputGateway.getType() == GatewayNode.TYPE_GATEWAY_XOR && outputGateway.getFunction() == GatewayNode.FUNCTION_SPLIT && outputGateway.getOutDegree() == 2 && (outputGateway.getOutputs().get(0) == gateways[i] || outputGateway.getOutputs().get(1) == gateways[i]))
						{
							// The loop is replaced by one edge from the join's other input to the
							// split's other output.
							this.removeGatewaysCyclicPairFromModel(gateways[i], outputGateway);
							this.bpModel.getGateways().remove(outputGateway.getId());
							this.bpModel.getGateways().remove(gateways[i].getId());
							modified = true;
						}
					}
				}
			}
		}
		while (modified == true);
	}
	
	/**
	 * Bypasses a node with one input and one output by wiring the input straight to the output.
	 * Link-removal exceptions are printed and otherwise ignored.
	 */
	private void removeSimpleNodeFromModel(Node node)
	{
		HashMap<String, ArrayList<Edge>> adjacencies = this.bpModel.getAdjacencies();
		
		Node inputNode = node.getInputs().get(0);
		Node outputNode = node.getOutputs().get(0);
		int j = 0;
		
		ArrayList<Edge> edges = adjacencies.get(inputNode.getId());
		// Finds and drops the input's edge to this node, if present.
		while (j < edges.size() && edges.get(j).getHead() != node)
			j++;
		if (j < edges.size())
			edges.remove(j);
		try
		{
			inputNode.removeOutput(node);
		}
		catch (InvalidOutputNodeException e) {e.printStackTrace();}
		
		// Dropping the node's own adjacency list also drops its edge to the output node.
		adjacencies.remove(node.getId());
		
		try
		{
			outputNode.removeInput(node);
		}
		catch (InvalidInputNodeException e) {e.printStackTrace();}
		
		// Add the bypassing edge only if it does not exist yet
		edges = adjacencies.get(inputNode.getId());
		j = 0;
		while (j < edges.size() && edges.get(j).getHead() != outputNode)
			j++;
		
		// The bypass edge is added only when missing, so branches that end up with the same
		// endpoints merge into one edge and the degrees on both sides shrink.
		if (j == edges.size())
		{
			adjacencies.get(inputNode.getId()).add(new Edge(inputNode, outputNode));
			try
			{
				inputNode.addOutput(outputNode);
			}
			catch (InvalidOutputNodeException e) {e.printStackTrace();}
			try
			{
				outputNode.addInput(inputNode);
			}
			catch (InvalidInputNodeException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Same rewiring as removeSimpleNodeFromModel, but the new edge runs from gateway1's input to
	 * gateway2's output. The edge between the two gateways vanishes with gateway1's adjacency
	 * list.
	 */
	private void removeGatewaysPairFromModel(Node gateway1, Node gateway2)
	{
		HashMap<String, ArrayList<Edge>> adjacencies = this.bpModel.getAdjacencies();
		
		Node inputNode = gateway1.getInputs().get(0);
		Node outputNode = gateway2.getOutputs().get(0);
		int j = 0;
		
		ArrayList<Edge> edges = adjacencies.get(inputNode.getId());
		while (j < edges.size() && edges.get(j).getHead() != gateway1)
			j++;
		if (j < edges.size())
			edges.remove(j);
		
		try
		{
			inputNode.removeOutput(gateway1);
		}
		catch (InvalidOutputNodeException e) {e.printStackTrace();}
		try
		{
			outputNode.removeInput(gateway2);
		}
		catch (InvalidInputNodeException e) {e.printStackTrace();}
		
		adjacencies.remove(gateway1.getId());
		adjacencies.remove(gateway2.getId());
		
		edges = adjacencies.get(inputNode.getId());
		j = 0;
		while (j < edges.size() && edges.get(j).getHead() != outputNode)
			j++;
		
		if (j == edges.size())
		{
			adjacencies.get(inputNode.getId()).add(new Edge(inputNode, outputNode));
			try
			{
				inputNode.addOutput(outputNode);
			}
			catch (InvalidOutputNodeException e) {e.printStackTrace();}
			try
			{
				outputNode.addInput(inputNode);
			}
			catch (InvalidInputNodeException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Rewires around a loop of a join (gateway1) and an XOR split (gateway2) that point at each
	 * other.
	 */
	private void removeGatewaysCyclicPairFromModel(Node gateway1, Node gateway2)
	{
		HashMap<String, ArrayList<Edge>> adjacencies = this.bpModel.getAdjacencies();
		Node inputNode, outputNode;
		
		// Picks the join input that is not the split; for inputs [split, A] it picks A.
		if (gateway1.getInputs().get(0) == gateway2)
			inputNode = gateway1.getInputs().get(1);
		else
			inputNode = gateway1.getInputs().get(0);
		
		// Likewise picks the split output that does not lead back to the join.
		if (gateway2.getOutputs().get(0) == gateway1)
			outputNode = gateway2.getOutputs().get(1);
		else
			outputNode = gateway2.getOutputs().get(0);
		
		int j = 0;
		
		ArrayList<Edge> edges = adjacencies.get(inputNode.getId());
		while (j < edges.size() && edges.get(j).getHead() != gateway1)
			j++;
		if (j < edges.size())
			edges.remove(j);
		try
		{
			inputNode.removeOutput(gateway1);
		}
		catch (InvalidOutputNodeException e) {e.printStackTrace();}
		try
		{
			outputNode.removeInput(gateway2);
		}
		catch (InvalidInputNodeException e) {e.printStackTrace();}
		
		adjacencies.remove(gateway1.getId());
		adjacencies.remove(gateway2.getId());
		
		edges = adjacencies.get(inputNode.getId());
		j = 0;
		while (j < edges.size() && edges.get(j).getHead() != outputNode)
			j++;
	
		if (j == edges.size())	{
			adjacencies.get(inputNode.getId()).add(new Edge(inputNode, outputNode));
			try
			{
				inputNode.addOutput(outputNode);
			}
			catch (InvalidOutputNodeException e) {e.printStackTrace();}
			try
			{
				outputNode.addInput(inputNode);
			}
			catch (InvalidInputNodeException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * Returns true only when the model has one start and one end event and the reductions shrink
	 * the graph to a single start-to-end edge.
	 */
	public boolean isSeriesParallel()
	{
		this.bpModel = this.originalModel.clone();
		// With no start or end, or with several, the graph cannot reduce to a single start-to-end
		// edge, so the check fails at once.
		if (this.bpModel.getStartEvents().size() != 1 || this.bpModel.getEndEvents().size() != 1)
		{
			this.bpModel = null;
			return false;
		}
		
		StartEventNode start = this.bpModel.getStartEvents().values().iterator().next();
		EndEventNode end = this.bpModel.getEndEvents().values().iterator().next();
		
		// Vertices are labelled with node ids, and each edge from the adjacency lists becomes a
		// graph edge.
		Graph graph = new Graph();
		graph.addVertex(new Vertex(start.getId()));
		graph.addVertex(new Vertex(end.getId()));
		for (String activityId : this.bpModel.getActivities().keySet())
			graph.addVertex(new Vertex(activityId));
		for (String gatewayId : this.bpModel.getGateways().keySet())
			graph.addVertex(new Vertex(gatewayId));
		
		HashMap<String, ArrayList<Edge>> adjacencies = this.bpModel.getAdjacencies();
		for (Iterator<String> nodeIterator = adjacencies.keySet().iterator(); nodeIterator.hasNext() == true;)
		{
			ArrayList<Edge> edges = adjacencies.get(nodeIterator.next());
			for (Edge edge : edges)
				graph.addEdge(graph.getVertex(edge.getTail().getId()), graph.getVertex(edge.getHead().getId()));
		}
		
		// Apply series and parallel reductions until nothing changes
		boolean modified = true;
		while (modified == true)
		{
			modified = false;
			
			// Snapshot, because vertices are removed from the graph map during the pass.
			ArrayList<Vertex> vertices = new ArrayList<Vertex>(graph.getVertices().keySet().size());
			vertices.addAll(graph.getVertices().values());
			
			for (Vertex vertex : vertices)
			{
				ArrayList<Vertex> predecessors = graph.getInputs().get(vertex);
				ArrayList<Vertex> successors = graph.getOutputs().get(vertex);
				
				// Series step: a vertex with one predecessor and one successor becomes a direct
				// predecessor-to-successor edge. Start and end never qualify, having no
				// predecessors or no successors.
				if (predecessors.size() == 1 && successors.size() == 1)
				{
					Vertex predecessor = predecessors.get(0);
					Vertex successor = successors.get(0);
					graph.removeEdge(predecessor, vertex);
					graph.removeEdge(vertex, successor);
					graph.addEdge(predecessor, successor);
					graph.getVertices().remove(vertex.getLabel());
					graph.getInputs().remove(vertex);
					graph.getOutputs().remove(vertex);
					modified = true;
				}
				else
				{
					// Collapse parallel edges towards the same successor
					int last = successors.size();
					// Works on the lists held by the graph: successors [J, J, X] becomes [J, X],
					// and one copy of this vertex is removed from J's predecessors so both sides
					// stay consistent.
					for (int j = 0; j < last; j++)
					{
						Vertex successor = successors.get(j);
						ArrayList<Vertex> successorPredecessors = graph.getInputs().get(successor);
						
						int k = j + 1;
						while (k < last)
						{
							if (successor == successors.get(k))
							{
								successors.remove(k);
								// ArrayList.remove(Object) drops only the first occurrence,
								// matching the single edge removed from the successor list.
								successorPredecessors.remove(vertex);
								last--;
								modified = true;
								// k is not advanced because the next element has shifted into
								// position k.
								continue;
							}
							k++;
						}
					}
				}
				
				// Merges a vertex into a predecessor whose only output is this vertex when the two
				// form a 2-cycle. This is skipped once any series step or collapse has happened in
				// the current pass.
				if (modified == false && predecessors.size() == 1 && graph.getOutputs().get(predecessors.get(0)).size() == 1 && successors.contains(predecessors.get(0)) == true)
				{
					Vertex predecessor = predecessors.get(0);
					graph.removeEdge(predecessor, vertex);
					graph.removeEdge(vertex, predecessor);
					
					// Copied because removeEdge changes the live successor list while it is
					// iterated.
					ArrayList<Vertex> vertexSuccessors = new ArrayList<Vertex>(successors.size());
					vertexSuccessors.addAll(successors);
					
					for (Vertex successor : vertexSuccessors)
					{
						graph.removeEdge(vertex, successor);
						graph.addEdge(predecessor, successor);
					}
					
					graph.getVertices().remove(vertex.getLabel());
					graph.getInputs().remove(vertex);
					graph.getOutputs().remove(vertex);
					modified = true;
				}
			}
		}
		
		// Example: start to A to end; A is series-reduced, leaving start's only successor end and
		// end's only predecessor start, so the result is true.
		Vertex startVertex = graph.getVertex(start.getId());
		Vertex endVertex = graph.getVertex(end.getId());
		ArrayList<Vertex> endPredecessors = graph.getInputs().get(endVertex);
		ArrayList<Vertex> startSuccessors = graph.getOutputs().get(startVertex);
		
		// Cleared before either return so no working copy outlives the check.
		this.bpModel = null;
		
		if (endPredecessors.size() == 1 && startSuccessors.size() == 1 && endPredecessors.get(0) == startVertex && startSuccessors.get(0) == endVertex)
			return true;
		return false;
	}
	
	/**
	 * Clones the model, resets node status and visits its gateways, selecting the OR ones; nothing
	 * is returned and bpModel is left set to the clone.
	 */
	public void verifyOrConsistency()
	{
		this.bpModel = this.originalModel.clone();
		this.bpModel.clearNodeStatus();
		
		for (GatewayNode gateway : this.bpModel.getGateways().values())
		{
			if (gateway.getType() == GatewayNode.TYPE_GATEWAY_OR)
			{ 
				
			}
		}
	}
}
