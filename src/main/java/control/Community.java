/*
 * Builds and caches two sets of community tuples: every combination of the services' states, and
 * every combination of their final states. Each set is built lazily by a recursion that fixes the
 * slot for the service at position loop to each of its states and descends to the next service,
 * storing a tuple only once the last slot is filled. Because CState is immutable, each recursion
 * level keeps its own partial tuple and no undo step is needed. For example, services with states
 * {a,b} and {x} give the tuples (a,x) and (b,x).
 */
package control;

import abstraction.AvailableServices;
import abstraction.OnlyReadIterator;
import abstraction.Service;
import abstraction.State;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Community {

	
	private AvailableServices availableService;
	private Set<CState> CStates;
	private Set<CState> CFStates;
											
	public Community(AvailableServices as){ //costruttore
		availableService=as;
		CStates = new HashSet<CState>();
		CFStates = new HashSet<CState>();
	}
	
	
	private void createCommunityStates(Service s,int loop, CState CSRecord){
		
		Iterator<State> state=s.getStates();
		while(state.hasNext()){
			State st=state.next();
			// sizeCommunity()-1 is the last slot; below it the recursion continues, at it the
			// tuple is complete.
			if(loop < availableService.sizeCommunity()-1){
				// Reassigning CSRecord only rewrites slot loop, which the next loop iteration
				// overwrites again; the callee's reassignments never reach this level.
				CSRecord=CSRecord.buildNewState(loop,st);
				createCommunityStates(availableService.get(loop+1),loop+1,CSRecord);
				
			}else{
				
				CSRecord = CSRecord.buildNewState(loop,st);
			
				CStates.add(CSRecord);						
			}
		}
	}
	
	public Iterator<CState> getCommunityStates(){
		// An empty set means not yet built; if any service has no states, the product stays empty
		// and is rebuilt on every call.
		if(this.CStates.isEmpty()){
			//creazione dell'insieme di tuple lunghe n sulla base dei servizi
			CState CSRecord=new CState(new State[availableService.sizeCommunity()]);
			// The recursion starts at service 0 with an all-null tuple that it fills slot by slot.
			createCommunityStates(availableService.get(0),0,CSRecord);
		}
		
		return new OnlyReadIterator<CState>(this.CStates.iterator());
	}
	
	private void createFinalCommunityState(Service s,int loop, CState CSRecord){
		
		Iterator<State> state=s.getFinalStates();
		while(state.hasNext()){
			State st=state.next();
			if(loop < availableService.sizeCommunity()-1){
				CSRecord=CSRecord.buildNewState(loop,st);
				createFinalCommunityState(availableService.get(loop+1),loop+1,CSRecord);
				
			}else{
				
				CSRecord = CSRecord.buildNewState(loop,st);
			
				CFStates.add(CSRecord);						
			}
		}
	}
	
	public Iterator<CState> getFinalCommunityStates(){
		if(this.CFStates.isEmpty()){
			//creazione dell'insieme di tuple finali lunghe n sulla base dei servizi
			CState CSRecord=new CState(new State[availableService.sizeCommunity()]);
			createFinalCommunityState(availableService.get(0),0,CSRecord);
		}
		
		return new OnlyReadIterator<CState>(this.CFStates.iterator());
	}
	
	
		
	public Service getService(int index){
		return availableService.get(index);
	}
	
	
	/**
	 * Built fresh on each call from each service's initial state, in service order, so slot i
	 * matches getService(i).
	 */
	public CState getInitialStates(){
		State[] initial = new State[availableService.sizeCommunity()];
		for(int i=0;i<availableService.sizeCommunity();i++){
			
			State s=availableService.get(i).getInitialState(); 
			initial[i]=s;
		}
		
		return new CState(initial);
	}
	
	public int getServicePosition(Service service){
		return availableService.getPosition(service);
		
	}
	
	/**
	 * Looks in the cache, filled by getFinalCommunityStates when it is still empty.
	 */
	public boolean isFinalCommunityState(CState cs){
		
		this.getFinalCommunityStates();
		return this.CFStates.contains(cs);
		
	}
	
	
	public String toString(){		
		StringBuilder s = new StringBuilder();
		// Going through getCommunityStates means printing also triggers building the state set.
		Iterator<CState> it = this.getCommunityStates();
		while(it.hasNext()){
			CState c =it.next();
			s=s.append("("+c+")");
		}	
		return s.toString();
		
	}
	
	
	public int size(){	
		return availableService.sizeCommunity();
	}

}
