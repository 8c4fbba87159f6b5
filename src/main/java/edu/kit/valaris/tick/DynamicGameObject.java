package edu.kit.valaris.tick;

import edu.kit.valaris.tick.properties.IProperty;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A game object made of an indexed list of property slots. Unique properties live at the index
 * given by {@link PropertyIndex#getIndex()}; an empty slot holds null.
 * <p>
 * The slots are read and swapped by the render thread and both race threads, so they are kept in
 * a copy-on-write list.
 */
public class DynamicGameObject {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final DynamicGameObjectType type;
    private final long id;
    private final List<IProperty> properties;

    /**
     * Creates an object without any slots and with a new unique id.
     *
     * @param type the type of the object
     */
    public DynamicGameObject(DynamicGameObjectType type) {
        this(type, NEXT_ID.getAndIncrement());
    }

    private DynamicGameObject(DynamicGameObjectType type, long id) {
        this.type = type;
        this.id = id;
        this.properties = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns the type of the object.
     *
     * @return the type
     */
    public DynamicGameObjectType getType() {
        return type;
    }

    /**
     * Returns the id of the object. Deep copies keep the id of their original.
     *
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Returns the property in a slot.
     *
     * @param index the slot
     * @return the property, or null for an empty slot or an index outside the list
     */
    public IProperty getProperty(int index) {
        if (index < 0 || index >= properties.size()) {
            return null;
        }
        return properties.get(index);
    }

    /**
     * Tells whether a slot holds a property.
     *
     * @param index the slot
     * @return true if the slot exists and is not empty
     */
    public boolean hasProperty(int index) {
        return getProperty(index) != null;
    }

    /**
     * Replaces the property in an existing slot.
     *
     * @param index the slot
     * @param property the new property, null empties the slot
     * @return true if the slot existed and was set
     */
    public boolean setProperty(int index, IProperty property) {
        if (index < 0 || index >= properties.size()) {
            return false;
        }
        properties.set(index, property);
        return true;
    }

    /**
     * Appends a new slot holding the property.
     *
     * @param property the property, may be null for an empty slot
     */
    public void addProperty(IProperty property) {
        properties.add(property);
    }

    /**
     * Puts the property into the given slot, adding empty slots up to it where needed. The other
     * slots keep their indices.
     *
     * @param property the property
     * @param index the slot
     */
    public synchronized void addProperty(IProperty property, int index) {
        if (index < 0) {
            throw new IndexOutOfBoundsException("Negative property index " + index);
        }
        while (properties.size() <= index) {
            properties.add(null);
        }
        properties.set(index, property);
    }

    /**
     * Empties a slot; the indices of all slots stay as they are.
     *
     * @param index the slot
     */
    public void removeProperty(int index) {
        setProperty(index, null);
    }

    /**
     * Returns the slots.
     *
     * @return an unmodifiable view of all slots, empty ones included
     */
    public List<IProperty> getProperties() {
        return Collections.unmodifiableList(properties);
    }

    /**
     * Copies the object with the same type and id and a deep copy of every property.
     *
     * @return the copy
     */
    public DynamicGameObject deepCopy() {
        DynamicGameObject copy = new DynamicGameObject(type, id);
        for (IProperty property : properties) {
            copy.properties.add(property == null ? null : property.deepCopy());
        }
        return copy;
    }
}
