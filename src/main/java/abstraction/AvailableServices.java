package abstraction;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class containing information on available web services
 *
 */
public class AvailableServices implements Cloneable{
	
	/**
	 * Services are kept in insertion order, which fixes the order in which a product folds them.
	 */
	private ArrayList<Service> availableService;
	//Features:addService, deleteService, deleteAllCommunity, sizeCommunity, containService, get, toString, clone, getIterator, getPosition
	
	/**
	 * Constructor
	 * It Constructs an empty list
	 */
	public AvailableServices(){
		this.availableService = new ArrayList<Service>();
	}
	
	/**
	 * Add a service to the community
	 * @param toAdd
	 * @return true if it was correctly added to the community, false instead 
	 */
	public boolean addService(Service toAdd){
			boolean check = false;
			// Only services with at least one state and one final state are accepted. A service
			// built from a name-only string has neither and is rejected.
			if(toAdd.getStates().hasNext() && toAdd.getFinalStates().hasNext()){
				availableService.add(toAdd);
				check = true;
			}
			return check;
	}
	
	/**
	 * Remove the service at position
	 * @param index
	 */
	public void deleteService(int index){
		// Later services shift down by one, so callers must take fresh positions and iterators
		// after a delete.
		availableService.remove(index);
	}
	
	/**
	 * Remove all services community
	 * @param community
	 * @return true if successful, false otherwise.
	 */
	public boolean deleteAllCommunity(AvailableServices community){
		boolean check;
		// After clear the size is always zero, so this returns true.
		availableService.clear();
		if(availableService.size() == 0){
			check = true;
		}else{
			check = false;
		}
		return check;
	}
	
	/**
	 * return the number of services
	 * @return the number of services
	 */
	public int sizeCommunity(){
		return availableService.size();
	}
	
	/**
	 * Check if array contain service
	 * @param service 
	 * @return true if service is contain too, false instead
	 */
	public boolean containService(Service service){
		return availableService.contains(service);
	}
	
	/**
	 * Gets the service at the specified location
	 * @param index
	 * @return the service at index
	 */
	public Service get(int index){
		return availableService.get(index);
	}
	
	/**
	 * Returns the string representation of the object.
	 */
	@Override
	public String toString(){
		return availableService + "";
	}
	
	/**
	 * Returns a clone of the current object.
	 */
	@Override
	public Object clone(){
		//We call parent's clone() method 
		try {
			AvailableServices c = (AvailableServices) super.clone();
			// The list is copied, so adding or removing on the clone leaves this list as it was.
			// The Service objects inside are still shared.
			c.availableService = (ArrayList<Service>) availableService.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
	
	/**
	 * Returns a Iterator of the current available services
	 * @return read-only iterator of the services
	 */
	public Iterator<Service> getIterator(){
		return new OnlyReadIterator<Service>(availableService.iterator());
	}
	
	/**
	 * Return the index of Service toFind
	 * @param toFind
	 * @return the index of toFind, -1 if absent
	 */
	public int getPosition(Service toFind){
		// Service does not override equals, so only the very same object is found.
		return availableService.indexOf(toFind);
	}
	
}
