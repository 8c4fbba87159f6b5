/*
 * Uses the Ticker and TickerController singletons on objects made with createEmptyGameObject. The
 * tests check that properties live in fixed slots by PropertyIndex and that swapProperty rejects a
 * property in a slot of another kind. They also check that swapSimulationTick publishes copies to
 * the display buffer with their asset path, and that an event added on the simulation side is
 * taken on the display side once. Since the singletons are shared, the cart is removed afterwards
 * and pending display events are drained first.
 */
package edu.kit.valaris.tick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.math.Transform;
import com.jme3.math.Vector2f;

import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.TrapProperty;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tick core as the race uses it: property slots, swaps of properties and of ticks, events.
 */
class TickerTest {

    private final Ticker ticker = Ticker.getInstance();
    private final TickerController controller = TickerController.getInstance();

    /**
     * Builds a transform whose position sits on segment 0 at offset x, the value the tests read
     * back.
     */
    private static TransformProperty transform(float x) {
        return new TransformProperty(new Transform(), new Position(0, new Vector2f(x, 0)), 0, new Vector2f(1, 1));
    }

    @Test
    void propertiesStayInTheirSlots() throws PropertyException {
        DynamicGameObject trap = controller.createEmptyGameObject(DynamicGameObjectType.GRAVITATION_TRAP);
        // The slot count is fixed at creation: adding a property fills a slot without growing the
        // list, and an index past the end reads null.
        int slots = trap.getProperties().size();
        TrapProperty trapProperty = new TrapProperty(trap);
        trap.addProperty(trapProperty, PropertyIndex.TRAP_PROPERTY.getIndex());
        assertEquals(slots, trap.getProperties().size());
        assertSame(trapProperty, trap.getProperty(PropertyIndex.TRAP_PROPERTY.getIndex()));
        assertNull(trap.getProperty(slots + 3));

        // swapProperty returns true for a matching kind and throws PropertyException for a
        // TransformProperty under ANIMATOR_PROPERTY.
        assertTrue(controller.swapProperty(trap, PropertyIndex.TRANSFORM_PROPERTY, transform(1)));
        assertThrows(PropertyException.class,
                () -> controller.swapProperty(trap, PropertyIndex.ANIMATOR_PROPERTY, transform(2)));

        // Removing one slot leaves the other slots in place.
        trap.removeProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex());
        assertTrue(!trap.hasProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()));
        assertSame(trapProperty, trap.getProperty(PropertyIndex.TRAP_PROPERTY.getIndex()));
    }

    @Test
    void swapPublishesAnIndependentCopy() throws PropertyException {
        DynamicGameObject cart = controller.createEmptyGameObject(DynamicGameObjectType.VEHICLE);
        int index = PropertyIndex.TRANSFORM_PROPERTY.getIndex();
        cart.setProperty(index, transform(1));
        ticker.getSimulationBuffer().addDynamicGameObject(cart, "Dynamics/HoverCart");
        // The swap makes the simulation state readable through getDisplayBuffer.
        ticker.swapSimulationTick();

        Tick display = ticker.getDisplayBuffer();
        DynamicGameObject shown = display.getDynamicGameObjects(true).stream()
                .filter(d -> d.getId() == cart.getId()).findFirst().orElseThrow();
        // The display holds a different object with the same id.
        assertNotSame(cart, shown);
        assertEquals("Dynamics/HoverCart", display.getAssetPath(shown));

        ((TransformProperty) shown.getProperty(index)).getPosition().getOffset().x = 5;
        // Neither side's change reaches the other: the display copy keeps 5 and the cart gets 2,
        // so the published copy is deep.
        controller.swapProperty(cart, PropertyIndex.TRANSFORM_PROPERTY, transform(2));
        assertEquals(2, ((TransformProperty) cart.getProperty(index)).getPosition().getOffset().x);
        assertEquals(5, ((TransformProperty) shown.getProperty(index)).getPosition().getOffset().x);
        // Removed so the shared buffer doesn't carry this cart into other tests.
        ticker.getSimulationBuffer().removeDynamicGameObject(cart);
    }

    @Test
    void anEventReachesTheDisplaySideOnce() {
        // Drains events left by earlier tests.
        ticker.takeDisplayEvents();
        TickEvent pause = new TickEvent("pause", null);
        ticker.getSimulationBuffer().addEvent(pause);
        ticker.swapSimulationTick();
        ticker.swapSimulationTick();
        // After two swaps the event arrives exactly once, and a third swap brings none.
        assertEquals(List.of(pause), ticker.takeDisplayEvents());
        ticker.swapSimulationTick();
        assertTrue(ticker.takeDisplayEvents().isEmpty());
    }
}
