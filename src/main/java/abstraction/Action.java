package abstraction;

/**
 * Class containing the information of the actions associated with a service
 *
 */
public class Action {
	
	/**
	 * Action does not override equals or hashCode, so two Actions with the same name are distinct
	 * objects.
	 */
	private String action;
	
	/**
	 * Constructor
	 * @param action The action
	 */
	public Action(String action){
		this.action = action;
	}
	
	//Features:getName(), toString
	
	/**
	 * Get the action
	 * @return the action
	 */
	public String getName(){
		return action;
	}
	
	/**
	 * Get the action. Override
	 * @return the action
	 */
	@Override
	public String toString(){
		return action;
		
	}
	
}
