package abstraction;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Class containing the Service information and their features
 *
 */
public class Service {
	
	/**
	 * Every state seen, present or next, is a key here. A state that is only ever reached maps to
	 * an empty action set, so getStates still lists it.
	 */
	private HashMap<State, HashSet<Action>> listAction;
	/**
	 * One entry per distinct state and action pair. A pair that is repeated marks the service
	 * non-deterministic even if it leads to the same next state.
	 */
	private HashMap<StateAction,HashSet<State>> nextStates;
	private Set<State> finalStates;
	private Set<TransitionFunction> transitions;
	private boolean isDeterministic;
	private String name;
	private State initialState;	//the initial state
	
	/**
	 * The constructor of the class. 
	 * @param readingFile The String containing the name of the service and all its features.
	 */
	public Service(String readingFile){
		HashMap<String, State> stateAux = new HashMap<String, State>();
		HashMap<String, StateAction> stateActionAux = new HashMap<String, StateAction>();
		HashMap<String, Action> actionAux = new HashMap<String, Action>();
		String statePresentName;
		String actionName;
		String nextStateName;
		String initialState;
		String finalState;
		String states;
		State statePresent;
		State stateNext;
		Action action;
		TransitionFunction tf;
		HashSet<Action> actions;
		HashSet<State> nextStates;
		StateAction stateAction;
		StateAction sa;
				
		listAction = new HashMap<State, HashSet<Action>>();
		this.nextStates = new HashMap<StateAction, HashSet<State>>();
		finalStates = new HashSet<State>();
		transitions = new HashSet<TransitionFunction>();
		isDeterministic = true;
		// The text must contain "?". Without it indexOf gives -1 and substring throws.
		name = readingFile.substring(0, readingFile.indexOf("?"));

		readingFile = readingFile.substring(readingFile.indexOf("?")+1);
		// A name-only string gives a service with no states and a null initial state.
		if(readingFile.equals("")){ //con readingFile solo el nombre del servicio
			return;
		}else{// con readingFile toda la descripcion del servicio
			// Transitions start after the first ":", so a single label such as "transaction:" is
			// skipped. Each entry must be "present-action-next;".
			states = readingFile.substring(readingFile.indexOf(":")+1, readingFile.indexOf("initial:"));
			// The initial text loses its terminator, e.g. "p0;" gives "p0", so that a whole
			// state name is matched below.
			initialState = readingFile.substring(readingFile.indexOf("initial:")+8, readingFile.indexOf("final:")).replaceAll("[;.]$", "");
			finalState = readingFile.substring(readingFile.indexOf("final:")+6);
			while(states.length()!=0){
				// Get the state in transitionFunction
				statePresentName = states.substring(0, states.indexOf("-"));
				states = states.substring((states.indexOf("-")+1));
				// Get the action in transitionFunction
				actionName = states.substring(0, states.indexOf("-"));
				nextStateName = states.substring((states.indexOf("-")+1), states.indexOf(";"));
								
				// This uses fresh State and Action objects, separate from the shared ones in the
				// maps. Because Action compares by identity, a repeated line stays a separate
				// entry in transitions.
				tf = new TransitionFunction(new State(statePresentName), new Action(actionName), new State(nextStateName));
				
				states = states.substring((states.indexOf(";")+1));
				transitions.add(tf);
				
				// First time this present state is seen. It starts its own action set, replacing
				// nothing.
				if(!stateAux.containsKey(statePresentName)){
					statePresent = new State(statePresentName);
					if(!stateAux.containsKey(nextStateName)){
						stateNext = new State(nextStateName);
						stateAux.put(nextStateName, stateNext);
						listAction.put(stateNext, new HashSet<Action>());
					}else{
						stateNext = stateAux.get(nextStateName);
					}
					if(!actionAux.containsKey(actionName)){
						action= new Action(actionName);
						actionAux.put(actionName, action);
					}else{
						action = actionAux.get(actionName);
					}
					stateAction = new StateAction(statePresent,action);
					actions = new HashSet<Action>();
					nextStates = new HashSet<State>();
					stateAux.put(statePresentName, statePresent);
					actions.add(action);
					nextStates.add(stateNext);
					stateActionAux.put(statePresentName + actionName, stateAction);
					listAction.put(statePresent, actions);
					this.nextStates.put(stateAction, nextStates);
								
					// A state is final when its name is followed by ";" or "." in the final text;
					// "final:q1;q2." marks q1 and q2.
					if(finalState.contains(statePresentName + ";") || finalState.contains(statePresentName + ".")){
						finalStates.add(statePresent);
					}
					if(finalState.contains(nextStateName + ";") || finalState.contains(nextStateName + ".")){
						finalStates.add(stateNext);
					}
					if (initialState.equals(statePresentName) && !(initialState.equals(null))){
						this.initialState = statePresent;
					}
					if (initialState.equals(nextStateName) && !(initialState.equals(null))){
						this.initialState = stateNext;
					}
				}else{
					// The present state is already known, so only the next state can be new. Its
					// final check is done once, here.
					if(!(stateAux.containsKey(nextStateName))){
						stateNext = new State(nextStateName);
						stateAux.put(nextStateName, stateNext);
						listAction.put(stateNext, new HashSet<Action>());
						if(finalState.contains(nextStateName + ";") || finalState.contains(nextStateName + ".")){
							finalStates.add(stateNext);
						}
					}else{
						stateNext = stateAux.get(nextStateName);
					}
					if (initialState.equals(nextStateName) && !(initialState.equals(null))){
						this.initialState = stateNext;
					}
					// First time this action leaves this state. The action joins the set created
					// when the state was first seen.
					if(!(stateActionAux.containsKey(statePresentName+actionName))){
						State state = stateAux.get(statePresentName);
						if(!actionAux.containsKey(actionName)){
							action = new Action(actionName);
							actionAux.put(actionName, action);
						}else{
							action = actionAux.get(actionName);
						}
						stateAction = new StateAction(state, action);
						nextStates = new HashSet<State>();
						stateActionAux.put(statePresentName+actionName, stateAction);
						actions = listAction.get(state);
						actions.add(action);
						nextStates.add(stateNext);
						this.nextStates.put(stateAction, nextStates);
					}else{
						// Repeated pair: the target is added to the existing set.
						sa = stateActionAux.get(statePresentName+actionName);
						nextStates = this.nextStates.get(sa);
						if(!nextStates.contains(stateNext)){
							nextStates.add(stateNext);
						}
						isDeterministic = false;
					}
				}
			}
		stateAux.clear();
		stateActionAux.clear();
		actionAux.clear();
	}
	}
	
