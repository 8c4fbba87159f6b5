package edu.kit.valaris.collision;

import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * Interface for Collisions, all implemented collisions should implement it.
 */
public interface ICollision {
    /**
     * Method to get the Collison specific Collision handler.
     *
     * @return ICollisionHandler
     */
    ICollisionHandler getCollisionHandler();

    /**
     * return the attached dgo.
     *
     * @return dgo
     */
    DynamicGameObject getDgo();

    /**
     * return the dgo the collision collided with.
     *
     * @return with
     */
    DynamicGameObject getWith();

    /**
     * return the Area of the intersection.
     *
     * @return intersect
     */
    Area getIntersectArea();
}
