package gui;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxLayoutManager;

/**
 * Layout manager that applies a hierarchical layout with orientation 7 to cells that have
 * children.
 */
class BPModel2JGraph$1 extends mxLayoutManager
{

	mxHierarchicalLayout layout;
	
	BPModel2JGraph$1(BPModel2JGraph bpmodel2jgraph, mxGraph graph)
	{
		super(graph);	
		owner = bpmodel2jgraph; 
		layout = new mxHierarchicalLayout(graph, 7);
	}

	public mxIGraphLayout getLayout(Object parent)
	{
		// Returning null tells the manager to skip cells without children.
		return graph.getModel().getChildCount(parent) <= 0 ? null : layout;
	}

	final BPModel2JGraph owner;
}
