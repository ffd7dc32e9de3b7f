/*
 * Links an activity to a resource it needs and the quantity of work it asks for; all three are
 * unset or zero by default.
 */
package structures.resources;

import structures.bpmn.ActivityNode;

public class Requirement {
	private ActivityNode activity = null;
	private Resource resource = null;
	private double quantityOfWork = 0 ;
	
	
	public ActivityNode getActivity() {
		return activity;
	}
	public void setActivity(ActivityNode activity) {
		this.activity = activity;
	
	}
	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}
	
	public double getQuantityOfWork() {
		return quantityOfWork;
	}
	public void setQuantityOfWork(double quantity) {
		this.quantityOfWork = quantity;
	}


	/**
	 * Prints as [resourceId,quantity], for example [r1,2.0]; the resource must be set before
	 * printing.
	 */
	@Override
	public String toString(){
		return "["+this.resource.getId()+","+this.quantityOfWork+"]";
	}


}
