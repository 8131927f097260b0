/*
 * Computes the simulation relation between a target service and a community. It starts from every
 * candidate pair: final target states paired only with final community tuples, and all other
 * target states paired with every tuple. It then repeatedly removes one pair whose target move
 * cannot be matched, until a pass removes nothing or no pairs remain. compositionViaSimulation
 * must run before contains or getSimulationSet give the final relation.
 */
package control;

import abstraction.Action;
import abstraction.OnlyReadIterator;
import abstraction.Service;
import abstraction.State;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Simulation {

	private Set<SimulatedBy> pairs;
	private Service target;
	private Community community;
                                       
	protected Simulation(Service target, Community community){
		this.target = target;
		this.community = community;
		this.pairs = new HashSet<SimulatedBy>();
		
	}

	protected void compositionViaSimulation(){
		
		this.createSimulationSet();
		boolean modified=true;
		// Each pass removes at most one pair, so the loop runs until a fixed point is reached.
		while(!this.pairs.isEmpty() && modified){
			modified = checkSimulationSet();
		}
	}

	private void createSimulationSet(){
		Iterator<State> ts = this.target.getStates();
		while(ts.hasNext()){
			State t = ts.next();
			if(target.isFinalState(t)){
				Iterator<CState> fcs=community.getFinalCommunityStates();
				while(fcs.hasNext()){
					CState s =fcs.next();
					SimulatedBy newRecord = new SimulatedBy(t,s);
					this.pairs.add(newRecord);
				}
			}else{
				Iterator<CState> cs = community.getCommunityStates();
				while(cs.hasNext()){
					CState s =cs.next();
					SimulatedBy newRecord = new SimulatedBy(t,s);
					this.pairs.add(newRecord);
				}
			}
		}
	}
	
	/**
	 * Returns right after the first removal, so the iterator is never advanced after the set
	 * changes; each call rescans from the start.
	 */
	private boolean checkSimulationSet(){
		Iterator<SimulatedBy> record=this.pairs.iterator();
		while(record.hasNext()){
			SimulatedBy line = record.next();
			State ts=line.getTargetState();
			CState cs=line.getCommunityState();
			Iterator<Action> action = this.target.getActions(ts);	
			while(action.hasNext()){
				Action as = action.next();
				Iterator<State> nextState=target.getNextStates(ts,as);
				while(nextState.hasNext()){
					State nextTState=nextState.next();
					// A pair fails as soon as any successor of the target, for any of its actions,
					// cannot be matched; a target state with no actions never fails.
					if(!checkSimulationOfNextState(cs,as,nextTState)){
						this.pairs.remove(line);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * A move is matched if some service i can perform the action in its local state and every
	 * successor of it, with only slot i changed, still pairs with nextTState in the relation. For
	 * example, from (a,x) with service 0 going a to b or a to c, both (nextTState,(b,x)) and
	 * (nextTState,(c,x)) must be present.
	 */
	private boolean checkSimulationOfNextState(CState cs, Action as, State nextTState) {
		
		for(int i=0;i<cs.getSize();i++){
			Service serv=community.getService(i);
			if(serv.containsPresentAction(cs.get(i), as)){
				boolean candoit=true;
				Iterator<State> nextState = serv.getNextStates(cs.get(i), as);
				while(nextState.hasNext()&&candoit){
					State next = nextState.next();
					CState hs=cs.buildNewState(i, next);
					SimulatedBy rec = new SimulatedBy(nextTState,hs);
					if(!this.contains(rec)){
						candoit=false;
					}
				}
				if(candoit){
					return true;
				}
			}
		}
		// No service qualifies, so the caller removes the pair.
		return false;
	}
	
	protected boolean contains (SimulatedBy sb){

		return this.pairs.contains(sb);
	}
	
	protected Iterator<SimulatedBy> getSimulationSet(){
		
		return new OnlyReadIterator<SimulatedBy>(this.pairs.iterator());
	}
	
	protected boolean isEmpty(){
		return this.pairs.isEmpty();	
	}

	public String toString(){		
		
		StringBuilder s = new StringBuilder();		
		Iterator<SimulatedBy> it = this.pairs.iterator();
		while(it.hasNext()){
			s=s.append("("+it.next().toString()+")");
		}
		return s.toString();
	}

}
