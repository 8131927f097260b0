package control;

import abstraction.Action;

/**
 * Key of the orchestrator map: a pair of simulated states and a target action.
 * The action is compared by name, as StateAction does, so keys built separately are equal.
 */
public class OrchestratorKey {
	
	private SimulatedBy pair;
	private Action action;
	
	public OrchestratorKey(SimulatedBy pair, Action action){
		this.pair=pair;
		this.action=action;
	}
	
	public boolean equals(Object o){
		
		if(o==null || !getClass().equals(o.getClass()))
			return false;
		OrchestratorKey other=(OrchestratorKey)o;
		return this.pair.equals(other.pair) && this.action.getName().equals(other.action.getName());
	}
	
	public int hashCode(){
		
		return this.pair.hashCode() + this.action.getName().hashCode();
	}
	
	public String toString(){
		
		return this.pair + "," + this.action;
	}
	
}
