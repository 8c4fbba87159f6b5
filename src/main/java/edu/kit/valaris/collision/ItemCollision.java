package edu.kit.valaris.collision;

import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * class that represents a collision associated with the usage of Items.
 * I.e. interactions between exploding {@code Item Items} and vehicles.
 */
public class ItemCollision extends AbstractCollision {
    /**
     * basic Constructor.
     *
     * @param dgo       attached DynamicGameObject.
     * @param with      the DynamicGameObject occured with
     * @param intersect the intersection Area of the two touching collison model
     */
    public ItemCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect) {
        // Item collisions carry no map, so they use the three-argument base constructor.
        super(dgo, with, intersect);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemCollisionHandler getCollisionHandler() {
        // The covariant return type narrows the result to ItemCollisionHandler, the same singleton
        // whose pool the factory draws from.
        return ItemCollisionHandler.getInstance();
    }
}
