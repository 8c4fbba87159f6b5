package edu.kit.valaris.util;

import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.RoadModel;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides general filter and sorting functions for lists of game objects.
 * <p>
 * Sorting and filter functions do not alter the source list.
 * The sort by position function returns the objects in descending order of positions.
 * <p>
 * getInRange only compares distances of objects in the same or in adjacent segments.
 *
 */
public final class DynamicGameObjectFilter
{
    
    private static final float SEGMENTROTATIONFACTOR = 0.7f;
    private static final int ADJACENTSEGMENTS = 1;
    
    private RoadModel model;
    
    /**
     * Create new DynamicGameObjectFilter working on the given road model.
     */
    public DynamicGameObjectFilter(RoadModel model)
    {
        this.model = model;
    }
    
    /**
     * Return Copy of given LinkedList of DynamicGameObject, this objects only having the
     * TransformProperty. Returned list is sorted firstly by segmentIndex, secondly by offset. Each
     * collection itself is unmodified.
     * <p>
     * If the Offset y position exceeds the segments width, this function might behave unexpectedly
     * Meaning the returned list might not be true to the descending order of positions.
     *
     */
    public static LinkedList<DynamicGameObject> sortByPosition(LinkedList<DynamicGameObject> list)
    {
        // Objects without a TransformProperty are dropped here, so the result may be shorter than
        // the input.
        LinkedList<DynamicGameObject> sorted = new LinkedList<>();
        for (DynamicGameObject dgo : list)
        {
            if (dgo.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()))
            {
                sorted.add(dgo);
            }
        }
        // Higher segment index comes first. Within a segment, the larger x offset comes first.
        // Collections.sort is stable, so equal positions keep their input order.
        Collections.sort(sorted, (dgo1, dgo2) -> {
            TransformProperty tp1 = (TransformProperty) dgo1
                .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
            TransformProperty tp2 = (TransformProperty) dgo2
                .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
            int diff = tp2.getPosition().getSegmentIndex()
                - tp1.getPosition().getSegmentIndex();
            if (diff != 0)
            {
                return diff;
            }
            // Returns 0 or 1 or -1
            return (int) Math.signum(
                tp2.getPosition().getOffset().x - tp1.getPosition().getOffset().x);
        });
        
