package structures.resources;

/**
 * A resource declared for a model: a quantity of units, each with a work capacity,
 * shared among activities under an access discipline.
 */
public class Resource {
	public static final int RANDOM_CHOICE_ACCESS = 0;
	public static final int TIME_SHARING_ACCESS = 1;
	
	private String id;
	private int quantity;
	private double workCapacity;
	private int accessDiscipline;
	private String description;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getQuantity() {
		return quantity;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public double getWorkCapacity() {
		return workCapacity;
	}
	public void setWorkCapacity(double workCapacity) {
		this.workCapacity = workCapacity;
	}
	public int getAccessDiscipline() {
		return accessDiscipline;
	}
	public void setAccessDiscipline(int accessDiscipline) {
		this.accessDiscipline = accessDiscipline;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