	/**
	 * Get the set of transition function
	 * @return set of transition function
	 */
	protected Set<TransitionFunction> getTransitionFunctionsSet() {
		// These are read-only views, so later changes to the service still show through them.
		return Collections.unmodifiableSet(transitions);
	} 

	
	/**
	 * Get iterator of transition function
	 * @return iterator of transition function
	 */
	public Iterator<TransitionFunction> getTransitionFunctions(){
		return new OnlyReadIterator<TransitionFunction>(transitions.iterator());
	}
	
	/**
	 * Get iterator of final states
	 * @return iterator of final states
	 */
	public Iterator<State> getFinalStates(){
		return new OnlyReadIterator<State>(finalStates.iterator());

	}
	
	/**
	 * Get set of final states
	 * @return set of final states
	 */
	protected Set<State> getFinalStatesSet(){
		return Collections.unmodifiableSet(finalStates);
	}
	
	/**
	 * Return iterator of states
	 * @return iterator of states
	 */
	public Iterator<State> getStates(){
		return new OnlyReadIterator<State>(listAction.keySet().iterator());
	}
	
	/**
	 * Return true if state correspond to a final state
	 * @param state
	 * @return true if state is final, false instead
	 */
	public boolean isFinalState(State state){
		return finalStates.contains(state);
	}
	
	/**
	 * Return iterator of the next states reached from presentState with action.
	 * @param presentState
	 * @param action
	 * @return iterator of next states
	 */
	public Iterator<State> getNextStates(State presentState, Action action){
		// get returns null for an unknown pair, which makes this throw. Check
		// containsPresentAction first. A fresh StateAction finds the entry because StateAction
		// compares by names.
		return new OnlyReadIterator<State>(nextStates.get((new StateAction(presentState, action))).iterator());
	}
	
	/**
	 * Return true if the pair of state and action is contained in hash table
	 * @param presentState
	 * @param action
	 * @return true if the pair is contained in hash table, false instead
	 */
	public boolean containsPresentAction(State presentState, Action action){
		return nextStates.containsKey(new StateAction(presentState, action));
	}
	
	
	/**
	 * Return iterator of actions that are associated with the state
	 * @param state
	 * @return iterator of actions
	 */
	public Iterator<Action> getActions(State state){
		// For a state that is not a key, get returns null and this throws. Pass states taken from
		// getStates.
		return new OnlyReadIterator<Action>(listAction.get(state).iterator());
	}
	
	/**
	 * Return the initial state
	 * @return initial state
	 */
	public State getInitialState(){
		// This is null for a name-only service, or when no state name appears in the initial text.
		return initialState;
	}
	
	/**
	 * Return true if the service is a deterministic service, false instead
	 * @return true if deterministic
	 */
	public boolean isDeterministic(){
		return isDeterministic;
	}
	
	/**
	 * Return the name information of the service or the name assigned to readingFile variable if it has not a name
	 * @return the name of the service
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * set the new name to this service
	 * @param name 
	 */
	protected void setName(String name){
		this.name = name;
	}
	
	/**
	 * Return the name of Service
	 */
	@Override
	public String toString(){
		return name;
	}
}
