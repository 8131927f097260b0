/*
 * Pairs a target state with a community tuple and compares by value, so pairs can be stored in
 * hash sets and looked up when building and checking the simulation relation.
 */
package control;

import abstraction.State;

public class SimulatedBy {
	
	private State targetState;
	private CState communityState;
	
	public SimulatedBy(){
		
	}
	public SimulatedBy(State ts,CState cs){
		
		this.targetState=ts;
		this.communityState=cs;
	}
	
	public State getTargetState(){
		return this.targetState;
	}
	
	public CState getCommunityState(){
		return this.communityState;
	}
	
	public boolean equals(Object o){
	     
		if(o==null || !getClass().equals(o.getClass()))
		      return false;
		else{
		      SimulatedBy other=(SimulatedBy)o;
		      if(this.targetState.equals(other.getTargetState()) && this.communityState.equals(other.getCommunityState())) {
		    	  
		    	  return true;
		      }
		      else {return false;}
		}
	}
	public int hashCode(){
		
		// Summing the two hashes stays consistent with equals, which requires both parts to match.
		return this.targetState.hashCode() + this.communityState.hashCode();
	}
	

	public String toString(){
		
		// The two parts are joined with no separator.
		return getTargetState().toString() + communityState.toString();
	}

	
}
