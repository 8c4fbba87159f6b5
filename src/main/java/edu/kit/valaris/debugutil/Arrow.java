package edu.kit.valaris.debugutil;

import de.erichseifert.vectorgraphics2d.VectorGraphics2D;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Draws arrows into a {@link VectorGraphics2D}.
 */
public final class Arrow {

	/**
	 * Angle between the shaft and each side of the head.
	 */
	private static final double HEAD_ANGLE = Math.PI / 6;

	private Arrow() {
	}

	/**
	 * Draws a line from {@code from} to {@code to} with an arrow head at {@code to}, in the current
	 * colour.
	 *
	 * @param g the graphics to draw into
	 * @param from the tail of the arrow
	 * @param to the tip of the arrow
	 * @param size the length of the two sides of the head
	 */
	public static void draw(VectorGraphics2D g, Point2D.Float from, Point2D.Float to, float size) {
		g.draw(new Line2D.Float(from, to));
		double shaft = Math.atan2(to.y - from.y, to.x - from.x);
		for (double side : new double[] {shaft + Math.PI - HEAD_ANGLE, shaft + Math.PI + HEAD_ANGLE}) {
			g.draw(new Line2D.Double(to.x, to.y, to.x + size * Math.cos(side), to.y + size * Math.sin(side)));
		}
	}
}
