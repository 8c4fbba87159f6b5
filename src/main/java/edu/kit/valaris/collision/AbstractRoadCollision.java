package edu.kit.valaris.collision;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * Abstract class to mark a collison as road collison, mostly used for the{@code VehicleCollisionHandler}
 * to berechnung of collision direction, all RoadCollision should extend it
 */
public abstract class AbstractRoadCollision<T extends AbstractRoadCollision> extends AbstractCollision implements IRoadCollision {

    /**
     * map of the raceGame.
     */
    private IMapBody map;

    /**
     * Adds the map to the base fields; road collision handling needs it to recompute 3D
     * transforms.
     */
    public AbstractRoadCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect, IMapBody map) {
        super(dgo, with, intersect);
        this.map = map;
    }

    /**
     * {@inheritDoc}
     */
    public IMapBody getMap() {
        return map;
    }

    /**
     * Reinitalizes an old collison as a more specific collision type.
     *
     * @param dgo      the new DGO
     * @param with     the new with
     * @param intersect the new intersection area
     * @param mapNew    the new map
     * @return this, but changed
     */
    public AbstractRoadCollision reinitialize(DynamicGameObject dgo, DynamicGameObject with, Area intersect, IMapBody mapNew) {
        // The inherited three-argument reinitialize would leave the map unchanged, so pooled road
        // collisions are reset through this overload.
        super.reinitialize(dgo, with, intersect);
        map = mapNew;
        return this;
    }
}
