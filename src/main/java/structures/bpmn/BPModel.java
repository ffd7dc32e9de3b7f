package structures.bpmn;

import exceptions.InvalidInputNodeException;
import exceptions.InvalidOutputNodeException;
import exceptions.ModelSemanticalErrorException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import parser.requirements.RequirementsParser;
import parser.resources.ResourcesParser;
import parser.simpledot.ParseException;
import parser.simpledot.SimpleDOTParser;
import parser.simpledot.SimpleNode;

import structures.resources.ExpressionNode;
import structures.resources.OperatorNode;
import structures.resources.Requirement;
import structures.resources.RequirementExpression;
import structures.resources.RequirementNode;
import structures.resources.Resource;

/**
 * Class storing, analyzing, and providing facilities to 
 * create, manipulate and save BPMN Models.
 */
public class BPModel {
	
	
	/** <code>Map</code> associating {@link StartEventNode}s to their identifiers */
	private HashMap<String,StartEventNode> startEvents = new HashMap<String, StartEventNode>();
	
	/** <code>Map</code> associating {@link EndEventNode}s to their identifiers */
	private HashMap<String,EndEventNode> endEvents = new HashMap<String, EndEventNode>();
	
	/** <code>Map</code> associating {@link ActivityNode}s to their identifiers */
	private HashMap<String,ActivityNode> activities = new HashMap<String, ActivityNode>();
	
	/** <code>Map</code> associating {@link GatewayNode}s to their identifiers */
	private HashMap<String,GatewayNode> gateways = new HashMap<String, GatewayNode>();
	
	/** <code>Map</code> that associates {@link ArrayList}s of {@link Edge}s to node identifiers */
	private HashMap<String,ArrayList<Edge>> adjacencies = new HashMap<String,ArrayList<Edge>>();
	
	/** <code>Map</code> associating {@link Resource}s to their identifiers */
	private HashMap<String, Resource> resources = new HashMap<String, Resource>();
	
	/** <code>Map</code> associating {@link RequirementExpression}s to identifiers of activities */
	private HashMap<String, RequirementExpression> activityRequirements = new HashMap<String, RequirementExpression>();
	
	/** Name of the BPMN model */
	private String name;
	
	/**
	 *  Creates an instance of the class with an empty name
	 */	
	public BPModel ()
	{
		// An empty name is written as "model" by saveAsDOTFile.
		this.name = "";
	}
	
	/**
	 *  Creates an instance of the class, with a given name
	 *
	 * @param name Name of the BPMN model to create 
	 * 
	 * @see  #BPModel()
	 */	
	
	
	public BPModel (String name)
	{
		this.name = name;
	}
	
	
	/**
	 * @return Name of the BPMN Model
	 */
	public String getName ()
	{
		return this.name;
	}
	
	/**
	 * @param name Name to set 
	 */
	public void setName (String name)
	{
		this.name = name;
	}
	
	 
	/**
	 * @return <code>Map</code> that associates {@link StartEventNode} objects to their identifiers
	 */
	public HashMap<String,StartEventNode> getStartEvents ()
	{
		// The internal map is returned, not a copy, so changes through it alter the model.
		return this.startEvents;
	}
	
	/**
	 * @return <code>Map</code> that associates {@link EndEventNode} objects to their identifiers
	 */
	
	public HashMap<String,EndEventNode> getEndEvents ()
	{
		return this.endEvents;
	}
	
	/**
	 * @return <code>Map</code> that associates {@link ActivityNode} objects to their identifiers
	 */
	
	public HashMap<String,ActivityNode> getActivities ()
	{
		return this.activities;
	}
	
	/**
	 * @return <code>Map</code> that associates {@link GatewayNode} objects to their identifiers
	 */
	
	public HashMap<String,GatewayNode> getGateways ()
	{
		return this.gateways;
	}
	
	/**
	 * Creates an instance of the class <code>BPModel</code>
	 * by loading a BPMN model from a simplified textual specification 
	 * stored in a DOT file.
	 *
	 * Semantical verifications on the contents of the model loaded 
	 * are performed while the file is being read and constraints, 
	 * such as existence of start and end events, connectivity, is performed.
	 *  
	 * @param fileName Name of the file that stores the model 
	 * @return  Object corresponding to the loaded model
	 * @throws ModelSemanticalErrorException The DOT file contains a BPMN model
	 * with semantical errors 
	 * @throws FileNotFoundException The DOT file could not be found
	 * @throws ParseException Unexpected error while reading the file contents 
	 */
	public static BPModel loadFromDOTFile (String fileName) throws ModelSemanticalErrorException, FileNotFoundException,ParseException
	{
		/* 
		 * Creates a new BPMN model
		 */ 
		BPModel model = new BPModel ();
		
		/*
		 * Remembers event labels
		 */
		
		HashMap<String,String> eventLabels = new HashMap<String, String>();
		
		/* 
		 * Creates a parser and parse the file contents 
		 */
		SimpleDOTParser parser = new SimpleDOTParser(new FileReader(fileName));
		// The tree is walked twice. Nodes must exist before edges can look them up, and events
		// only become start or end nodes during the edge pass, so both checks must come after it.
		SimpleNode root = parser.parse();
		
		/* 
		 * Creates the nodes of the BPMN model, by analyzing
		 * node and activity statements 
		 */
		model.includeElementsFromDOTTree (root,new ArrayList<String>(),eventLabels);
		
		/* 
		 * Creates the edges of the BPMN model, by analyzing
		 * edge statements 
		 */
		model.createGraphFromDOTTree(root,eventLabels);
		
		
		/* 
		 * Verifies the connectivity constraints 
		 */
		model.verifyConnectivity();
		
		/*
		 * Verifies the probabilities of branching of divergent OR or XOR gateways 
		 */
		model.verifySplitProbabilities();
		return model;
		
	}
	
	
	/**
	 * Creates an instance of the class <code>BPModel</code>
	 * by loading a BPMN model and resource requirements declaration
	 * from simplified textual specifications 
	 * stored in three files.
	 *
	 * Semantical verifications on the contents of the model loaded 
	 * are performed while the files are read and constraints, 
	 * such as existence of start and end events, connectivity, is performed.
	 *  
	 * @param modelFileName Name of the file that stores the BPMN model 
	 * @param resourceFileName Name of the file that stores the declaration of resources 
	 * @param requirementsFileName Name of the file that stores the declaration 
	 * of resources requirements 
	 * @return  Object corresponding to the loaded model
	 * @throws ModelSemanticalErrorException The DOT file contains a BPMN model
	 * with semantical errors 
	 * @throws FileNotFoundException One of the files could not be found
	 * @throws ParseException Unexpected error while parsing the BPMN model file contents 
	 * @throws parser.resources.ParseException Unexpected error while parsing the resources declaration file contents 
	 * @throws parser.requirements.ParseException Unexpected error while parsing the resource requirements file contents
	 */
	public static BPModel loadFromDOTFile (String modelFileName, String resourceFileName, String requirementsFileName) throws FileNotFoundException, ModelSemanticalErrorException, ParseException, parser.resources.ParseException, parser.requirements.ParseException
	{
		BPModel model = loadFromDOTFile(modelFileName);
		// Resources first: requirement expressions look resources up by id, and an undeclared
		// resource id throws.
		model.addResourcesDeclaration(resourceFileName);
		model.addResourceRequirementsDeclaration(requirementsFileName);
		return model;
	}
	
