package presentation.graph;

import java.awt.geom.Point2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

/**
 * VertexView extension to allow paint states differently
 * 
 * @see StateVertexRenderer
 *
 */
public class StateVertexView extends VertexView {

	private static final long serialVersionUID = 348745467402455830L;

	/**
	 * StateVertexRenderer instance which paints states
	 */
	public static transient StateVertexRenderer renderer;

	static {
		// One renderer is shared by all state views; if its construction throws an Error, renderer
		// stays null.
		try {
			// initializes the renderer
			renderer = new StateVertexRenderer();
		} catch (java.lang.Error error) {
		}
	}

	/**
	 * Create a new StateVertexView
	 */
	public StateVertexView() {
		super();
	}

	/**
	 * Create a new StateVertexView taking care of the given cell
	 * 
	 * @see FinalStateVertexView#FinalStateVertexView(Object)
	 * @param cell
	 */
	public StateVertexView(Object cell) {
		super(cell);
	}

	/**
	 * 
	 * @return the CellViewRenderer to use
	 */
	@Override
	public CellViewRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Fix problem with using a renderer other than the renderer method
	 * in VertexView. When using renderer.getPerimeterPoint, the shape used in
	 * renderer.paint is got (which is needed for re-sizing an element to fit the
	 * current label)
	 * 
	 * If a different renderer from the normal one is used, call its method
	 */
	@Override
	public Point2D getPerimeterPoint(EdgeView edge, Point2D source, Point2D p) {

		// When the static renderer is null, instanceof is false and the default VertexView
		// perimeter computation is used.
		if (getRenderer() instanceof StateVertexRenderer) {
			return ((StateVertexRenderer) getRenderer()).getPerimeterPoint(this,
					source, p);
		} else
			return super.getPerimeterPoint(edge, source, p);
	}

}
