package edu.kit.valaris.tick;

/**
 * The type of the dynamic GameObject to use in the event information
 * of phisics collisions.
 *
 */
public enum DynamicGameObjectType{
    /**
     * Declaration order fixes ordinal(), so reordering changes those values.
     */
    VEHICLE,
    ITEM_BOX,
    HOMING_MISSILE,
    GRAVITATION_TRAP,
    DUMMY,
    ANIMATION;
}