	/**
	 * Updates the model with resources declared in the given file
	 * In case of a repeated resource identifier, the resources
	 * declared so far are discarded
	 * 
	 * @param fileName Name of the file with the resources declaration
	 * @throws ModelSemanticalErrorException The declaration of the resources
	 * has at least one semantical error
	 * @throws FileNotFoundException The resources declaration file could not be found
	 * @throws parser.resources.ParseException Unexpected error while parsing the file contents 
	 */
	public void addResourcesDeclaration (String fileName) throws ModelSemanticalErrorException, FileNotFoundException, parser.resources.ParseException
	{
		/*
		 * Creates a parser and parse the file contents 
		 */ 
		parser.resources.SimpleNode root = new ResourcesParser(new FileReader(fileName)).parse();
		
		/* 
		 * Includes the declared resources in the model
		 */
		includeElementsFromResourcesTree (root,new ArrayList<String>(),null);
	}
	
	/**
	 * Updates the model with resources requirements declared in the given file
	 * In case of an unknown or repeated activity identifier, the requirements
	 * declared so far are discarded
	 * 
	 * @param fileName Name of the file with the resources requirements declaration
	 * @throws FileNotFoundException The resources requirements declaration file could not be found
	 * @throws parser.requirements.ParseException Unexpected error while parsing the file contents
	 * @throws ModelSemanticalErrorException The declaration of the resource
	 * requirements has at least one semantical error 
	 */
	public void addResourceRequirementsDeclaration (String fileName) throws FileNotFoundException, parser.requirements.ParseException, ModelSemanticalErrorException
	{
		parser.requirements.SimpleNode root = new RequirementsParser(new FileReader(fileName)).parse();
		includeElementsFromRequirementsTree(root,new ArrayList<String>());
	}
	
	
	/**
	 * Verifes the branching probabilities for the arcs leaving divergent OR and 
	 * XOR gateways 
	 *  
	 * @throws ModelSemanticalErrorException One of the divergent OR or XOR gateways
	 * has at least one inconsistency with 
	 * respect to the verified constraints:
	 * - All the arcs of an OR gateway must have probabilities indicated in the 
	 * branches of the gateway 
	 * - All the arcs of an XOR gateway must have probabilities indicated in the 
	 * branches of the gateway and the sum of the probabilities must be equal to 1
	 */
	private void verifySplitProbabilities () throws ModelSemanticalErrorException
	{
		// Runs after the edge pass, when every gateway has the adjacency list created with it, so
		// get never returns null here.
		for (GatewayNode node: this.gateways.values())
		{
			/* Divergent gateway */
			if (node.getFunction() == GatewayNode.FUNCTION_SPLIT)
			{
				/* OR gateway */
				if (node.getType() == GatewayNode.TYPE_GATEWAY_OR)
				{
					/* 
					 * Verifies that all branches have an assigned probability 
					 */
					Iterator<Edge> it = this.getAdjacencies().get(node.getId()).iterator();
					while (it.hasNext())
					{
						Edge e = it.next();
						// A probability of exactly 0 counts as not given.
						if (e.getProbability() == 0)
							throw new ModelSemanticalErrorException ("All branches of a divergent OR gateway must have an associated probability. Gateway \""+node.getId()+"\" has one (or more) branch(es) without probability.");
					}
				}
				/* XOR gateway */
				else if (node.getType() == GatewayNode.TYPE_GATEWAY_XOR)
				{
					/* 
					 * Verifies that all branches have an assigned probability 
					 */
					Iterator<Edge> it = this.getAdjacencies().get(node.getId()).iterator();
					double sumProbabilities = 0;
					while (it.hasNext())
					{
						Edge e = it.next();
						if (e.getProbability() == 0)
							throw new ModelSemanticalErrorException ("All branches of a divergent XOR gateway must have an associated probability. Gateway \""+node.getId()+"\" has one (or more) branch(es) without probability.");
						else
							sumProbabilities += e.getProbability();
					}
					
					/*
					 * Verifies that the sum of the probabilities of the branches is 1,
					 * up to the rounding of the sum of doubles
					 */
					
					if (Math.abs(sumProbabilities - 1) > 1e-9)
						throw new ModelSemanticalErrorException ("The sum of the probabilities of all branches of a divergent XOR gateway must be 1. Gateway \""+node.getId()+"\" does not respect this requirement.");					
				}
			}
		}
	}
	
	
	/**
	 * Recursive function that creates the activity and gateway nodes of the 
	 * BPMN model being created and remembers the event labels, 
	 * from the information contained in a parsing tree 
	 *  
	 * @throws ModelSemanticalErrorException A node identifier is declared more
	 * than once or a gateway has an invalid type 
	 */
	
