package abstraction;

/**
 * Class containing the information of a state of a service
 *
 */
public class State {
	
	/**
	 * States compare by name, so separate State objects made for one name are equal.
	 */
	private String name;
	
	/**
	 * Constructor
	 * @param name The name of the state
	 */
	public State(String name){
		this.name = name;
	}
	
	/**
	 * Get the name of the state
	 * @return the name
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Get if object is equals
	 */
	@Override
	public boolean equals(Object o){
		if(o == null || !getClass().equals(o.getClass())){
			return false;
		}
		return name.equals(((State)o).getName());
	}
	
	/**
	 * Get the hash code
	 */
	@Override
	public int hashCode(){
		return name.hashCode();
	}
	
	/**
	 * Get the name of the state. Override
	 * @return the name
	 */
	@Override
	public String toString(){
		return name;
	}
	
}
