package abstraction;

/**
 * Class thats represent the features of the transition function
 *
 */
public class TransitionFunction {
	
	private State presentState;
	private Action action;
	private State nextState;
	
	/**
	 * Constructor
	 * @param presentState
	 * @param action
	 * @param nextState
	 */
	public TransitionFunction(State presentState, Action action, State nextState) {
		this.presentState = presentState;
		this.action = action;
		this.nextState = nextState;
	}

	/**
	 * Get present state
	 * @return present state
	 */
	public State getPresentState() {
		return presentState;
	}
	
	/**
	 * Get the action of transition function
	 * @return action
	 */
	public Action getAction() {
		return action;
	}
	
	/**
	 * Get next state
	 * @return next state
	 */
	public State getNextState() {
		return nextState;
	}
	
	/**
	 * Get if object are equals
	 */
	@Override
	public boolean equals(Object o){
		// Equality relies on State.equals and Action.equals. Action compares by identity, so
		// transitions built from the same text with separate Actions are unequal.
		if(o == null || getClass() != o.getClass()){
			return false;
		}else{
			TransitionFunction other = (TransitionFunction)o;
			if(this.presentState.equals(other.presentState) && this.action.equals(other.action) && this.nextState.equals(other.nextState)){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Get hash code
	 */
	@Override
	public int hashCode(){
		// This hashes the string forms, so transitions that are unequal can still share a hash.
		return ("" + presentState + nextState + action).hashCode();
	}
	
	/**
	 * Get string of relations
	 */
	@Override
	public String toString(){
		return "\n(presentState=" + presentState + ", action=" + action + ", nextState=" + nextState + ")";
	}
}
