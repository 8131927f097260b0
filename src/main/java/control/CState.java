/*
 * Holds one State per community service as a fixed-length tuple used as a value: the constructor
 * copies the given array, and buildNewState clones it, replaces one slot and wraps the copy in a
 * new CState, so the original is never changed. Equality compares slots in order with
 * Arrays.deepEquals.
 */
package control;

import abstraction.State;

import java.util.Arrays;

public class CState {
	
	private State[] commState;
	
	
	public CState(State[] array){
		this.commState=new State[array.length];
		for(int i=0;i<array.length;i++){
			
			this.commState[i]=array[i];
		}
	}
	
	public State get(int index){
		
		return this.commState[index];
	}
	public int getSize(){
		
		return this.commState.length;
	}
	
	public CState buildNewState(int i,State next){
		
		State[] newRec=this.commState.clone();
		newRec[i]=next;
		return new CState(newRec);
	}
	
	public boolean equals(Object o){
	     
		if(o==null || !getClass().equals(o.getClass()))
		      return false;
		else{
		      CState other=(CState)o;
		      return Arrays.deepEquals(this.commState,other.commState);
		}
	}
	public int hashCode(){
		
		   int code=0;
		   for(int k=0;k<this.commState.length;k++){
			// The sum ignores slot order, so tuples that are permutations of each other share a
			// hash code; every slot must be non-null here.
			code=code+commState[k].hashCode();
		}
		return code;
	}
	
	public String toString(){
		
		StringBuilder cs = new StringBuilder();
		for(int i=0;i<this.commState.length;i++){
			cs=cs.append(this.commState[i]);
		}
		return cs.toString();
	}
}
