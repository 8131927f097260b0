package presentation.graph;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * StateVertexRenderer extension to paint a final state as a double ellipse
 * 
 * @see FinalStateVertexView
 *
 */
public class FinalStateVertexRenderer extends StateVertexRenderer {

	private static final long serialVersionUID = -2467196582736470187L;

	/**
	 * Distance in pixels between the outer and the inner ellipse
	 */
	private static final int GAP = 5;

	/**
	 * Paint the state as StateVertexRenderer does, then a second ellipse inside the first
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		Dimension d = getSize();
		int b = Math.max(borderWidth, 1) + GAP;
		g2.setColor(outlineColor());
		g2.drawOval(b, b, d.width - 2 * b - 1, d.height - 2 * b - 1);
	}

}
