package edu.kit.valaris.system;

/**
 * Basic interface for all game systems.
 */
public interface GameSystem {
    /**
     * Updates the system.
     */
    void update();
}
