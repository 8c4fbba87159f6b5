package edu.kit.valaris.collision;

import edu.kit.valaris.datastructure.IMapBody;

/**
 * interface for Collisions, that occur with all things on the raceRoad.
 */
public interface IRoadCollision extends ICollision {
    /**
     * Method to get the IMapBody.
     */
    IMapBody getMap();
}
