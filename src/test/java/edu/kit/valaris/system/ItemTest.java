/*
 * Tests item boxes, the item draws per rank from ItemType.getRandom, and what shield, gravitation
 * trap and homing missile do, reading results from the ticker's simulation buffer. Static helpers
 * read a cart's item and VehicleProperty and press an action by swapping a copy of it. EnergyTest
 * reuses vehicle and set, and the collision helpers come from CollisionTest. Item slots are set
 * directly, and the missile test runs a real PhysicsThread until an animation object appears.
 */
package edu.kit.valaris.system;

import static edu.kit.valaris.TestContext.at;
import static edu.kit.valaris.TestContext.place;
import static edu.kit.valaris.TestContext.race;
import static edu.kit.valaris.TestContext.vehicles;
import static edu.kit.valaris.TestContext.waitFor;
import static edu.kit.valaris.system.CollisionTest.collide;
import static edu.kit.valaris.system.CollisionTest.momentum;
import static edu.kit.valaris.system.CollisionTest.setMomentum;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.thread.PhysicsThread;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.ItemType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.ItemProperty;
import edu.kit.valaris.tick.properties.ProjectileProperty;
import edu.kit.valaris.tick.properties.TrapProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.util.DynamicGameObjectFilter;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job 9: item boxes, the items by rank, and what shield, trap and missile do.
 */
class ItemTest {

    /**
     * Filters the simulation buffer's current objects down to one type.
     */
    private static List<DynamicGameObject> objects(DynamicGameObjectType type) {
        return new DynamicGameObjectFilter(null).getOnly(
                Ticker.getInstance().getSimulationBuffer().getDynamicGameObjects(true), type);
    }

    /**
     * Returns null when the item slot is empty, so an empty hand is checked with assertNull.
     */
    private static ItemType item(DynamicGameObject cart) {
        ItemProperty item = (ItemProperty) cart.getProperty(PropertyIndex.ITEM_PROPERTY.getIndex());
        return item == null ? null : item.getItemType();
    }

