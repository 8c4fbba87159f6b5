package edu.kit.valaris.collision;

import java.util.LinkedList;

/**
 * Abstract class to handle collision, all Implememted CollisionHandler should extend it.
 *
 * @param <T> the type of collison
 */
public abstract class AbstractCollisionHandler<T extends AbstractCollision> implements ICollisionHandler {

    /**
     * The size the pool is allowed to grow.
     */
    private static final int POOL_SIZE = 10;

    /**
     * List that stores the unused collisons handled by this handler.
     */
    private LinkedList<T> pool;

    /**
     * Constructor for AbstractCollisonHandler.
     */
    public AbstractCollisionHandler() {
        pool = new LinkedList<T>();
    }

    /**
     * adds the parsed collison to the pool.
     *
     * @param collision, that is unused.
     */
    public void addUsedCollision(T collision) {
        // The pool is capped at POOL_SIZE (10). Collisions handed back once it is full are simply
        // dropped.
        if (pool.size() < POOL_SIZE) {
            pool.addLast(collision);
        }
    }

    /**
     * returns the oldest unused collison from the pool, or null if the pool is empty.
     *
     * @return Collision out of pool
     */
    public T getUsedCollision() {
        // null means the pool is empty, and the caller has to create a new collision.
        if (pool.isEmpty()) {
            return null;
        }
        // Collisions are reused in first-in, first-out order.
        return pool.removeFirst();
    }
}
