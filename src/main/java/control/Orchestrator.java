package control;

import abstraction.Action;
import abstraction.OnlyReadIterator;
import abstraction.Service;
import abstraction.State;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Orchestrator {


	private Simulation simulation;
	private Community community;
	private Service target;
	private Map<OrchestratorKey,Set<Service>> orchestrator;
	
	
	/**
	 * The simulation relation is computed eagerly here, before any other method runs.
	 */
	public Orchestrator(Community community,Service target){ //costruttore
		this.community=community;
		this.target=target;
		this.simulation = new Simulation(target,community);
		simulation.compositionViaSimulation();
	}
	
	
	/**
	 * Returns false when the relation is empty. For each related pair and each target action,
	 * records which services can perform the action while every successor stays related.
	 */
	public boolean generateOrchestrator(){
		
		if (this.simulation.isEmpty()){
			return false;
		}
		// orchestrator: insieme di triple (stato,azione,servizio abilitato)
		this.orchestrator=new HashMap<OrchestratorKey,Set<Service>>();
		//orchestrator: mappa avente come chiave: <coppia stati simulati, azione>
		//e come valore associato alla chiave: <insieme di servizi> 
		Iterator<SimulatedBy> pairs = simulation.getSimulationSet();
		while(pairs.hasNext()){
			SimulatedBy record = pairs.next();
			State ts = record.getTargetState();
			CState cs = record.getCommunityState();
			Iterator<Action> action = this.target.getActions(ts);
			while(action.hasNext()){
				Action as =action.next();
				Set<Service> services = new HashSet<Service>();
				Iterator<State> nextTS = this.target.getNextStates(ts, as);
				// Only the first target successor is used, so the target is treated as
				// deterministic.
				State nextTState = nextTS.next();
				for(int i=0;i<cs.getSize();i++){
					Service serv=this.community.getService(i);
					if(serv.containsPresentAction(cs.get(i),as)){
						boolean candoit=true;
						Iterator<State> nextState=serv.getNextStates(cs.get(i),as);
						while(nextState.hasNext()&&candoit){
							State next=nextState.next();
							CState hs=cs.buildNewState(i, next);
							SimulatedBy rec = new SimulatedBy(nextTState,hs);
							if(!this.simulation.contains(rec)){
								candoit=false;
							}
						}
						// Membership is checked by service name, not equals.
						if(candoit && !contains(services,serv)){
							services.add(serv);
						}
					}
			
				}
				//OrchestratorKey: triple id stato sim,id stato di community,azione
				OrchestratorKey key = new OrchestratorKey(record,as);
				// A key is stored even when no service qualifies, with an empty set.
				orchestrator.put(key,services);
			}
			
		}
		return true;
	}
	
	public boolean checkComposition(){
		
		//Assumption: the check is executed after the creation of the simulation relation
		SimulatedBy  initPair= new SimulatedBy(this.target.getInitialState(),this.community.getInitialStates());
		// The composition exists exactly when the initial target state is related to the tuple of
		// initial community states.
		return this.simulation.contains(initPair);
				
	}
	
	private boolean  contains(Set<Service>  sts,Service s){
		Iterator<Service> it=sts.iterator();
		while(it.hasNext()){
			Service serv=it.next();
			if(serv.getName().equals(s.getName())){
				return true;
			}
		}
		return false;
	}
	
	public Iterator<Map.Entry<OrchestratorKey, Set<Service>>> getOrchestrator(){
		return new OnlyReadIterator<Map.Entry<OrchestratorKey, Set<Service>>>(this.orchestrator.entrySet().iterator());
	}

	/**
	 * Looks up the map built by generateOrchestrator, so that must have run first. A pair outside
	 * the simulation relation has no entry: no service may perform the action.
	 */
	public Iterator<Service> getServicesForStateAction (OrchestratorKey orch){
			
			return new OnlyReadIterator<Service>(this.orchestrator.getOrDefault(orch, new HashSet<Service>()).iterator());
	}
	
	public Iterator<SimulatedBy> getSimulationSet(){
		
		return simulation.getSimulationSet();
	}
	
	/**
	 * @return a Service Object representing the Orchestrator
	 * transitions from a state (a,b) make the system go to the state (c,d) , meaning that 
	 * the target and the community made a transition to the same state after the execution 
	 * of a given action
	 */
	public Service  createOrchestratorGenerator(){
		// No related initial pair means no orchestrator, so null is returned.
		if(!checkComposition()){
			return null;
		}
		StringBuilder s = new StringBuilder("OrchestratorGenerator?transition:");
		Set<SimulatedBy> toAdd = new HashSet<SimulatedBy>();
		Set<SimulatedBy> alreadyAdded = new HashSet<SimulatedBy>();
		Set<SimulatedBy> finalStates = new HashSet<SimulatedBy>();
		State initialTS=this.target.getInitialState();
		CState initialCS=this.community.getInitialStates();
		SimulatedBy initialStates = new SimulatedBy(initialTS,initialCS);
		toAdd.add(initialStates); // 2 initial states. com e target
		SimulatedBy simulated;
		State initTS;
		CState initCS;
		OrchestratorKey orchKey;
		Set<SimulatedBy> simulatedPairs;
		// Worklist over pairs reachable from the initial pair. Each processed pair goes into
		// alreadyAdded, and unseen related successors join the next round, so the loop ends once
		// nothing new is found.
		while(!toAdd.isEmpty()){
			simulatedPairs = new HashSet<SimulatedBy>();
			simulatedPairs.addAll(toAdd); //lista di stari simulati
			Iterator<SimulatedBy> pair = toAdd.iterator();
			while(pair.hasNext()){
				simulated = pair.next();
				initTS=simulated.getTargetState();
				initCS = simulated.getCommunityState();
				alreadyAdded.add(simulated); //coppie visitate
				// A pair is final only when the target state and the community tuple are both
				// final.
				if(this.target.isFinalState(initTS)&&community.isFinalCommunityState(initCS)){
					finalStates.add(simulated);
				}
				Iterator<Action> iter = this.target.getActions(initTS);
				while(iter.hasNext()){
					Action action = iter.next();
					State nextTS= this.target.getNextStates(initTS, action).next();
					orchKey = new OrchestratorKey(simulated,action);
					Iterator<Service> srv = this.getServicesForStateAction(orchKey);
					Service serv;
					int position;
					while (srv.hasNext()){
						serv = srv.next();
						position = this.community.getServicePosition(serv);
						Iterator<State> next=serv.getNextStates(initCS.get(position),action);
						while(next.hasNext()){
							State nextState=next.next();
							CState cs = initCS.buildNewState(position,nextState);
							SimulatedBy sim = new SimulatedBy(nextTS,cs);
							if(this.simulation.contains(sim)){
								if(!alreadyAdded.contains(sim)){
									simulatedPairs.add(sim);
								}
								// Each transition is written as source-action,service-destination;
								// and is recorded even when the destination was already visited.
								s=s.append(simulated+"-"+action+","+serv+"-"+sim+";");
							}
						}
					}
				}
				simulatedPairs.remove(simulated);
				toAdd=simulatedPairs;
			}
		}
		//initial1:init1-(A,B);final:final1-(A',B')...finaln-(A'',B'').
		s=s.append("initial:"+initialStates+";"+"final:");
		Iterator<SimulatedBy> f = finalStates.iterator();
		SimulatedBy finalSim;
		// The count puts "." after the last final pair and ";" between the others; with no final
		// pairs the text ends at "final:".
		int count= finalStates.size();
		while(f.hasNext()){
			finalSim=f.next();
			s=s.append(finalSim);
			if(--count==0){
				s=s.append(".");
			}else{
				s=s.append(";");
			}
		}
		return new Service(s.toString());
	}
				
	
	
	
	
	public String toString(){		
		
		StringBuilder s = new StringBuilder();
		
		Iterator<Map.Entry<OrchestratorKey, Set<Service>>> it = this.orchestrator.entrySet().iterator();
		while(it.hasNext()){
						
			Map.Entry<OrchestratorKey, Set<Service>> set=it.next();
			s=s.append("("+set.getKey().toString()+" , ");
			Set<Service> servs =set.getValue();
			Iterator<Service> iter = servs.iterator();
			while(iter.hasNext()){
				Service serv= iter.next();
				s=s.append(serv.getName());
			}
			s=s.append(")");
		}
					
		return s.toString();
		
	}

}
