package abstraction;

import java.util.Iterator;

/**
 * Iterator that reads through another iterator and refuses to remove
 *
 * @param <T> the type of the elements
 */
public class OnlyReadIterator<T> implements Iterator<T> {
	
	private Iterator<T> iterator;
	
	/**
	 * Constructor
	 * @param iterator The iterator to read through
	 */
	public OnlyReadIterator(Iterator<T> iterator){
		this.iterator = iterator;
	}
	
	@Override
	public boolean hasNext(){
		return iterator.hasNext();
	}
	
	@Override
	public T next(){
		return iterator.next();
	}
	
	/**
	 * Removing is refused, so the collection behind stays as it is
	 */
	@Override
	public void remove(){
		throw new UnsupportedOperationException("read-only iterator");
	}
	
}
