package abstraction;

import java.util.Iterator;
import java.util.Set;

/**
 * Class containing methods for the Cartesian product of a community of Web Services
 *
 */
public class CartesianProduct{
	
	long estimateTime;
	
	/**
	 * Builds the Cartesian product service of the whole community
	 * @param comm the community of services
	 * @return the product service, or null if the community is empty
	 */
	public static Service executeProduct(AvailableServices comm){
		// The fold removes services as it goes, so it works on a clone. The clone still holds the
		// caller's Service objects.
		AvailableServices community = (AvailableServices) comm.clone();
		String cartesianProductString = "";
		Iterator<Service> it = community.getIterator();
		Service service1;
		Service service2;
		Service service3;
		Service service;
		
		if(community.sizeCommunity() == 0){
			return null;
		}
		
		// Three or more services are folded left. For A, B, C this builds product(product(A, B),
		// C), removing each service once it is used.
		if(community.sizeCommunity() > 2){
			service1 = it.next();
			service2 = it.next();
			cartesianProductString = productService(service1, service2);
			service = new Service(cartesianProductString);
			community.deleteService(community.getPosition(service1));
			community.deleteService(community.getPosition(service2));
			it = community.getIterator();
			while(it.hasNext()){
				service3 = it.next();
				cartesianProductString = productService(service, service3);
				service = new Service(cartesianProductString);
				community.deleteService(community.getPosition(service3));
				// We update the iterator since the community has now one element less and the iterator has to be updated
				it = community.getIterator();
			}
		}else if(community.sizeCommunity() == 2){
			// Java evaluates arguments left to right, so the first service in list order becomes
			// s1.
			cartesianProductString = productService(it.next(), it.next());
		}else{// if community.size() == 1 then we only have the service in the community
			// With only one service it is returned as is. The clone shares the caller's Service
			// objects, so it is not renamed.
			return it.next();
		}
		// Both branches leave the last product string here, and it is parsed again into the
		// returned service.
		return new Service(cartesianProductString);
	}
	
	/**
	 * Build the representation of a service code
	 * @param s1
	 * @param s2
	 * @return the service description string of the product
	 */
	private static String productService(Service s1, Service s2){
		String transaction = "";
		String initial = "";
		String finalState = "";
		String serviceContent = "";
		
		finalState = productFinalStates(s1.getFinalStatesSet(), s2.getFinalStatesSet());
		// This needs both services to have a final state. With none, the pair string is empty,
		// lastIndexOf gives -1 and substring throws. For {p2} and {q1,q3} the result is
		// "final:p2q1;p2q3.".
		finalState = "final:"+finalState.substring(0, finalState.lastIndexOf(";"))+".";
		
		transaction = productTransition(s1.getTransitionFunctionsSet(), s1.getName(), s2.getTransitionFunctionsSet(), s2.getName());
		transaction = "transaction:"+transaction;
		
		// Product state names are plain concatenations, so p0 and q0 give the initial state
		// "p0q0;".
		initial = "initial:"+s1.getInitialState().getName()+s2.getInitialState().getName()+";";
		
		// The name before "?" becomes "community". The Service parser skips everything up to the
		// first ":", so the "+" is ignored.
		serviceContent =  "community?+" +transaction+initial+finalState;
		return serviceContent;
	}
	
	/**
	 * Method that constructs the transition function of the Cartesian product service
	 * @param l1 The transition function of the first service to compose
	 * @param l2 The transition function of the second service to compose
	 * @return The string of the transition function of the composition
	 */
	private static String productTransition(Set<TransitionFunction> l1, String l1Name, Set<TransitionFunction> l2, String l2Name){
		TransitionFunction transition1;
		TransitionFunction transition2;
		Iterator<TransitionFunction> it;
		Iterator<TransitionFunction> it2;
		String firstServiceAction;
		String secondServiceAction;
		String transaction = "";
		
		it = l1.iterator();
		while(it.hasNext()){
			transition1 = it.next();
			it2 = l2.iterator();
			while(it2.hasNext()){
				transition2 = it2.next();
				
				// An action holding "," was already tagged in an earlier product. Retagging it
				// would give it the name "community", so only untagged actions get s1's name, e.g.
				// "a" becomes "a,s1".
				if(transition1.getAction().getName().contains(",")){
					firstServiceAction = transition1.getAction().getName();
				}else{
					firstServiceAction = transition1.getAction().getName() + "," + l1Name;
				}
				secondServiceAction = transition2.getAction().getName() + "," + l2Name;
				
				//Edge 1: present State = (pi, qi) and next State = (pj, qi) and action = a,s1.
				transaction = transaction + transition1.getPresentState() + transition2.getPresentState() + "-" + firstServiceAction + "-" + 
						transition1.getNextState() + transition2.getPresentState() + ";";
				
				//Edge 2: present State = (pi, qj) and next State = (pj, qj) and action = a,s1
				transaction = transaction + transition1.getPresentState() + transition2.getNextState() + "-" + firstServiceAction + "-" + 
						transition1.getNextState() + transition2.getNextState() + ";";
				
				//Arc 3: present State = (pi,qi) and next State = (pi, qj) and action = b,s2.
				transaction = transaction + transition1.getPresentState() + transition2.getPresentState() + "-" + secondServiceAction + "-" + 
						transition1.getPresentState() + transition2.getNextState() + ";";
				
				//Arc 4: present State = (pj,qi) and next State = (pj, qj) and action = b,s2.
				transaction = transaction + transition1.getNextState() + transition2.getPresentState() + "-" + secondServiceAction + "-" + 
						transition1.getNextState() + transition2.getNextState() + ";";
				
			}
		}
		// Each pair of transitions adds four entries. With 2 and 3 transitions the result has 24.
		return transaction;
	}
	
	/**
	 * Method that constructs the string of the final states of the Cartesian product service
	 * @param l1 The list of the final states of the first service
	 * @param l2 The list of the final states of the second service
	 * @return A string with the final states separated by ";"
	 */
	private static String productFinalStates(Set<State> l1, Set<State> l2){
		Iterator<State> it;
		Iterator<State> it2;
		State final1;
		String prod = "";
		it = l1.iterator();
		// Every pairing of final states is produced. If either set is empty the result is "".
		while(it.hasNext()){
			final1 = it.next();
			it2 = l2.iterator();
			while(it2.hasNext()){
				prod = prod + final1 + it2.next() + ";";				
			}
		}
		return prod;
	}
}