	private void includeElementsFromDOTTree (SimpleNode node, ArrayList<String> startId,HashMap<String,String> event_label) throws ModelSemanticalErrorException
	{
		// startId is a one-element holder shared by the whole recursion: it keeps the most recent
		// node_id, so attribute nodes visited after it attach to that id.
		String nodeName = node.toString();
		String currentId = null;
		if (startId.size() > 0)
			currentId = startId.get(0);
		
			
		// Edge statements are skipped here because edges are built in a second pass; otherwise
		// node ids inside edges would be reported as redeclared.
		if (nodeName.compareTo("edge_stmt") == 0)
			return;
		
		if (nodeName.compareTo("node_id") == 0)
		{
			startId.clear();
			String id = (String)node.jjtGetValue();
			startId.add(id);
			// Ids must be unique across activities, gateways and events.
			if (this.verifyExistenceNodeId(id) || event_label.containsKey(id))
				throw new ModelSemanticalErrorException ("The node identifier \""+id+"\" was declared more than once.");
		}
		else if (nodeName.compareTo("activity_attr_list") == 0)
		{		
			/*
			 * Creates an activity node with the corresponding id and label
			 */
			this.activities.put(currentId, new ActivityNode (currentId,currentId));
			this.adjacencies.put(currentId, new ArrayList<Edge> ());
		}
		
		else if (nodeName.compareTo("activity_label_value") == 0)
		{		
			/*
			 * Attributes a label to the activity node
			 */
			ActivityNode activity = this.activities.get(currentId);
			// This relies on activity_attr_list being visited before this child, since that is
			// where the ActivityNode is created.
			activity.setLabel((String)node.jjtGetValue());
			
		}	
		else if (nodeName.compareTo("event_attr_list") == 0)
		{	
			/*
			 * Remembers the event identifier; the start or end event node
			 * can only be created when a corresponding edge is found 
			 */
			event_label.put(currentId, currentId);
		}	
		else if (nodeName.compareTo("event_label_value") == 0)
		{
			/*
			 * Remembers the label of the start or end event node
			 */
			
			event_label.put(currentId,(String)node.jjtGetValue());
		
		}
		else if (nodeName.compareTo("gateway_label_value") == 0)
		{		
			/*
			 * Creates a gateway node with a label 
			 */
			
			String label = (String)node.jjtGetValue();
			// The label is tested for "+", then "O", then "X", so the first match wins. For
			// example, a label containing both "O" and "+" gives a parallel gateway.
			GatewayNode gateway = null;
			
			/* Types: parallel, OR, XOR */
			if (label.contains("+"))
				gateway = new GatewayNode (currentId,GatewayNode.TYPE_GATEWAY_AND);
			else if (label.contains("O"))
				gateway = new GatewayNode (currentId,GatewayNode.TYPE_GATEWAY_OR);
			else if (label.contains("X"))
				gateway = new GatewayNode (currentId,GatewayNode.TYPE_GATEWAY_XOR);
			else
				throw new ModelSemanticalErrorException ("The node \""+currentId+"\" is an invalid type of gateway.");
			
			this.gateways.put(currentId, gateway);
			this.adjacencies.put(currentId, new ArrayList<Edge> ());	}	

		for (int i = 0; i < node.jjtGetNumChildren(); i++) 
		{
			SimpleNode child = (SimpleNode)node.jjtGetChild(i);
			if (child != null)
				includeElementsFromDOTTree (child,startId,event_label);
		}
		
		
	}
	
	/**
	 * Recursive function that creates the resources declared in a parsing tree
	 */
	private void includeElementsFromResourcesTree (parser.resources.SimpleNode node, ArrayList<String> resourceIds,Resource resource) throws ModelSemanticalErrorException
	{
		String nodeName = node.toString();
		Resource r = resource;
		
		// A resource node starts a new Resource that is passed down to its children. Attribute
		// nodes fill in the object that was already put in the map under its id.
		if (nodeName.compareTo("resource") == 0)
			r = new Resource ();
		else if (nodeName.compareTo("id") == 0)
		{
			String id = (String)node.jjtGetValue();
			if (resourceIds.contains(id))
			{
				// On a duplicate id, every resource loaded so far is dropped before throwing.
				this.resources.clear();
				throw new ModelSemanticalErrorException ("The resource identifier \""+id+"\" was declared more than once.");
			}
			else
				resourceIds.add(id);
			r.setId(id);
			this.resources.put(id, r);
		}
		else if (nodeName.compareTo("quantity") == 0)
			r.setQuantity((Integer)node.jjtGetValue());
		else if (nodeName.compareTo("workCapacity") == 0)
			r.setWorkCapacity((Double)node.jjtGetValue());
		else if (nodeName.compareTo("discipline") == 0)
			r.setAccessDiscipline((Integer)node.jjtGetValue());
		else if (nodeName.compareTo("description") == 0)
			r.setDescription((String)node.jjtGetValue());	
		
		
		for (int i = 0; i < node.jjtGetNumChildren(); i++) 
		{
			parser.resources.SimpleNode child = (parser.resources.SimpleNode)node.jjtGetChild(i);
			if (child != null)
				includeElementsFromResourcesTree (child,resourceIds,r);
		}
	}
	
