/*
 * Builds AWT shapes for object rectangles, checkpoint strips and road borders, places them in a
 * common road frame through affine transforms, and returns their intersection as an Area. A caller
 * treats an empty Area as no contact. getTransform chains segment angles and lengths so that
 * positions stored relative to different segments share the frame of the lowest segment. Every
 * overlap call also hands both shapes, and any non-empty intersection, to the shared
 * CollisionPanel. distanceVector reuses the same transforms to measure the offset between two
 * objects.
 */
package edu.kit.valaris.util;

import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadModel;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.TransformProperty;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * Helper class to manage geometry methods.
 */
public final class GeometryHelper
{
    
    /**
     * Number of segments that the road border spans from the object's own segment onward.
     */
    private static final int SEGMENTSTOCHECK = 3;
    /**
     * Used both as the checkpoint strip's depth and as extra thickness added beyond the road edge
     * in getBoundPath.
     */
    private static final float COLLISIONBORDERWIDTH = 4;
    
    /**
     * LEFT and RIGHT are multiplied into y offsets, so they select which road edge getBoundPath
     * traces.
     */
    public static final int LEFT = -1;
    public static final int RIGHT = 1;
    
    /**
     * Shared with every other user of the panel; shapes accumulate there until flush is called.
     */
    private static final CollisionPanel COLPAN = CollisionPanel.getInstance();
    
    private GeometryHelper()
    {
        throw new AssertionError("utility class");
    }
    
    /**
     * The rectangle is centered on the origin, so size (4, 2) gives x -2..2 and y -1..1, and
     * rotation by the object angle turns it about its center.
     */
    public static Rectangle2D.Float getRectangle(Vector2f size)
    {
        float xDelta = size.x / 2;
        float yDelta = size.y / 2;
        return new Rectangle2D.Float(-xDelta, -yDelta, size.x, size.y);
        
    }
    
    /**
     * With two or more segments, the rotation by the first segment's angle cancels that segment's
     * own rotation, and the trailing translate removes the last segment's length. For segments A
     * (length 10, angle a) and B (length 5, angle b) the net result is translate(10, 0) then
     * rotate(b): B's start expressed in A's frame. With zero or one segment, only the offset and
     * the object angle apply.
     */
    public static AffineTransform getTransform(Position pos, float angle,
        RoadModelSegment... segments)
    {
        AffineTransform at = new AffineTransform();
        if (segments.length > 1)
        {
            at.rotate(-segments[0].getAngle());
            for (RoadModelSegment seg : segments)
            {
                at.rotate(seg.getAngle());
                at.translate(seg.getLength(), 0);
            }
            at.translate(-segments[segments.length - 1].getLength(), 0);
        }
        at.translate(pos.getOffset().x, pos.getOffset().y);
        at.rotate(angle);
        return at;
    }
    
    public static Area intersect(DynamicGameObject dgo, DynamicGameObject with,
        RoadModel road)
    {
        TransformProperty dgoTP = (TransformProperty) dgo
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        TransformProperty withTP = (TransformProperty) with
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        
        Rectangle2D.Float recDgo = getRectangle(dgoTP.getSize());
        Rectangle2D.Float recWith = getRectangle(withTP.getSize());
        
        // The lower segment index becomes the shared frame for both objects.
        int startIndex = Math.min(dgoTP.getPosition().getSegmentIndex(),
            withTP.getPosition().getSegmentIndex());
        // Offsets are counted from the lower segment index. Each object takes the segments from
        // there up to its own, so the object in that segment gets only its own segment's frame.
        int lengthDgo = dgoTP.getPosition().getSegmentIndex() - startIndex + 1;
        int lengthWith = withTP.getPosition().getSegmentIndex() - startIndex + 1;
        
        AffineTransform aTDgo = GeometryHelper.getTransform(dgoTP.getPosition(),
            dgoTP.getAngle(),
            GeometryHelper
                .getSegmentsAsList(startIndex, lengthDgo, road)
                .toArray(new RoadModelSegment[lengthDgo]));
        AffineTransform aTWith = GeometryHelper.getTransform(withTP.getPosition(),
            withTP.getAngle(),
            GeometryHelper
                .getSegmentsAsList(startIndex, lengthWith, road)
                .toArray(new RoadModelSegment[lengthWith]));
        
        return GeometryHelper.overlap(recDgo, aTDgo, recWith, aTWith);
    }
    
