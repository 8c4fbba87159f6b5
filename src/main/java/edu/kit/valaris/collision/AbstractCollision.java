package edu.kit.valaris.collision;

import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * Abstract class for Collisions, all implemented collisions should extend it.
 */
public abstract class AbstractCollision implements ICollision {
    /**
     * DynamicGameObject attached to this collison.
     */
    private DynamicGameObject dgo;

    /**
     * DynamicGameObject the collison occured with.
     */
    private DynamicGameObject with;

    /**
     * {@code Area} that holds the intersection of the Models linked to the colliding {@code DynamicGameObject DynamicGameObjects}.
     */
    private Area intersect;

    /**
     * basic Constructor.
     *
     * @param dgo       attached DynamicGameObject.
     * @param with      the DynamicGameObject occured with
     * @param intersect the intersection Area of the two touching collison modell
     */
    public AbstractCollision(DynamicGameObject dgo, DynamicGameObject with, Area intersect) {
        // The fields are not final because pooled collisions are overwritten through reinitialize.
        this.dgo = dgo;
        this.with = with;
        this.intersect = intersect;
    }

    /**
     * {@inheritDoc}
     */
    public DynamicGameObject getDgo() {
        return dgo;
    }

    /**
     * {@inheritDoc}
     */
    public DynamicGameObject getWith() {
        return with;
    }

    /**
     * {@inheritDoc}
     */
    public Area getIntersectArea() {
        return intersect;
    }

    /**
     * Reinitalizes an old collison as a more specific collision type.
     *
     * @param dgoReplace   the new DGO
     * @param withReplace  the new with
     * @param intersectNew the new intersection area
     * @return this, but changed
     */
    public AbstractCollision reinitialize(DynamicGameObject dgoReplace, DynamicGameObject withReplace, Area intersectNew) {
        // All three fields are overwritten in place and the same object is returned. Any holder of
        // an earlier reference sees the new values.
        dgo = dgoReplace;
        with = withReplace;
        intersect = intersectNew;
        return this;
    }
}
