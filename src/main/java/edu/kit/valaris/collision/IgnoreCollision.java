package edu.kit.valaris.collision;

import edu.kit.valaris.tick.DynamicGameObject;

import java.awt.geom.Area;

/**
 * Empty collison implementation, that will be ignored by all collison handler.
 * Use this when you want to ignore a collison or a collisonHandler.
 */
public final class IgnoreCollision implements ICollision{
    /**
     * Single instance of this class.
     */
    static private IgnoreCollision col = null;
    /**
     * The message explains why getIntersectArea has nothing to return.
     */
    private final static String EXCEPTION_MESSAGE = "No collision Handling, so no stored Dgos or Area";

    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private IgnoreCollision() {
    }


    /**
     * static method to get the instance of this most singleton class.
     *
     * @return global instance of ignoreCollison
     */
    public static IgnoreCollision getInstance() {
        // Created lazily on the first call; every later call returns the same instance.
        if (col == null) {
            col = new IgnoreCollision();
        }
        return col;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICollisionHandler getCollisionHandler() {
        return IgnoreCollisionHandler.getInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DynamicGameObject getDgo() {
        // getDgo and getWith always return null here, so callers must not dereference them for
        // ignored collisions.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DynamicGameObject getWith() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Area getIntersectArea() {
        // Unlike the getters above, this one throws UnsupportedOperationException instead of
        // returning null.
        throw new UnsupportedOperationException(EXCEPTION_MESSAGE);
    }
}