    /**
     * Returns the segments startIndex through startIndex + length - 1 in order; a length of zero
     * or less gives an empty list.
     */
    public static LinkedList<RoadModelSegment> getSegmentsAsList(int startIndex, int length,
        RoadModel road)
    {
        LinkedList<RoadModelSegment> sequence = new LinkedList<>();
        for (int i = startIndex; i < startIndex + length; i++)
        {
            sequence.addLast(road.getWithIndex(i));
        }
        return sequence;
    }
    
    public static Area intersectWithRoad(DynamicGameObject dgo, RoadModel road, int leftRight)
    {
        // Only LEFT or RIGHT is accepted, because the value is used as a sign for the border side.
        if (Math.abs(leftRight) != 1)
        {
            throw new IllegalArgumentException("leftRight has to be -1 or 1.");
        }
        
        TransformProperty dgoTP = (TransformProperty) dgo
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        
        Rectangle2D.Float dgoRec = getRectangle(dgoTP.getSize());
        
        // For segment index 5: segmentOffset 2, borderOffset 1, start 4, borderCount 4, so the
        // border spans segments 4..7. For index 0: offsets 0, start 0, and the border spans 0..2.
        // The object takes the segments from start up to its own, borderOffset + 1 of them.
        int segmentOffset = Math.min(dgoTP.getPosition().getSegmentIndex(), SEGMENTSTOCHECK
            - 1);
        int borderOffset = Math.min(segmentOffset, 1);
        int startIndex = dgoTP.getPosition().getSegmentIndex() - borderOffset;
        
        int borderCount = SEGMENTSTOCHECK + borderOffset;
        
        // The object and the border path both start from segment startIndex, so they are expressed
        // in that segment's frame.
        AffineTransform aTDgo = GeometryHelper.getTransform(dgoTP.getPosition(),
            dgoTP.getAngle(),
            GeometryHelper.getSegmentsAsList(startIndex, borderOffset + 1, road).toArray(
                new RoadModelSegment[borderOffset + 1]));
        LinkedList<RoadModelSegment> segments = GeometryHelper.getSegmentsAsList(startIndex,
            borderCount, road);
        GeneralPath bound = GeometryHelper.getBoundPath(leftRight,
            segments.toArray(new RoadModelSegment[segments.size()]));
        
        return GeometryHelper.overlap(dgoRec, aTDgo, bound);
    }
    
    /**
     * Tests the object, taken in its own segment's frame, against a strip at the segment's start.
     */
    public static Area intersectWithCheckpoint(DynamicGameObject dgo, RoadModel road)
    {
        TransformProperty dgoTP = (TransformProperty) dgo
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        
        RoadModelSegment seg = road.getWithIndex(dgoTP.getPosition().getSegmentIndex());
        
        // The strip spans x from -4 to 0 and the full road width across, for example y -5..5 when
        // the width is 10.
        Rectangle2D.Float checkpoint = new Rectangle2D.Float(-COLLISIONBORDERWIDTH,
            -seg.getWidth() / 2, COLLISIONBORDERWIDTH, seg.getWidth());
        Rectangle2D.Float dgoRec = getRectangle(dgoTP.getSize());
        
        AffineTransform aTRec = GeometryHelper.getTransform(dgoTP.getPosition(),
            dgoTP.getAngle());
        AffineTransform aTCheck = new AffineTransform();
        
        return GeometryHelper.overlap(dgoRec, aTRec, checkpoint, aTCheck);
    }
    
    /**
     * Area.intersect modifies a1 in place, so the Area returned is the same object that was handed
     * to the panel.
     */
    public static Area overlap(Shape s1, AffineTransform t1, Shape s2, AffineTransform t2)
    {
        Area a1 = getArea(s1, t1);
        Area a2 = getArea(s2, t2);
        
        COLPAN.addSurface(a1);
        COLPAN.addSurface(a2);
        a1.intersect(a2);
        
        if (!a1.isEmpty())
        {
            COLPAN.addCollisionSurface(a1);
        }
        
        return a1;
    }
    
    /**
     * Same as the other overlap, but the second shape is taken as is, since the path is already in
     * road coordinates.
     */
    public static Area overlap(Shape s1, AffineTransform t1, GeneralPath path)
    {
        Area a1 = getArea(s1, t1);
        Area a2 = new Area(path);
        
        COLPAN.addSurface(a1);
        COLPAN.addSurface(a2);
        a1.intersect(a2);
        
        if (!a1.isEmpty())
        {
            COLPAN.addCollisionSurface(a1);
        }
        
        return a1;
        
    }
    
    /**
     * Passing the transform to getPathIterator yields transformed coordinates, and connect=true
     * joins the appended path to the empty one.
     */
    public static Area getArea(Shape shape, AffineTransform affineTransform)
    {
        GeneralPath path = new GeneralPath();
        path.append(shape.getPathIterator(affineTransform), true);
        return new Area(path);
    }
    
