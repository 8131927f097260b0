/*
 * Builds the graph of a two-state service and checks, for each vertex view, that the perimeter
 * point aimed at a far point lies on the ellipse inscribed in the vertex bounds and on the line
 * from the centre to that point.
 */
package presentation.graph;

import static org.junit.Assert.assertEquals;

import abstraction.Service;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.VertexView;
import org.junit.Test;

public class StateVertexRendererTest {

	@Test
	public void thePerimeterPointLiesOnTheEllipseOfTheBounds() {
		JGraph graph = new GraphFactory(new Service("s?transaction:p0-a-p1;initial:p0;final:p1.")).getGraph();
		for (Object cell : graph.getGraphLayoutCache().getCells(false, true, false, false)) {
			VertexView view = (VertexView) graph.getGraphLayoutCache().getMapping(cell, false);
			Rectangle2D b = view.getBounds();
			double a = b.getWidth() / 2, h = b.getHeight() / 2;
			// The far point lies 300 to the right of and 100 below the centre, so dx/dy at the
			// perimeter must be 3.
			Point2D p = view.getPerimeterPoint(null, null, new Point2D.Double(b.getCenterX() + 300, b.getCenterY() + 100));
			// Dividing by the half-width a and half-height h maps the ellipse onto the unit
			// circle, so x*x+y*y must be 1 within 1e-9.
			double x = (p.getX() - b.getCenterX()) / a, y = (p.getY() - b.getCenterY()) / h;
			assertEquals(cell.toString(), 1, x * x + y * y, 1e-9);
			// on the line from the center towards the given point
			assertEquals(cell.toString(), 3, (p.getX() - b.getCenterX()) / (p.getY() - b.getCenterY()), 1e-9);
		}
	}

}