	/**
	 * Associates the requirement expressions declared in a parsing tree
	 * to the corresponding activities
	 */
	private void includeElementsFromRequirementsTree (parser.requirements.SimpleNode node, ArrayList<String> activities) throws ModelSemanticalErrorException
	{
		
		// Only direct children of the root are inspected. Child 0 holds the activity id and child
		// 1 holds the expression.
		for (int i = 0; i < node.jjtGetNumChildren(); i++) 
		{
			parser.requirements.SimpleNode child = (parser.requirements.SimpleNode)node.jjtGetChild(i);
			
			if (child != null)
			{
				String nodeName = child.toString();
				if (nodeName.compareTo("activityRequirements") == 0)
				{
					/*
					 * Extracts the identifier of the activity 
					 */
					parser.requirements.SimpleNode idNode = (parser.requirements.SimpleNode)child.jjtGetChild(0);
					String id = (String)idNode.jjtGetValue();
					
					// The unknown-activity check comes before the duplicate check. Either failure
					// clears all requirements gathered so far.
					if (!this.activities.containsKey(id))
					{
						this.activityRequirements.clear();
						throw new ModelSemanticalErrorException ("The activity identifier \""+id+"\" appears in the declaration of resource requirements but not in "+"the BPMN model.");
					}
					
					if (activities.contains(id))
					{
						this.activityRequirements.clear();
						throw new ModelSemanticalErrorException ("The activity identifier \""+id+"\" has more than one declaration of resource requirements.");
					}
					else
						activities.add(id);
					
					/*
					 * Extracts the requirement on the activity 
					 */
					
					parser.requirements.SimpleNode requirementsNode = (parser.requirements.SimpleNode)child.jjtGetChild(1);
					RequirementExpression activityRequirements = new RequirementExpression(this.getRequirementExpression (requirementsNode,id));
					
					this.activityRequirements.put(id,activityRequirements);
					
				}
			}
		}
	}
	
	
	