    /**
     * Traces one road edge and closes a polygon on its outer side. For two straight segments of
     * width 10 and length 20 with leftRight 1, the vertices are (0,5), (20,5), (20,19) and (0,19),
     * where 19 = 5 + 4 + 5 + 5. An empty segment array gives an empty path.
     */
    public static GeneralPath getBoundPath(int leftRight, RoadModelSegment... segments)
    {
        float maxY = 0;
        if (segments.length < 1)
        {
            return new GeneralPath();
        }
        GeneralPath path = new GeneralPath();
        path.moveTo(0, leftRight * segments[0].getWidth() / 2);
        Vector2f current = new Vector2f();
        // Starts at minus the first angle, so the first segment's own rotation cancels as in
        // getTransform.
        float totalAngle = -segments[0].getAngle();
        Vector2f point = new Vector2f();
        for (RoadModelSegment seg : segments)
        {
            totalAngle += seg.getAngle();
            Vector2f width = new Vector2f(0, leftRight * seg.getWidth() / 2);
            width.rotateAroundOrigin(totalAngle, false);
            // The vertex is the edge point at the start of each segment, offset from the centre
            // line by half that segment's width.
            point = current.add(width);
            
            path.lineTo(point.x, point.y);
            
            // Keeps the y value with the largest magnitude, which sets how far the closing edge is
            // pushed outward.
            if (Math.abs(point.y) > Math.abs(maxY))
            {
                maxY = point.y;
            }
            
            Vector2f dir = new Vector2f(seg.getLength(), 0);
            dir.rotateAroundOrigin(totalAngle, false);
            current.addLocal(dir);
        }
        
        // Moves the last edge point outward by the border width, the largest edge offset and half
        // the first width.
        point.addLocal(0, leftRight * (COLLISIONBORDERWIDTH + Math.abs(maxY)
            + segments[0].getWidth() / 2));
        
        path.lineTo(point.x, point.y);
        // Returns to x = 0 at the outer y, so closePath ends back at the starting edge point.
        point.setX(0);
        path.lineTo(point.x, point.y);
        path.closePath();
        return path;
    }
    
    /*
     * Calculate the distance vector between two objects.
     */
    public static Vector2f distanceVector(DynamicGameObject dgo1, DynamicGameObject dgo2, RoadModel
        road)
    {
        
        int tPIndex = PropertyIndex.TRANSFORM_PROPERTY.getIndex();
        if (!dgo1.hasProperty(tPIndex) || !dgo2.hasProperty(tPIndex))
        {
            throw new IllegalArgumentException(
                "Both DynamicGameObjects have to have the TransformProperty.");
        }
        TransformProperty dgo1TP = (TransformProperty) dgo1.getProperty(tPIndex).deepCopy();
        TransformProperty dgo2TP = (TransformProperty) dgo2.getProperty(tPIndex).deepCopy();
        Position dgo1Pos = dgo1TP.getPosition();
        Position dgo2Pos = dgo2TP.getPosition();
        
        // As in intersect, both transforms are built in the frame of the lower segment index.
        int startIndex = Math.min(dgo1Pos.getSegmentIndex(), dgo2Pos.getSegmentIndex());
        int dgo1SegmentOffset = dgo1Pos.getSegmentIndex() - startIndex + 1;
        int dgo2SegmentOffset = dgo2Pos.getSegmentIndex() - startIndex + 1;
        
        AffineTransform aTdgo1 = GeometryHelper.getTransform(dgo1TP.getPosition(),
            dgo1TP.getAngle(),
            GeometryHelper.getSegmentsAsList(startIndex, dgo1SegmentOffset, road).toArray(
                new RoadModelSegment[dgo1SegmentOffset]));
        AffineTransform aTdgo2 = GeometryHelper.getTransform(dgo2TP.getPosition(),
            dgo2TP.getAngle(),
            GeometryHelper.getSegmentsAsList(startIndex, dgo2SegmentOffset, road).toArray(
                new RoadModelSegment[dgo2SegmentOffset]));
        
        // The transform's translation is the object centre in that frame; x is returned as a
        // magnitude, while y keeps its sign, positive when the second object lies at larger y.
        float deltaX = (float) Math.abs(aTdgo2.getTranslateX() - aTdgo1.getTranslateX());
        float deltaY = (float) (aTdgo2.getTranslateY() - aTdgo1.getTranslateY());
        return new Vector2f(deltaX, deltaY);
    }
}
