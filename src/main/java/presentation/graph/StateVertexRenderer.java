package presentation.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * VertexRenderer extension to paint a state as an ellipse within the vertex bounds
 * 
 * @see StateVertexView
 *
 */
public class StateVertexRenderer extends VertexRenderer {

	private static final long serialVersionUID = 1519627441226914734L;

	/**
	 * Paint the ellipse, filled with the vertex colors (gradient included), its outline and the
	 * label inside
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Dimension d = getSize();
		int b = Math.max(borderWidth, 1);
		boolean opaque = isOpaque();

		if (opaque) {
			g2.setColor(getBackground());
			// The gradient color marks the present state (GraphFactory.selectVertex)
			if (gradientColor != null && !preview) {
				g2.setPaint(new GradientPaint(0, 0, getBackground(), d.width,
						d.height, gradientColor, true));
			}
			g2.fillOval(b, b, d.width - 2 * b - 1, d.height - 2 * b - 1);
		}
		g2.setColor(outlineColor());
		g2.setStroke(new BasicStroke(b));
		g2.drawOval(b, b, d.width - 2 * b - 1, d.height - 2 * b - 1);

		// The label is painted by the JLabel without its rectangle background and border
		setOpaque(false);
		setBorder(null);
		super.paint(g);
		setOpaque(opaque);
	}

	/**
	 * 
	 * @return the color of the outline of the state
	 */
	protected Color outlineColor() {
		return (bordercolor != null) ? bordercolor : getForeground();
	}

	/**
	 * Returns the point where the line from the center of the view towards p meets the ellipse
	 * drawn within the view bounds
	 * 
	 * @see VertexRenderer#getPerimeterPoint(VertexView, Point2D, Point2D)
	 */
	@Override
	public Point2D getPerimeterPoint(VertexView view, Point2D source, Point2D p) {
		Rectangle2D bounds = view.getBounds();
		double a = bounds.getWidth() / 2;
		double b = bounds.getHeight() / 2;
		double cx = bounds.getX() + a;
		double cy = bounds.getY() + b;
		double dx = p.getX() - cx;
		double dy = p.getY() - cy;

		if ((dx == 0 && dy == 0) || a == 0 || b == 0) {
			return new Point2D.Double(cx, cy);
		}
		// scale the direction so that (dx/a)^2 + (dy/b)^2 = 1
		double t = 1 / Math.sqrt((dx * dx) / (a * a) + (dy * dy) / (b * b));
		return new Point2D.Double(cx + t * dx, cy + t * dy);
	}

}