	/**
	 * Recursive function that builds the expression tree of the 
	 * requirements of an activity from a parsing tree
	 */
	private ExpressionNode getRequirementExpression (parser.requirements.SimpleNode node, String activity) throws ModelSemanticalErrorException
	{
		String nodeName = node.toString();
		ExpressionNode node_ = null;
		
		if (nodeName.compareTo("requirementsExpression") == 0)
		{
			parser.requirements.SimpleNode child = (parser.requirements.SimpleNode)node.jjtGetChild(0);
			node_ = this.getRequirementExpression (child,activity);
		}
		else if (nodeName.compareTo("disjunctiveExpression") == 0||nodeName.compareTo("conjunctiveExpression") == 0 )
		{
			OperatorNode lastNode = null;
			OperatorNode firstNode = null;
			// n operands become a right-nested chain of n-1 operator nodes, all with the same
			// operator. For example, a, b, c gives op(a, op(b, c)), and a, b gives op(a, b).
			char op = nodeName.compareTo("conjunctiveExpression") == 0 ? OperatorNode.OPERATOR_AND : OperatorNode.OPERATOR_OR;
			int nodes = node.jjtGetNumChildren();
			if (nodes == 1)
			{
				node_ = this.getRequirementExpression((parser.requirements.SimpleNode)node.jjtGetChild(0),activity);
			}
			else
			{
				firstNode = new OperatorNode ();
				firstNode.setOperator(op);
				firstNode.setFirst(this.getRequirementExpression((parser.requirements.SimpleNode)node.jjtGetChild(0),activity));
				lastNode = firstNode;
				// This loop runs only for the middle operands. With two operands it is skipped and
				// the second becomes the right child directly.
				for (int i = 1; i < nodes -1 ; i ++)
				{
					lastNode.setSecond(new OperatorNode());
					lastNode = (OperatorNode) lastNode.getSecond();
					lastNode.setOperator(op);
					lastNode.setFirst(this.getRequirementExpression((parser.requirements.SimpleNode)node.jjtGetChild(i),activity));
				}
				lastNode.setSecond(this.getRequirementExpression((parser.requirements.SimpleNode)node.jjtGetChild(nodes - 1),activity));
				node_ = firstNode;
			}
		}
		else if (nodeName.compareTo("singleRequirement") == 0)
		{
			/*
			 * Extracts the requirement on the resource 
			 */
			
			Requirement requirement = new Requirement();
			// The activity id was checked to exist before the expression is built.
			requirement.setActivity(this.activities.get(activity));
			
			parser.requirements.SimpleNode idResource = (parser.requirements.SimpleNode)node.jjtGetChild(0);
			
			
			String id = (String)idResource.jjtGetValue();
			// Resources must already be loaded, which is why the requirements file is read after
			// the resources file.
			Resource resource = this.resources.get(id);
			
			if (resource == null)
				throw new ModelSemanticalErrorException ("The activity  \""+activity+"\" has a requirement involving a non declared resource, identified by \""+id+"\".");
			
			requirement.setResource(resource);
			
			parser.requirements.SimpleNode quantity = (parser.requirements.SimpleNode)node.jjtGetChild(1);
			requirement.setQuantityOfWork((Double)quantity.jjtGetValue());
			node_ = new RequirementNode (requirement);
		}
		
		
		
		// Any node name not handled above yields null.
		return node_;
	}
	
	
	/**
	 * Function that creates the graph associated with the 
	 * BPMN model being created, from the information contain in a 
	 * parsing tree  
	 *  
	 * @throws ModelSemanticalErrorException One of the constraints verified 
	 * was not satisfied by BPMN model being created
	 */
	private void createGraphFromDOTTree (SimpleNode node, HashMap<String,String> eventLabels) throws ModelSemanticalErrorException
	{
		int nodes = node.jjtGetNumChildren();
		// lastEdge lives across all statements so that an edge_probability child can set the
		// probability of the edge created just before it.
		Edge lastEdge = null;
		
		for (int i = 0; i < nodes; i++) 
		{
			 SimpleNode child = (SimpleNode)node.jjtGetChild(i);
			 String name = child.toString();
			 
			 if (name.compareTo("edge_stmt") == 0)
			 {
			 	 // Child 0 is the source of a chain. Each later child is either the next node, so
			 	 // "a -> b -> c" gives a->b and b->c, or a probability for the preceding edge.
			 	 SimpleNode initialStatement = (SimpleNode)child.jjtGetChild(0);
			 	 String initialStatementId = (String)initialStatement.jjtGetValue();
			 	 /* Verifies if it exists a node with the given name */ 
			 	 Node firstNode = this.getNode (initialStatementId);
			 	 if (firstNode == null)
			 	 {
			 		 if (!eventLabels.containsKey(initialStatementId))
			 			 throw new ModelSemanticalErrorException ("The node \""+initialStatementId+"\" was not declared.");
			 		 else
			 		 {
			 			 /*
			 			  * If there is a corresponding label, 
			 			  * confirms that it corresponds to a start event and
			 			  * creates a node correspondingly 
			 			  */
			 			 if (this.endEvents.get(initialStatementId) != null)
			 				 throw new ModelSemanticalErrorException ("\""+initialStatementId+"\" is an end event; it cannot have outputs.");
			 			 
			 			 firstNode = this.startEvents.get(initialStatementId);
						 if (firstNode == null)
						 {
			 				 firstNode = new StartEventNode (initialStatementId,eventLabels.get(initialStatementId));
				 			 this.startEvents.put(initialStatementId,(StartEventNode)firstNode);
				 			 this.adjacencies.put(initialStatementId, new ArrayList<Edge>());
						 }
			 		 }
			 	 	}
			 	 /* Creates the edges */
			 	 for (int j = 1; j < child.jjtGetNumChildren(); j++)
			 	 {
			 		 if (child.jjtGetChild(j).toString().compareTo("edge_probability") == 0)
			 		 {
			 			 /* Processes the edge probability */
			 			 if (lastEdge.getTail().getClass() != GatewayNode.class || ((GatewayNode)lastEdge.getTail()).getFunction() == GatewayNode.FUNCTION_JOIN || ((GatewayNode)lastEdge.getTail()).getType() == GatewayNode.TYPE_GATEWAY_AND)
			 			 {
			 				 /* Probability should not have been declared */
			 				 System.out.println(">>>> Warning: There is an unexpected probability associated with the edge \""+lastEdge.getTail().getId()+" -> "+lastEdge.getHead().getId()+"\". "+"This probability will be ignored.");
			 			 }
			 			 
			 			 /* Sets the probability of the previously declared edge */
			 			 lastEdge.setProbability((Double)((SimpleNode)child.jjtGetChild(j)).jjtGetValue());
			 			 
			 		 }
			 		 else
			 		 {
			 			 /* Creates a new edge after the last */
			 			 SimpleNode intermediateStatement = (SimpleNode)child.jjtGetChild(j);
				 	 	 String intermediateStatementId = (String)intermediateStatement.jjtGetValue();
				 	 	 Node secondtNode = this.getNode (intermediateStatementId);
				 	 	 
				 	 	if (secondtNode == null)
				 	 	 {
				 	 		 /* Checks if statement is a label */
				 			 if (!eventLabels.containsKey(intermediateStatementId))
				 				 throw new ModelSemanticalErrorException ("The node \""+intermediateStatementId+"\" was not declared.");
				 			 else
				 			 {
				 				 /* 
				 				  * If there is a corresponding label, 
				 				  * confirms that is corresponds to an end event and
				 				  * creates a correspondingly
				 				  * */
				 				 
				 				 if (this.startEvents.get(intermediateStatementId) != null)
				 					 throw new ModelSemanticalErrorException ("Edge \""+initialStatementId+" -> "+intermediateStatementId+"\" is not valid. \""+intermediateStatementId+"\" is a start event; it cannot have inputs.");
			 					 secondtNode = this.endEvents.get(intermediateStatementId);
								 if (secondtNode == null)
								 {
									 secondtNode = new EndEventNode (intermediateStatementId,eventLabels.get(intermediateStatementId));
						 			 this.endEvents.put(intermediateStatementId,(EndEventNode)secondtNode);
						 			 this.adjacencies.put(intermediateStatementId, new ArrayList<Edge>());
			 					 }
				 					
				 			 }
				 	 	 }
				 	 	
			
				 	 	
				 	 	 // The output is added before the input, and node-level rule violations
				 	 	 // are rethrown as semantic errors naming both ids.
				 	 	 try 
				 	 	 {
				 	 		 /* Adds the second node as an output of the first*/
							firstNode.addOutput(secondtNode);
						} catch (InvalidOutputNodeException e)
						{
							throw new ModelSemanticalErrorException ("The node \""+firstNode.getId()+"\" can not have as output the node \""+secondtNode.getId()+"\". \n"+e.getMessage()); 
						} 
				 	 	 
				 	 	
				 	 	 try 
				 	 	 {
				 	 		 /* Adds the first node as an input of the second*/
				 	 		secondtNode.addInput(firstNode);
						} catch (InvalidInputNodeException e) 
						{
							throw new ModelSemanticalErrorException ("The node \""+secondtNode.getId()+"\" can not have as input the node \""+firstNode.getId()+"\". "+e.getMessage());
						} 
				 
				 	 	lastEdge = new Edge(firstNode,secondtNode);
				 	 	// The adjacency list exists because one is created together with every
				 	 	// node.
				 	 	this.adjacencies.get(firstNode.getId()).add(lastEdge);
				 	 	
				 	 	/* The second node becomes the first in the next iteration */
				 	 	firstNode = secondtNode;
			 		 }
			 	}
			 }			 	
		}
		
		// Events declared in the file but never used in an edge never become nodes, so they do not
		// count toward these checks.
		if (this.startEvents.size() == 0)
			throw new ModelSemanticalErrorException ("The model has not a start event!");
		if (this.endEvents.size() == 0)
			throw new ModelSemanticalErrorException ("The model has not an end event!");
	}
		