        return sorted;
    }
    
    /**
     * Return Copy of given LinkedList of DynamicGameObject, this objects only having the
     * TransformProperty. Returned list is sorted in ascending order, firstly by segmentIndex,
     * secondly by offset. Each collection itself is unmodified.
     * <p>
     * If the Offset y position exceeds the segments width, this function might behave unexpectedly.
     *
     */
    public static LinkedList<DynamicGameObject> invertSortByPosition(
        LinkedList<DynamicGameObject> list)
    {
        LinkedList<DynamicGameObject> normal = sortByPosition(list);
        LinkedList<DynamicGameObject> inverted = new LinkedList<>();
        for (DynamicGameObject dgo : normal)
        {
            // Prepending reverses the descending order into ascending order. Ties therefore come
            // out in reverse input order.
            inverted.addFirst(dgo);
        }
        return inverted;
    }
    
    /**
     * Returns a copy of a list just containing the DynamicGameObjects of type(s) specified.
     */
    public LinkedList<DynamicGameObject> getOnly(List<DynamicGameObject> list,
        DynamicGameObjectType... type)
    {
        LinkedList<DynamicGameObject> sorted = new LinkedList<>();
        for (DynamicGameObject dgo : list)
        {
            for (DynamicGameObjectType t : type)
            {
                // There is no break, so a type listed twice adds a matching object twice. With no
                // types given, the result is empty.
                if (dgo.getType() == t)
                {
                    sorted.add(dgo);
                }
            }
        }
        return sorted;
    }
    
    /**
     * Returns a copy of the list just containing the DynamicGameObjects of type VEHICLE whose last
     * checkpoint is not the final one.
     */
    public LinkedList<DynamicGameObject> getRacingVehicles(List<DynamicGameObject> list,
        int checkpointCount)
    {
        LinkedList<DynamicGameObject> sorted = new LinkedList<>();
        for (DynamicGameObject dgo : list)
        {
            if (dgo.getType() == DynamicGameObjectType.VEHICLE)
            {
                RankingProperty rp = (RankingProperty) dgo
                    .getProperty(PropertyIndex.RANKING_PROPERTY.getIndex());
                // The final checkpoint has index checkpointCount - 1. With 5 checkpoints, a
                // vehicle whose last checkpoint is 4 is left out. Every VEHICLE is read as
                // carrying a RankingProperty.
                if (rp.getLastCheckpoint() != checkpointCount - 1)
                {
                    sorted.add(dgo);
                }
            }
        }
        return sorted;
    }
    
    /**
     * Returns a copy of the list just containing the DynamicGameObjects not of type(s) specified.
     */
    public LinkedList<DynamicGameObject> getWithout(List<DynamicGameObject> list,
        DynamicGameObjectType... type)
    {
        LinkedList<DynamicGameObject> sorted = new LinkedList<>();
        for (DynamicGameObject dgo : list)
        {
            // With no types given, every object is copied.
            boolean hasType = false;
            for (DynamicGameObjectType t : type)
            {
                if (dgo.getType() == t)
                {
                    hasType = true;
                }
            }
            if (!hasType)
            {
                sorted.add(dgo);
            }
        }
        return sorted;
    }
    
    /**
     * Return list of all DynamicGameObjects closer to observer than half the diagonal of their
     * combined sizes. Objects without the TransformProperty are skipped; if the observer has none,
     * an empty list is returned.
     *
     */
    public LinkedList<DynamicGameObject> getInRange(List<DynamicGameObject> list,
        DynamicGameObject observer)
    {
        LinkedList<DynamicGameObject> couldCollide = new LinkedList<>();
        if (!observer.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()))
        {
            return new LinkedList<>();
        }
        TransformProperty tpo = (TransformProperty) observer
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        for (DynamicGameObject dgo : list)
        {
            if (dgo.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()))
            {
                TransformProperty tpt = (TransformProperty) dgo
                    .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
                // Range is half the diagonal of the summed sizes. Sizes (4, 2) and (2, 2) give
                // hypot(3, 2), about 3.61.
                double range = Math.hypot((tpt.getSize().x + tpo.getSize().x) / 2,
                    (tpt.getSize().y + tpo.getSize().y) / 2);
                addIfInRange(observer, dgo, range, couldCollide);
            }
        }
        return couldCollide;
    }
    
    /**
     * Return list of all DynamicGameObjects closer to observer than the given range. Objects
     * without the TransformProperty are skipped; if the observer has none, an empty list is
     * returned.
     *
     */
    public LinkedList<DynamicGameObject> getInRange(List<DynamicGameObject> list,
        DynamicGameObject observer, double range)
    {
        LinkedList<DynamicGameObject> inRange = new LinkedList<>();
        if (!observer.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()))
        {
            return new LinkedList<>();
        }
        for (DynamicGameObject dgo : list)
        {
            if (dgo.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()))
            {
                addIfInRange(observer, dgo, range, inRange);
            }
        }
        return inRange;
    }
    
    private void addIfInRange(DynamicGameObject observer, DynamicGameObject target,
        double range, LinkedList<DynamicGameObject> toAddTo)
    {
        // The observer itself is never reported, even if it appears in the list.
        if (observer == target)
        {
            return;
        }
        
        TransformProperty tpo = (TransformProperty) observer
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        TransformProperty tpt = (TransformProperty) target
            .getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        // Objects two or more segments apart keep infinite distance, so they are never in range,
        // whatever range is passed.
        double distance = Double.POSITIVE_INFINITY;
        
        if (tpt.getPosition().getSegmentIndex() == tpo.getPosition().getSegmentIndex())
        {
            distance = tpt.getPosition().getOffset()
                .subtract(tpo.getPosition().getOffset()).length();
        }
        else if (Math.abs(tpt.getPosition().getSegmentIndex()
            - tpo.getPosition().getSegmentIndex()) == 1)
        {
            // Express the position in the later segment relative to the earlier segment
            Vector2f tOffset = tpt.getPosition().getOffset().clone();
            Vector2f oOffset = tpo.getPosition().getOffset().clone();
            
            RoadModelSegment dist = null;
            RoadModelSegment angle = null;
            
            // The observer lies in the later segment. Its offset is rotated by that segment's
            // angle (clockwise flag set) and shifted by the earlier segment's length along x. With
            // length 20, angle 0 and offset (3, 1), this gives (23, 1) in the earlier segment's
            // frame.
            if (tpt.getPosition().getSegmentIndex() < tpo.getPosition().getSegmentIndex())
            {
                dist = model.getWithIndex(tpt.getPosition().getSegmentIndex());
                angle = model.getWithIndex(tpo.getPosition().getSegmentIndex());
                
                oOffset = Vector2f.UNIT_X.mult(dist.getLength());
                Vector2f oPos = tpo.getPosition().getOffset().clone();
                oPos.rotateAroundOrigin(angle.getAngle(), true);
                oOffset.addLocal(oPos);
            }
            else
            {
                dist = model.getWithIndex(tpo.getPosition().getSegmentIndex());
                angle = model.getWithIndex(tpt.getPosition().getSegmentIndex());
                
                tOffset = Vector2f.UNIT_X.mult(dist.getLength());
                Vector2f tPos = tpt.getPosition().getOffset().clone();
                tPos.rotateAroundOrigin(angle.getAngle(), true);
                tOffset.addLocal(tPos);
            }
            distance = oOffset.subtract(tOffset).length();
        }
        
        // The comparison is strict, so an object exactly at the range is excluded.
        if (range > distance)
        {
            toAddTo.add(target);
        }
    }
    
}
