package gui;

import com.mxgraph.layout.mxCompactTreeLayout;
import com.mxgraph.layout.mxIGraphLayout;
import com.mxgraph.view.mxGraph;
import com.mxgraph.view.mxLayoutManager;

/**
 * Layout manager that applies a compact tree layout, but only to cells that have children.
 */
class BPModel2JGraph$2 extends mxLayoutManager
{

	mxCompactTreeLayout layout;
	
	BPModel2JGraph$2(BPModel2JGraph bpmodel2jgraph, mxGraph graph)
	{
		super(graph);
		owner = bpmodel2jgraph;
		layout = new mxCompactTreeLayout(graph);
	}

	public mxIGraphLayout getLayout(Object parent)
	{
		// Returning null tells the manager to skip cells without children.
		return graph.getModel().getChildCount(parent) <= 0 ? null : layout;
	}

	final BPModel2JGraph owner;
}
