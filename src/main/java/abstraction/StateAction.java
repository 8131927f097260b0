package abstraction;

/**
 * Class containing the StateAction representation
 *
 */
public class StateAction {
	
	private State presentState;
	private Action action;
	
	/**
	 * Constructor
	 * @param presentState
	 * @param action
	 */
	public StateAction(State presentState, Action action){
		this.presentState = presentState;
		this.action = action;
	}
	
	/**
	 * Get present state
	 * @return present state
	 */
	
	public State getPresentState(){
		return presentState;
	}
	
	/**
	 * Get the action
	 * @return the action
	 */
	public Action getAction(){
		return action;
	}
	
	/**
	 * Set the value of present state
	 * @param presentState
	 */
	protected void setPresentState(State presentState) {
		this.presentState = presentState;
	}
	
	/**
	 * Set the action
	 * @param action
	 */
	protected void setAction(Action action){
		this.action = action;
	}
	
	/**
	 * Get if object is equals
	 */
	@Override
	public boolean equals(Object o){
		// Equality is by the names of the state and action, so pairs built from fresh objects with
		// the same names match map keys.
		if(o== null || (!getClass().equals(o.getClass()))){
			return false;
		}else{
			StateAction other = (StateAction)o;
			if(presentState.getName().equals(other.getPresentState().getName()) && action.getName().equals(other.getAction().getName())){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Get the hash code
	 */
	@Override
	public int hashCode(){
		// This hashes the same names equals compares, so equal pairs hash alike. Calling a setter
		// on a map key changes its hash, and it can no longer be found.
		return (presentState.getName() + action.getName()).hashCode();
	}
	
	/**
	 * Get string of relations
	 */
	@Override
	public String toString(){
		return "\n" + presentState + "-" + action;
	}

}
