package edu.kit.valaris.tick;

import java.util.List;
import java.util.Objects;

/**
 * Singleton holding the two sides of the race state: the simulation tick the race threads work on
 * and the display tick, a copy of it handed to the display side by
 * {@link #swapSimulationTick()}.
 */
public final class Ticker {

    private static volatile Ticker instance;

    /**
     * The one tick the race runs on; its objects keep their identity for the whole race.
     */
    private final Tick simulation;

    private volatile Tick display;

    private volatile boolean swapping;

    private Ticker() {
        simulation = new Tick();
        display = new Tick();
        swapping = false;
    }

    /**
     * Returns the singleton instance.
     *
     * @return the instance
     */
    public static Ticker getInstance() {
        if (Objects.isNull(instance)) {
            synchronized (Ticker.class) {
                if (Objects.isNull(instance)) {
                    instance = new Ticker();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the tick the race threads work on.
     *
     * @return the simulation tick
     */
    public Tick getSimulationBuffer() {
        return simulation;
    }

    /**
     * Returns the last tick handed to the display side.
     *
     * @return the display tick, an empty tick before the first swap
     */
    public Tick getDisplayBuffer() {
        return display;
    }

    /**
     * Tells whether a swap is running; properties must not be swapped meanwhile.
     *
     * @return true while {@link #swapSimulationTick()} copies the simulation tick
     */
    public boolean isSwappingSimulation() {
        return swapping;
    }

    /**
     * Publishes a deep copy of the simulation tick as the display tick and moves the simulation
     * tick's events over to it. Events the display side has not taken yet carry over, ahead of
     * the new ones.
     */
    public synchronized void swapSimulationTick() {
        swapping = true;
        try {
            Tick next;
            synchronized (simulation) {
                next = simulation.deepCopy();
                simulation.takeEvents();
            }
            next.addEarlierEvents(display.takeEvents());
            display = next;
        } finally {
            swapping = false;
        }
    }

    /**
     * Returns the events that reached the display side and removes them, so each is taken once.
     *
     * @return the events in the order they were raised
     */
    public synchronized List<TickEvent> takeDisplayEvents() {
        return display.takeEvents();
    }
}