	/**
	 * Verifies if there is an activity or gateway with a given identifier
	 * @param nodeId Identifier to verify 
	 * @return <b>true</b> If there is an activity or gateway in the model that is identified by the given <code>String</code> <br>
	 * <b>false</b> Otherwise
	 */
	private boolean verifyExistenceNodeId (String nodeId)
	{
		// Events are not checked here; during loading they are tracked by label until edges are
		// read.
		if (!this.activities.containsKey(nodeId))
			return this.gateways.containsKey(nodeId);
		else
			return true;
	}
	
	/**
	 * Gets an activity or gateway node with a given identifier
	 * 
	 * @param nodeId Identifier of the node to return 
	 * @return {@link Node} that identified by the given <code>String</code> 
	 */
	private Node getNode (String nodeId)
	{
		// Events are not returned. getNodebyId also covers start and end events, checked in that
		// order.
		if (this.activities.containsKey(nodeId))
			return this.activities.get(nodeId);
		else
			return this.gateways.get(nodeId);
	}
	
	public Node getNodebyId (String nodeId)
	{
		if (this.startEvents.containsKey(nodeId))
			return this.startEvents.get(nodeId);
		else if (this.endEvents.containsKey(nodeId))
			return this.endEvents.get(nodeId);
		else if (this.activities.containsKey(nodeId))
			return this.activities.get(nodeId);
		else
			return this.gateways.get(nodeId);
	}
	
	
	/**
	 * Clears the visited attribute from all nodes of the model
	 */
	public void clearNodeStatus ()
	{
		// Visited flags live on the nodes and are shared by the connectivity walks and writeEdges,
		// so this must run before each of them.
		Iterator<StartEventNode> it = this.startEvents.values().iterator();
		while (it.hasNext())
			it.next().clearStatus();
		
		Iterator<EndEventNode> it2 = this.endEvents.values().iterator();
		while (it2.hasNext())
			it2.next().clearStatus();
		
		Iterator<ActivityNode> it3 = this.activities.values().iterator();
		while (it3.hasNext())
			it3.next().clearStatus();
		
		Iterator<GatewayNode> it4 = this.gateways.values().iterator();
		while (it4.hasNext())
			it4.next().clearStatus();
	}
	
	/**
	 * 
	 * Verifies if is the BPMN model is well connected, in the sense that all the nodes
	 * have ascendant and descendant nodes and there are branches leading from a 
	 * start event to an end event passing by every node. 
	 *  
	 * @throws ModelSemanticalErrorException One of the constraints verified 
	 * was not satisfied by the BPMN model 
	 */
	
	public void verifyConnectivity () throws ModelSemanticalErrorException
	{
		/* 
		 * Verifies that the all branches leading to an end node 
		 */
		this.clearNodeStatus();
		
		// Forward depth-first pass from every start event. Any activity or gateway left unvisited
		// cannot be reached from a start.
		Iterator<StartEventNode> it2 = this.startEvents.values().iterator();
		while (it2.hasNext())
		{
			StartEventNode sNode = it2.next();
			Node df = this.isConnected (sNode);
			if (df != null)
				throw new ModelSemanticalErrorException ("Node with identifier \""+df.getId()+"\" has no outputs. Only and end event can have no outputs.");
		}
		/*
		 * Checks if there are unreachable nodes
		 **/
		Iterator<ActivityNode> it3 = this.activities.values().iterator();
		while (it3.hasNext())
		{
			ActivityNode node = it3.next();
			if (!node.isVisited())
				throw new ModelSemanticalErrorException ("The activity with identifier \""+node.getId()+"\" is unreachable.");
		}
		
		Iterator<GatewayNode> it4 = this.gateways.values().iterator();
		while (it4.hasNext())
		{
			GatewayNode node = it4.next();
			if (!node.isVisited())
				throw new ModelSemanticalErrorException ("The gateway with identifier \""+node.getId()+"\" is unreachable.");
		}
		
		/* 
		 * Verifies that the all branches leading from a start node 
		 */
		this.clearNodeStatus();
		
		// Flags are cleared again for a backward pass from the end events. An unvisited node then
		// has no path to an end.
		Iterator<EndEventNode> it = this.endEvents.values().iterator();
		while (it.hasNext())
		{
			EndEventNode eNode = it.next();
			Node df = this.isInversedConnected (eNode);
			if (df != null)
				throw new ModelSemanticalErrorException ("Node with identifier \""+df.getId()+"\" has no inputs. Only and start event can have no inputs.");
		}
		/*
		 * Checks whether there is a path to the end event
		 **/
		Iterator<ActivityNode> it5 = this.activities.values().iterator();
		while (it5.hasNext())
		{
			ActivityNode node = it5.next();
			if (!node.isVisited())
				throw new ModelSemanticalErrorException ("It is not possible to reach the end event from the activity with identifier \""+node.getId()+"\".");
		}
		
		Iterator<GatewayNode> it6 = this.gateways.values().iterator();
		while (it6.hasNext())
		{
			GatewayNode node = it6.next();
			if (!node.isVisited())
				throw new ModelSemanticalErrorException ("It is not possible to reach the end event from the gateway with identifier \""+node.getId()+"\".");
		}
		
	}
	
