package edu.kit.valaris.collision;

/**
 * interaface for every single type of collison handler.
 */
public interface ICollisionHandler<T extends ICollision> {
    /**
     * Handles the collision.
     * @param collision form wehich to get the dgos
     */
    void handleCollision(ICollision collision);

    /** 
     * returns one unused collison, that can be reinitialized.
     * @return unused Collison form a Collion Pool
     */
    T getUsedCollision();
}
