package presentation.graph;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.VertexView;

/**
 * Convenience class for renderer extension, to choose a different view with
 * respect to a normal vertex view
 * 
 * @see abstraction.State
 * @see FinalStateVertex
 *
 */
public class StateCellViewFactory extends DefaultCellViewFactory {

	private static final long serialVersionUID = 8942782048265983296L;

	/**
	 * Create a new CellView, from a cell object, taking care that final states
	 * doesn't have the normal representation but an alternative.
	 * 
	 * @see DefaultCellViewFactory#createView(GraphModel, Object)
	 */
	public CellView createView(GraphModel model, Object cell) {

		CellView view = null;

		// Ports are checked first, then edges; every other cell is treated as a vertex.
		if (model.isPort(cell)) {
			view = createPortView(cell);

		} else if (model.isEdge(cell)) {
			view = createEdgeView(cell);
		} else {
			view = createVertexView(cell);
		}
		return view;
	}

	/**
	 * Method to create a new VertexView either a normal StateVertexView or a
	 * FinalStateVertexView
	 * 
	 * @see StateVertexView
	 * @see FinalStateVertexView
	 * @param cell
	 *            parameter passed to create the view
	 * @return the fresh created VertexView
	 */
	protected VertexView createVertexView(Object cell) {

		VertexView view;
		// Any vertex that is not a FinalStateVertex, including a plain DefaultGraphCell, gets a
		// StateVertexView.
		if (cell instanceof FinalStateVertex)
			view = new FinalStateVertexView(cell);
		else
			view = new StateVertexView(cell);

		return view;
	}

}
