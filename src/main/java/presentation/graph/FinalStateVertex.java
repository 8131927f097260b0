package presentation.graph;

import org.jgraph.graph.DefaultGraphCell;

/**
 * DefaultGraphCell extension to mark final states
 * 
 * @see abstraction.Service
 *
 */
public class FinalStateVertex extends DefaultGraphCell {
	
	private static final long serialVersionUID = -4240035705099358303L;

	/**
	 * Creates a new Final State vertex corresponding to the given userObject
	 * @param userObject
	 */
	public FinalStateVertex(Object userObject) {
		// Only the type matters: StateCellViewFactory checks instanceof FinalStateVertex to pick
		// the final-state view.
		super(userObject);

	}

}