	/**
	 * 
	 * Verifies if there is a node without output 
	 * that is leading to the node given as argument 
	 * 
	 * @param current Node to verify
	 * @return Node without outputs, if exists. <br>
	 * Else, <b>null</b>
	 */
	
	private Node isConnected (Node current)
	{
		// The visited check stops recursion on cycles. The flag is set before descending into
		// outputs.
		if (current.isVisited())
			return null;
		else
		{
			// The exact class is compared, so only EndEventNode itself may have no outputs.
			// Recursion depth grows with path length.
			if (current.getOutputs().size() == 0 && current.getClass() != EndEventNode.class)
				return current;
			else
			{
				current.setVisited(true);
				for (Node output: current.getOutputs())
				{
					Node cNode = this.isConnected (output);
					if (cNode != null)
						return cNode;
				}
				return null;
			}	
		}
	}
	
	
	/**
	 * 
	 * Verifies if there is a node without input 
	 * that is led from the node given as argument 
	 * 
	 * @param current Node to verify
	 * @return Node without inputs, if exists. <br>
	 * Else, <b>null</b>
	 */
	private Node isInversedConnected (Node current)
	{
		if (current.isVisited())
			return null;
		else
		{
			// This mirrors isConnected on inputs: only StartEventNode itself may have no inputs.
			if (current.getInputs().size() == 0 && current.getClass() != StartEventNode.class)
				return current;
			else
			{
				current.setVisited(true);
				for (Node input: current.getInputs())
				{
					Node cNode = this.isInversedConnected(input);
					if (cNode != null)
						return cNode;
				}
				return null;
			}
				
		}
	}
	
	
	/**
	 * Returns the sub-model corresponding to the nodes given
	 * as argument
	 * 
	 * @param nodes List of nodes corresponding to the sub-model
	 * to extract 
	 * @return <code>BPModel</code> corresponding to the sub-model extracted
	 */
	public BPModel getSubModel (ArrayList<Node> nodes)
	{
		/* 
		 * The model is only created if there is at least one node in the list 
		 */
		if (nodes.size() == 0)
			return null;
		else
		{
			/* 
			 * Creates a new BPMN model 
			 */
			BPModel subModel = new BPModel ();
			
			/*
			 * Iterates through the nodes and 
			 * copies them to the new model
			 * 
			 */
		
			Iterator<Node> it = nodes.iterator();
			while (it.hasNext())
			{
				Node n = it.next();
				String id = n.getId();
				String label = n.getLabel();
				// Fresh nodes are created. Gateways keep only their type, and no name, resources,
				// requirements or edge probabilities are carried over.
				Class <?> cl = n.getClass();
				
				if (cl == ActivityNode.class)
				{
					subModel.activities.put(id, new ActivityNode (id,label));
				}
				else if (cl == GatewayNode.class)
				{
					GatewayNode gn = (GatewayNode) n;
					subModel.gateways.put(id, new GatewayNode (id,gn.getType()));
				}
				else if (cl == StartEventNode.class)
				{
					subModel.startEvents.put(id, new StartEventNode (id,label));
				}
				else if (cl == EndEventNode.class)
				{
					subModel.endEvents.put(id, new EndEventNode (id,label));
				}
				subModel.adjacencies.put(id, new ArrayList<Edge> ());
			}
			
			/* 
			 * Aggregate all nodes in a HashMap for an easier manipulation
			 */
			
			HashMap<String, Node> nodeMap = new HashMap<String, Node> (subModel.activities);
			nodeMap.putAll(subModel.gateways);
			nodeMap.putAll(subModel.startEvents);
			nodeMap.putAll(subModel.endEvents);
			
			/* 
			 * Creates the edges between nodes in the new model 
			 * (only when the edges are also part of the original model) 
			 */
			
			it = nodes.iterator();
			while (it.hasNext())
			{
				Node originalNode = it.next();
				/* Finds the corresponding node in the new model */
				Node nodeInTheNewModel = nodeMap.get(originalNode.getId());
				
				Iterator<Node> it2 = originalNode.getOutputs().iterator();
				while (it2.hasNext())
				{
					Node originalOutput = it2.next();
					// An edge is kept only when both ends are in the list. contains compares
					// against the original node objects.
					if (nodes.contains(originalOutput))
					{
						/* Finds the corresponding output node in the new model */
						Node outputInTheNewModel = nodeMap.get(originalOutput.getId());
						subModel.adjacencies.get(originalNode.getId()).add(new Edge(nodeInTheNewModel,outputInTheNewModel));
						try 
						{
							/* Adds the output in the new model as output of the correspondent node */
							nodeInTheNewModel.addOutput(outputInTheNewModel);
						} 
						catch (InvalidOutputNodeException e) 
						{
							// Failures while linking are printed and copying continues.
							e.printStackTrace();
						}
						try 
						{
							/* Adds the output in the new model as input of the correspondent node */
							outputInTheNewModel.addInput(nodeInTheNewModel);
						} 
						catch (InvalidInputNodeException e) 
						{
							e.printStackTrace();
						}
					}
					
					
				}
			}
			
			return subModel;
		}
		
	}
	
