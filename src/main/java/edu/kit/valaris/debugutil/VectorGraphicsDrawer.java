package edu.kit.valaris.debugutil;

import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import de.erichseifert.vectorgraphics2d.VectorGraphics2D;

import edu.kit.valaris.datastructure.RoadModel;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.TransformProperty;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * {@link VectorGraphicsDrawer} is the interface between a {@link GraphicsObject}
 * and our internal components, like {@link DynamicGameObject} or
 * {@link RoadModel}. It maps our components to JavaVector graphic primitive
 * forms, i.e. a {@link DynamicGameObject} to the {@link Rectangle2D} .
 * 
 *
 */
public class VectorGraphicsDrawer {

	private static final float ARROWSIZE = 3;
	private static final int COLORMAX = 255;

	/**
	 * adds a DynamicGameObject to the VectorImage. This contains the
	 * Transformation of the Car and the size of the Rectangle. The rectangle
	 * will be Stroked with a Random color
	 * 
	 * @param go
	 *            where the {@link Rectangle2D} will be added
	 * @param dgo
	 *            the {@link DynamicGameObject} added to the Image
	 */
	public void add(GraphicsObject go, DynamicGameObject dgo) {
		// The object must carry a TransformProperty at this index, or the cast fails.
		TransformProperty tp = (TransformProperty) dgo
				.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
		Vector3f pos3d = tp.getTransform().getTranslation();
		// The drawing plane is the world x/z plane, and height (y) is dropped.
		Vector2f pos2d = new Vector2f(pos3d.x, pos3d.z);
		// Index 1 of the jME angle triple is the rotation about the Y axis, which is the heading
		// in the x/z plane.
		float rotation = tp.getTransform().getRotation().toAngles(null)[1];
		Vector2f size = tp.getSize();
		VectorGraphics2D vg2d = go.getGraphic();
		vg2d.translate(pos2d.x, pos2d.y);
		vg2d.rotate(rotation);
		float widthHalf = size.x / 2;
		float heightHalf = size.y / 2;
		// The previous colour is restored after the rectangle is drawn, so later primitives are
		// unaffected by the random stroke colour.
		Color c = vg2d.getColor();
		vg2d.setColor(randomColor());
		// The rectangle is centred on the local origin, which is the object's position.
		vg2d.draw(new Rectangle2D.Float(-widthHalf, -heightHalf, size.x, size.y));
		vg2d.setColor(c);
		// This must run before the reset, because addToPage reads the current translation.
		addToPage(go, widthHalf, heightHalf);
		go.resetTransformation();
	}

	/**
	 * adds a RoadModel to the Vector Image
	 * 
	 * @param go
	 *            the GraphicsObject where the road will be added
	 * @param model
	 *            the {@link RoadModel} added to the Image
	 */
	public void addRoad(GraphicsObject go, RoadModel model) {
		addRoad(go, model, 0, model.getLength());
	}

	/**
	 * adds a RoadModel to the Vector Image
	 * 
	 * @param go
	 *            the {@link GraphicsObject} where the road will be added
	 * @param model
	 *            the {@link RoadModel} added to the Image
	 * @param startIndex
	 *            the start index for the model
	 * @param length
	 *            length of the model
	 */
	public void addRoad(GraphicsObject go, RoadModel model, int startIndex,
			int length) {
		VectorGraphics2D vg2d = go.getGraphic();

		RoadModelSegment next = null;
		RoadModelSegment current = null;
		Iterator<RoadModelSegment> it = model.iterator();
		int divisions = 0;
		// An empty model is rejected because the loop needs a first segment.
		if (!it.hasNext()) {
			throw new IllegalArgumentException("RoadModel, contains no Segemnts");
		}
		current = it.next();
		while (it.hasNext()) {
			next = it.next();
			// Only segments whose index is at least startIndex and below startIndex + length are
			// drawn here.
			if ((current.getSegmentIndex() >= startIndex)
					&& (current.getSegmentIndex() < startIndex + length)) {
				addSegment(go, current, next, model.isCheckpoint(current));
			}
			// After a segment marked divide-after, the frame is not advanced, so the next segment
			// starts at the same origin and angle.
			if (current.isDivideAfter()) {
				divisions += 1;
			} else {
				// Translate first and then rotate: the next segment starts at the end of this one,
				// turned by this segment's angle.
				vg2d.translate(0, current.getLength());
				vg2d.rotate(current.getAngle());
			}
			current = next;
		}
		// The last segment is drawn with no successor, whatever the index range, also when it is
		// the only one.
		addSegment(go, current, null, model.isCheckpoint(current));
		go.resetTransformation();
	}

	/**
	 * adds a {@link RoadModelSegment} to the VectorImage.
	 * 
	 * @param go
	 *            the GraphicsObject where the segment will be drawen
	 * @param segment
	 *            the {@link RoadModelSegment} added to the Image
	 * @param next
	 *            the next Segment which be used for the divges
	 * @param checkpoint
	 *            int the Segment if a Checkpoint
	 */
	private void addSegment(GraphicsObject go, RoadModelSegment segment,
			RoadModelSegment next, boolean checkpoint) {
		VectorGraphics2D vg2d = go.getGraphic();
		// A null segment is accepted and ignored, which covers a model with a single segment.
		if (segment == null) {
			return;
		}
		Color c = vg2d.getColor();
		vg2d.setColor(checkpoint ? Color.CYAN : Color.BLUE);
		Line2D.Float width = new Line2D.Float(-segment.getWidth() / 2f, 0,
				segment.getWidth() / 2f, 0);
		vg2d.fill(width);
		vg2d.draw(width);
		vg2d.setColor(Color.GREEN);
		Arrow.draw(vg2d, new Point2D.Float(0, 0), new Point2D.Float(0,
				segment.getLength()), ARROWSIZE);
		if (next != null) {
			vg2d.setColor(Color.CYAN);

			Vector2f dir = segment.getDirection();
			// Scaled to half the next segment's width, so leftTop and rightTop lie on the next
			// segment's start edge.
			dir.multLocal(next.getWidth() / 2);
			Point2D.Float leftTop = new Point2D.Float(-dir.x, segment.getLength()
					- dir.y);
			Point2D.Float rightTop = new Point2D.Float(dir.x, segment.getLength()
					+ dir.y);
			Point2D.Float leftBottom = new Point2D.Float(-segment.getWidth() / 2f,
					0);
			Point2D.Float rightBottom = new Point2D.Float(segment.getWidth() / 2f,
					0);
			vg2d.setColor(Color.orange);
			vg2d.draw(new Line2D.Float(leftTop, leftBottom));
			vg2d.setColor(Color.RED);
			vg2d.draw(new Line2D.Float(rightTop, rightBottom));
		}

		vg2d.setColor(c);
		// Half width and full length are used because the segment extends from its origin forward.
		addToPage(go, segment.getWidth() / 2, segment.getLength());
	}

	private Color randomColor() {
		// Math.random() is below 1, so each channel is in 0..254.
		int r = (int) (Math.random() * COLORMAX);
		int g = (int) (Math.random() * COLORMAX);
		int b = (int) (Math.random() * COLORMAX);
		return new Color(r, g, b);
	}

	private void addToPage(GraphicsObject go, float width, float height) {
		VectorGraphics2D vg2d = go.getGraphic();
		// The object is bounded by a circle around the current translation whose radius is the
		// diagonal, e.g. 3 and 4 give 5. This covers any rotation.
		go.currentObject(
				new Vector2f((float) vg2d.getTransform().getTranslateX(),
						(float) vg2d.getTransform().getTranslateY()),
				FastMath.sqrt(width * width + height * height));
	}
}
