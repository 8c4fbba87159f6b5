package edu.kit.valaris.collision;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * class that represents collision between a {@code DynamicGameObject} that is attached to a vehicle
 * and a {@code DynamicGameObject} that is attached to a checkpoint.
 *
 */
public class CheckpointCollision extends AbstractRoadCollision {
    /**
     * Constructor of the Class.
     *
     * @param dgo       attached DynamicGameObject.
     * @param with      the DynamicGameObject occured with
     * @param intersect the intersection Area of the two touching collison modell
     * @param map       The map of the Raceroad.
     */
    public CheckpointCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect, IMapBody map) {
        super(dgo, with, intersect, map);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractCollisionHandler getCollisionHandler() {
        // Returns the shared singleton, so all checkpoint collisions share one handler and one
        // pool.
        return CheckpointCollisionHandler.getInstance();
    }
}