	public HashMap<String,ArrayList<Edge>> getAdjacencies ()
	{
		// The internal map is returned, so changes through it alter the graph.
		return this.adjacencies;
	}
	
	
	public void saveAsDOTFile (String fileName) throws IOException
	{
		FileWriter fw = new FileWriter(fileName);
		String name;
		
		// A null or blank name becomes "model", and spaces become underscores to keep one DOT
		// identifier. For example, "Order process" becomes "Order_process".
		if (this.name == null || this.name.trim().compareTo("") == 0)
			name = "model";
		else
			name = this.name.replace(' ', '_');
		
		fw.write("digraph "+name+" { \n");
		fw.write("\t rankdir=LR; \n\t nodesep=.05;\n");
		
		fw.write("\n\t // Start Events\n");
		
		StartEventNode[] ss = new StartEventNode[0];
		ss = this.startEvents.values().toArray(ss);
		// Sorting gives a stable node order in the file and requires the node classes to be
		// comparable.
		Arrays.sort(ss);
		
		for (StartEventNode s : ss)
			fw.write("\t "+s.getId()+"\t[shape=circle,label=\""+s.getLabel()+"\"]; \n");
		
		fw.write("\n\t // End Events\n");
		
		EndEventNode[] es = new EndEventNode[0];
		es = this.endEvents.values().toArray(es);
		Arrays.sort(es);
		
		for (EndEventNode e : es)
			fw.write("\t "+e.getId()+"\t[shape=circle,label=\""+e.getLabel()+"\"]; \n");
		
		fw.write("\n\t // Activities\n");
		
		ActivityNode[] as = new ActivityNode[0];
		as = this.activities.values().toArray(as);
		Arrays.sort(as);
		for (ActivityNode a : as)
			fw.write("\t "+a.getId()+"\t[shape=box,label=\""+a.getLabel()+"\"]; \n");
		
		fw.write("\n\t // Gateways \n");
		
		GatewayNode[] gs = new GatewayNode[0];
		gs = this.gateways.values().toArray(gs);
		Arrays.sort(gs);
		for (GatewayNode g : gs)
		{

			fw.write("\t "+g.getId()+"\t[shape=diamond,label=\""+g.getLabel()+"\"]; \n");
		}
		
		fw.write("\n\t // Edges \n");
		
		// writeEdges uses the visited flags to write each node's outputs once, even with cycles.
		this.clearNodeStatus();
		
		Iterator<StartEventNode> it = this.startEvents.values().iterator();
		while (it.hasNext())
			this.writeEdges(fw,it.next());
		
		fw.write("}");
		
		
		fw.close();
	}
	
	private void writeEdges (FileWriter fw, Node node) throws IOException
	{
		// Only edges reachable from start events are written, and without probabilities.
		if (node == null || node.isVisited())
			return;
		else
		{
			node.setVisited(true);
			Iterator<Node> it = node.getOutputs().iterator();
			while (it.hasNext())
			{
				Node output = it.next();
				fw.write("\t "+node.getId()+" -> "+output.getId()+"; \n");
				this.writeEdges(fw, output);
				
			}
		}	
	}
	
	
	@Override
	public BPModel clone ()
	{
		// Nodes are rebuilt from id and label, or type for gateways. Edges are rebuilt by id
		// lookup, so probabilities, resources and requirements are not carried over.
		BPModel clone = new BPModel (this.name);
		for (StartEventNode e: this.startEvents.values())
		{
			StartEventNode e2 = new StartEventNode (e.getId(),e.getLabel());
			clone.startEvents.put(e.getId(), e2);
		}
		for (EndEventNode e: this.endEvents.values())
		{
			EndEventNode e2 = new EndEventNode (e.getId(),e.getLabel());
			clone.endEvents.put(e.getId(), e2);
		}
		for (ActivityNode a: this.activities.values())
		{
			ActivityNode a2 = new ActivityNode (a.getId(),a.getLabel());
			clone.activities.put(a.getId(), a2);
		}
		for (GatewayNode g: this.gateways.values())
		{
			GatewayNode g2 = new GatewayNode (g.getId(),g.getType());
			clone.gateways.put(g.getId(), g2);
		}
		
		for (String id: this.adjacencies.keySet())
		{
			ArrayList<Edge> edgeList = new ArrayList<Edge>();
			ArrayList<Edge> edgesToClone = this.adjacencies.get(id);
			Iterator<Edge> it = edgesToClone.iterator();
			
			while (it.hasNext())
			{
				Edge e = it.next();
				Node outNode = clone.getNodebyId(e.getTail().getId());
				Node inNode = clone.getNodebyId(e.getHead().getId());
				Edge newEdge = new Edge (outNode,inNode);
				edgeList.add(newEdge);
				try 
				{
					outNode.addOutput(inNode);
				} catch (InvalidOutputNodeException e1) 
				{
					// Linking failures are printed and cloning continues.
					e1.printStackTrace();
				}
				try 
				{
					inNode.addInput(outNode);
				} catch (InvalidInputNodeException e1) 
				{
					e1.printStackTrace();
				}
			}
			
			clone.adjacencies.put(id,edgeList);
			
		}
		
		return clone;
	}
	
	
	public Collection<Resource> getResources ()
	{
		// This is a view of the internal map's values, so it reflects later changes.
		return this.resources.values();
	}
	
	public HashMap<String, RequirementExpression> getActivityRequirements ()
	{
		return this.activityRequirements;
	}
	
		
}
