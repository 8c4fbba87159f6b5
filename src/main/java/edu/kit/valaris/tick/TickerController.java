package edu.kit.valaris.tick;

import edu.kit.valaris.tick.properties.IProperty;

import java.util.Objects;

/**
 * Singleton class controlling a Ticker.
 * It offers a restricted set of methods for adding
 * data to the Ticker.
 */
public final class TickerController {

    // singleton instance
    private static volatile TickerController instance;

    // reference to Ticker
    private Ticker ticker;

    /**
     * Constructor
     */
    private TickerController() {
        // The controller and the Ticker it hands out are both singletons, so every controller call
        // works on the same Ticker.
        ticker = Ticker.getInstance();
    }

    /**
     * Returns the singleton instance.
     *
     * @return The singleton instance
     */
    public static TickerController getInstance() {
        // The lock is taken only while no instance exists. The second check keeps two threads that
        // both passed the first one from creating two instances.
        if (Objects.isNull(instance)) {
            synchronized (TickerController.class) {
                if (Objects.isNull(instance)) {
                    instance = new TickerController();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the Ticker controlled by the controller.
     *
     * @return The ticker
     */
    @Deprecated
    public Ticker getTicker() {
        return ticker;
    }

    /**
     * Swaps the property of a given GameObject at a unique property index.
     *
     * @param gameObject The object to add the property to
     * @param index The index of the property
     * @param property The property to swap to
     * @return Whether the process was successful
     * @throws PropertyException If something went wrong with the index
     */
    public boolean swapProperty(DynamicGameObject gameObject, PropertyIndex index, IProperty property)
            throws PropertyException {

        // Precondition - no swap should take place during the update step
        while (ticker.isSwappingSimulation());

        // Only unique indices may be swapped. Negative indices are rejected as well before
        // setProperty is reached.
        if (!index.isUnique()) {
            throw new PropertyException("Property index is not unique");
        }
        if (index.getIndex() < 0) {
            throw new PropertyException("Property index is not unique");
        }

        return gameObject.setProperty(index.getIndex(), property);
    }

    /**
     * Creates a new empty GameObject with empty slots for all unique properties.
     *
     * @param dynamicGameObjectType The type of the new object
     * @return The new object
     */
    public DynamicGameObject createEmptyGameObject(DynamicGameObjectType dynamicGameObjectType) {
        DynamicGameObject newGameObject = new DynamicGameObject(dynamicGameObjectType);
        // Fills slots 0 up to the first non-unique index with null, so unique-index swaps find a
        // slot. For example, a starting non-unique index of 3 gives null slots 0, 1 and 2.
        for (int i = 0; i < PropertyIndex.getStartingNonUniqueIndex(); i++) {
            newGameObject.addProperty(null);
        }
        return newGameObject;
    }
}
