package edu.kit.valaris.collision;

import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * class that represents a collision between a {@code DynamicGameObject} and a {@code DynamicGameObject} attached to an {@code ItemBox}.
 *
 */
public class ItemBoxCollision extends AbstractCollision{
    /**
     * basic Constructor.
     *
     * @param dgo attached DynamicGameObject.
     * @param with the DynamicGameObject occured with
     * @param intersect the intersection Area of the two touching collison model
     */
    public ItemBoxCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect) {
        // Item box collisions carry no map, so they use the three-argument base constructor.
        super(dgo, with, intersect);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICollisionHandler getCollisionHandler() {
        // Routes to the singleton handler, whose pool this collision returns to after handling.
        return ItemBoxCollisionHandler.getInstance();
    }
}
