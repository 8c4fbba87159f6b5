package edu.kit.valaris.collision;

import java.util.Objects;

/**
 * empty Collison handler that will ignore every Impact System and dgo handled by it.
 * Use this when you want to ignore a Collison or a collisonHandler.
 */
public final class IgnoreCollisionHandler implements ICollisionHandler {
    /**
     * Single instance of this class.
     */
    private static IgnoreCollisionHandler handler = null;

    /**
     * A private Constructor prevents any other class from instantiating.
     */
    private IgnoreCollisionHandler() {
    }


    /**
     * static method to get the instance of this most singleton class.
     *
     * @return global instance of ignoreCollisonHandler
     */
    public static IgnoreCollisionHandler getInstance() {
        // Created lazily on the first call; every later call returns the same instance.
        if (Objects.isNull(handler)) {
            handler = new IgnoreCollisionHandler();
        }
        return handler;
    }

    /**
     * ignores.
     *
     * @param collison that will be ingnored
     */
    public void handleCollision(ICollision collison) {}

    /**
     * return IgnoreCollision, because it will not store any impact System or dgo.
     *
     * @return IgnoreCollsion
     */
    public IgnoreCollision getUsedCollision() {
        // Nothing is ever pooled here. The shared IgnoreCollision is always returned and never
        // reinitialised.
        return IgnoreCollision.getInstance();
    }
}
