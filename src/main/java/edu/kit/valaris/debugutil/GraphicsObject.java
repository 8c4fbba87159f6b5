/*
 * Records drawing commands on a vector canvas and tracks a bounding box around everything drawn,
 * so an export page can fit it. Callers report each object's position and radius through
 * currentObject, which only ever widens the four borders. getPageSize then pads the box by BORDER
 * on every side. Drawing code moves the canvas transform for each object and restores the starting
 * one with resetTransformation.
 */
package edu.kit.valaris.debugutil;

import com.jme3.math.Vector2f;

import de.erichseifert.vectorgraphics2d.VectorGraphics2D;
import de.erichseifert.vectorgraphics2d.util.PageSize;

import java.awt.BasicStroke;
import java.awt.geom.AffineTransform;

public class GraphicsObject {

	public static final float STROKEWIDTH = 0.2f;

	private static final double BORDER = 2;

	private VectorGraphics2D vg2d;

	/**
	 * Captured at construction, before any drawing changes the transform.
	 */
	private AffineTransform reset;

	/**
	 * the vector, where the graphics points were seen
	 */
	private Vector2f orientation;

	/**
	 * the border in the top direction
	 */
	private double topBorder;

	/**
	 * the border in the bottom direction
	 */
	private double bottomBorder;

	/**
	 * the border in the left direction
	 */
	private double leftBorder;

	/**
	 * the border in the right direction
	 */
	private double rightBorder;

	public GraphicsObject() {
		vg2d = new VectorGraphics2D();
		vg2d.setStroke(new BasicStroke(STROKEWIDTH));
		orientation = new Vector2f(0, 1);
		// Borders start at zero, so the page always contains the origin, even when every object
		// lies to one side of it.
		topBorder = 0;
		bottomBorder = 0;
		leftBorder = 0;
		rightBorder = 0;
		reset = vg2d.getTransform();
	}

	public void currentHighest(double value) {
		if (topBorder < value) {
			topBorder = value;
		}
	}

	public void currentLowest(double value) {
		if (bottomBorder > value) {
			bottomBorder = value;
		}
	}

	public void currentLeft(double value) {
		if (leftBorder > value) {
			leftBorder = value;
		}
	}

	public void currentRight(double value) {
		if (rightBorder < value) {
			rightBorder = value;
		}
	}

	public PageSize getPageSize() {
		// Example: borders left -5, right 10, bottom -3 and top 4 give origin (-7, -5) and size 19
		// by 11.
		return new PageSize(leftBorder - BORDER, bottomBorder - BORDER,
				rightBorder - leftBorder + 2 * BORDER,
				topBorder - bottomBorder + 2 * BORDER);
	}

	public VectorGraphics2D getGraphic() {
		return vg2d;
	}

	public void currentObject(Vector2f pos, float radius) {
		currentHighest(pos.y + radius);
		currentLowest(pos.y - radius);
		currentLeft(pos.x - radius);
		currentRight(pos.x + radius);
	}

	public void resetTransformation() {
		vg2d.setTransform(reset);
	}

	public void transformForExport() {
		vg2d.translate(this.leftBorder, bottomBorder);
		vg2d.rotate(Math.PI);
	}

}