    static VehicleProperty vehicle(DynamicGameObject cart) {
        return (VehicleProperty) cart.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex());
    }

    /**
     * Sets an action's input on a copy of the VehicleProperty and swaps it in, as if a key were
     * held; 1 is used as pressed.
     */
    static void set(DynamicGameObject cart, Action action, float value) throws PropertyException {
        VehicleProperty copy = vehicle(cart).deepCopy();
        copy.setActionMapping(action, value);
        TickerController.getInstance().swapProperty(cart, PropertyIndex.VEHICLE_PROPERTY, copy);
    }

    @Test
    void anItemBoxGivesOneItemAndRanksDecideWhich() {
        // One cart at 10 on segment 1, with boxes at 10.5 along and at 0.8 across, both on the
        // cart.
        TKMapBody map = race(List.of(at(1, 10, 0)), List.of(at(1, 10.5f, 0), at(1, 10, 0.8f)));
        collide(map);
        // The first box gives an item; the cart keeps it and the second box stays.
        assertTrue(item(vehicles().get(0)) == ItemType.GRAVITATION_TRAP || item(vehicles().get(0)) == ItemType.SHIELD);
        assertEquals(1, objects(DynamicGameObjectType.ITEM_BOX).size());

        Map<ItemType, Integer> first = new EnumMap<>(ItemType.class);
        Map<ItemType, Integer> last = new EnumMap<>(ItemType.class);
        // 30000 draws keep the 0.02 tolerance wide enough: 10 : 5 gives a trap share of 2/3, 8 : 5
        // gives a missile share of 8/13 ≈ 0.615.
        for (int i = 0; i < 30000; i++) {
            first.merge(ItemType.getRandom(1), 1, Integer::sum);
            last.merge(ItemType.getRandom(6), 1, Integer::sum);
        }
        // Rank 1 draws trap and shield 10 : 5, rank 6 missile and shield 8 : 5.
        assertNull(first.get(ItemType.HOMING_MISSILE));
        assertEquals(2 / 3f, first.get(ItemType.GRAVITATION_TRAP) / 30000f, 0.02f);
        assertNull(last.get(ItemType.GRAVITATION_TRAP));
        assertEquals(8 / 13f, last.get(ItemType.HOMING_MISSILE) / 30000f, 0.02f);
    }

    @Test
    void theUseKeyFiresTheHeldItem() throws PropertyException {
        // The holder on segment 1 is behind the cart on segment 3, which becomes the missile's
        // target.
        TKMapBody map = race(List.of(at(3, 10, 0), at(1, 5, 0)), List.of());
        DynamicGameObject ahead = vehicles().get(0);
        DynamicGameObject holder = vehicles().get(1);
        LinkedList<DynamicGameObject> ranked = DynamicGameObjectFilter.sortByPosition(new LinkedList<>(vehicles()));
        ProgressSystem progress = new ProgressSystem(ranked, new EnergySystem(ranked), new ProgressListener(null), map, 2);
        ItemActivationSystem items = new ItemActivationSystem(ranked, progress, map);

        holder.setProperty(PropertyIndex.ITEM_PROPERTY.getIndex(), new ItemProperty(ItemType.SHIELD));
        // With ACTIVATE_ITEM not yet set, an update leaves the item held.
        items.update();
        assertSame(ItemType.SHIELD, item(holder));
        set(holder, Action.ACTIVATE_ITEM, 1);
        // Pressing use turns the shield into immunity and empties the slot.
        items.update();
        assertTrue(vehicle(holder).getIsImmune());
        assertNull(item(holder));

        holder.setProperty(PropertyIndex.ITEM_PROPERTY.getIndex(), new ItemProperty(ItemType.GRAVITATION_TRAP));
        // ACTIVATE_ITEM is still 1, so an item put in the slot fires on the next update; the trap
        // names the holder as owner and uses the Dynamics/Trap asset.
        items.update();
        DynamicGameObject trap = objects(DynamicGameObjectType.GRAVITATION_TRAP).get(0);
        assertSame(holder, ((TrapProperty) trap.getProperty(PropertyIndex.TRAP_PROPERTY.getIndex())).getOwner());
        assertEquals("Dynamics/Trap", Ticker.getInstance().getSimulationBuffer().getAssetPath(trap));

        holder.setProperty(PropertyIndex.ITEM_PROPERTY.getIndex(), new ItemProperty(ItemType.HOMING_MISSILE));
        items.update();
        DynamicGameObject missile = objects(DynamicGameObjectType.HOMING_MISSILE).get(0);
        // The missile targets the cart ahead of the holder.
        assertSame(ahead, ((ProjectileProperty) missile.getProperty(PropertyIndex.PROJECTILE_PROPERTY.getIndex())).getTarget());
        assertNull(item(holder));
    }

    @Test
    void aTrapHalvesTheMomentumOfTheNextOtherCartOnce() throws PropertyException {
        // Owner on segment 1, other cart on segment 3, both 3 to the side.
        TKMapBody map = race(List.of(at(1, 5, -3), at(3, 5, -3)), List.of());
        DynamicGameObject owner = vehicles().get(0);
        DynamicGameObject other = vehicles().get(1);
        // The owner drops the trap at its own spot; null takes the place the missile test fills
        // with a target.
        new ItemFactory(map).createItem(ItemType.GRAVITATION_TRAP, owner, null);
        // A collision pass with only the owner on its trap leaves the trap in place.
        collide(map);
        assertEquals(1, objects(DynamicGameObjectType.GRAVITATION_TRAP).size());

        // The owner moves away and the other cart moves 0.5 past the trap's spot, carrying
        // momentum 10.
        place(map, owner, at(5, 5, -3));
        place(map, other, at(1, 5.5f, -3));
        setMomentum(other, 10);
        collide(map);
        // Momentum 10 is halved to 5 and the trap is gone; the next pass shows it acts only once.
        assertEquals(5, momentum(other), 1e-3f);
        assertTrue(objects(DynamicGameObjectType.GRAVITATION_TRAP).isEmpty());
        collide(map);
        assertEquals(5, momentum(other), 1e-3f);
    }

    @Test
    void aMissileFliesToItsTargetDrainsItsEnergyAndExplodes() throws Exception {
        // The target is on the next segment, 7 to the side: the missile has to turn to it.
        TKMapBody map = race(List.of(at(2, 3, 4), at(1, 15, -3)), List.of());
        DynamicGameObject target = vehicles().get(0);
        // Fired from the rear cart at the front one.
        new ItemFactory(map).createItem(ItemType.HOMING_MISSILE, vehicles().get(1), target);
        // A real physics thread flies the missile. waitFor polls for up to 5000 ms until an
        // ANIMATION object appears, and terminate in finally stops the thread even if the wait
        // fails.
        PhysicsThread physics = new PhysicsThread(map);
        physics.start();
        try {
            waitFor(() -> !objects(DynamicGameObjectType.ANIMATION).isEmpty(), 5000);
        } finally {
            physics.terminate();
        }
        // The hit drains the target to 0 while the shooter keeps 50, and the missile object is
        // removed.
        assertEquals(0, vehicle(target).getEnergyLevel());
        assertEquals(50, vehicle(vehicles().get(1)).getEnergyLevel());
        assertTrue(objects(DynamicGameObjectType.HOMING_MISSILE).isEmpty());
        assertNotNull(Ticker.getInstance().getSimulationBuffer().getAssetPath(objects(DynamicGameObjectType.ANIMATION).get(0)));
        assertFalse(vehicle(target).getIsImmune());
    }
}
