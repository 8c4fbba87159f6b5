package edu.kit.valaris.tick.properties;

/**
 * All properties that are to be used in the ticker have to implement this interface.
 */
public interface IProperty {

    /**
     * Clones the property and returns the clone.
     *
     * @return A deep copy of the property.
     */
    IProperty deepCopy();

    /**
     * Returns true iff this property can be synced with the
     * given property.
     *
     * @param property The property to sync with
     * @return True iff this can sync with the other property
     */
    boolean canSync(IProperty property);

    /**
     * Synchronises this property with the incoming property. Throws
     * an IllegalStateException iff the property cannot sync.
     *
     * @param property The property to sync with
     * @throws IllegalStateException Thrown iff this cannot sync with the incoming property
     */
    void sync(IProperty property) throws IllegalStateException;
}
