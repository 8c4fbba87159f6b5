package edu.kit.valaris.tick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One state of the race: the dynamic game objects, the asset path the view shows for each of
 * them, and the events raised since the last hand-over.
 * <p>
 * The render thread, SystemThread and PhysicsThread all add, remove and read, so every method
 * locks the tick.
 */
public class Tick {

    private final List<DynamicGameObject> objects = new ArrayList<>();
    private final Map<DynamicGameObject, String> assetPaths = new HashMap<>();
    private final List<TickEvent> events = new ArrayList<>();

    /**
     * Adds an object.
     *
     * @param dgo the object
     * @param assetPath the model the view shows for it, or null if it is not shown
     */
    public synchronized void addDynamicGameObject(DynamicGameObject dgo, String assetPath) {
        objects.add(dgo);
        assetPaths.put(dgo, assetPath);
    }

    /**
     * Removes an object.
     *
     * @param dgo the object
     */
    public synchronized void removeDynamicGameObject(DynamicGameObject dgo) {
        objects.remove(dgo);
        assetPaths.remove(dgo);
    }

    /**
     * Returns the asset path of an object.
     *
     * @param dgo the object
     * @return its asset path, or null if it is not shown or not in this tick
     */
    public synchronized String getAssetPath(DynamicGameObject dgo) {
        return assetPaths.get(dgo);
    }

    /**
     * Returns the objects of this tick.
     *
     * @param copy true for a snapshot that stays valid while other threads add or remove objects,
     *            false for a read-only view of the live list
     * @return the objects
     */
    public synchronized List<DynamicGameObject> getDynamicGameObjects(boolean copy) {
        if (copy) {
            return new ArrayList<>(objects);
        }
        return Collections.unmodifiableList(objects);
    }

    /**
     * Adds an event.
     *
     * @param event the event
     */
    public synchronized void addEvent(TickEvent event) {
        events.add(event);
    }

    /**
     * Returns the events of this tick and removes them from it.
     *
     * @return the events in the order they were added
     */
    synchronized List<TickEvent> takeEvents() {
        List<TickEvent> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    /**
     * Puts events in front of the events of this tick.
     *
     * @param earlier events raised before the ones this tick holds
     */
    synchronized void addEarlierEvents(List<TickEvent> earlier) {
        events.addAll(0, earlier);
    }

    /**
     * Copies the tick: a deep copy of every object with its asset path, and the events.
     *
     * @return the copy
     */
    public synchronized Tick deepCopy() {
        Tick copy = new Tick();
        for (DynamicGameObject dgo : objects) {
            copy.addDynamicGameObject(dgo.deepCopy(), assetPaths.get(dgo));
        }
        copy.events.addAll(events);
        return copy;
    }
}
