package edu.kit.valaris.tick;

import java.util.List;

/**
 * An event that travels with a {@link Tick} from the race threads to the display side, for
 * example "pause" (no data), "exception" (the exception) or "finished" (the ResultObjects).
 */
public class TickEvent {

    private final String name;
    private final List<?> data;

    /**
     * Creates an event.
     *
     * @param name the name of the event
     * @param data the data carried by the event, may be null
     */
    public TickEvent(String name, List<?> data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Returns the name of the event.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the data of the event.
     *
     * @return the data, or null if the event carries none
     */
    public List<?> getData() {
        return data;
    }
}
