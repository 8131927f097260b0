/*
 * A checked exception whose only content is the message passed to its constructor.
 */
package abstraction;

public class WrongFileException extends Exception{

	private static final long serialVersionUID = -5801194850500084132L;

	public WrongFileException(String typeError) {
		super(typeError);
	}

}
