/*
 * Runs EnergySystem and ProgressSystem directly on carts set up by TestContext.race. A cart's
 * state is changed by deep-copying a property, editing the copy and swapping it in through
 * TickerController. The first test checks that a steal needs an unshielded cart ahead in range,
 * moves 10 energy and then cools down. The second checks that a passed checkpoint adds energy
 * once, more the further the cart is behind the leader.
 */
package edu.kit.valaris.system;

import static edu.kit.valaris.TestContext.at;
import static edu.kit.valaris.TestContext.race;
import static edu.kit.valaris.TestContext.vehicles;
import static edu.kit.valaris.system.ItemTest.set;
import static edu.kit.valaris.system.ItemTest.vehicle;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.util.DynamicGameObjectFilter;

import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 10: stealing energy from the cart ahead, and the energy a checkpoint rewards.
 */
class EnergyTest {

    @Test
    void stealingTakesEnergyFromTheCartAheadInRangeUnlessShielded() throws PropertyException {
        // Carts on segment 1 at 8, 5 and 1 along the road, the last 4 to the side; all start at 50
        // energy, as the assertions show.
        race(List.of(at(1, 8, 0), at(1, 5, 0), at(1, 1, -4)), List.of());
        DynamicGameObject ahead = vehicles().get(0);
        DynamicGameObject thief = vehicles().get(1);
        DynamicGameObject behind = vehicles().get(2);
        EnergySystem energy = new EnergySystem(vehicles());
        VehicleProperty shielded = vehicle(ahead).deepCopy();
        shielded.setIsImmune(true);
        // The shield goes in the same way the ItemTest helpers change a cart: copy, edit,
        // swapProperty.
        TickerController.getInstance().swapProperty(ahead, PropertyIndex.VEHICLE_PROPERTY, shielded);
        set(thief, Action.STEAL_ENERGY, 1);
        // The cart behind has nothing ahead in range (3.8).
        set(behind, Action.STEAL_ENERGY, 1);
        // Against the shielded cart nothing moves.
        energy.update();
        assertEquals(50, vehicle(ahead).getEnergyLevel());
        assertEquals(50, vehicle(thief).getEnergyLevel());

        VehicleProperty open = vehicle(ahead).deepCopy();
        open.setIsImmune(false);
        TickerController.getInstance().swapProperty(ahead, PropertyIndex.VEHICLE_PROPERTY, open);
        // STEAL_ENERGY is still set from before, so this update steals 10: thief 50 to 60, ahead
        // 50 to 40.
        energy.update();
        assertEquals(40, vehicle(ahead).getEnergyLevel());
        assertEquals(60, vehicle(thief).getEnergyLevel());
        assertEquals(50, vehicle(behind).getEnergyLevel());
        // Both cooldowns now run.
        energy.update();
        assertEquals(60, vehicle(thief).getEnergyLevel());
    }

    @Test
    void aCheckpointRewardsMoreEnergyTheFurtherBehindTheLeader() throws PropertyException {
        // Leader on segment 4, chaser on segment 1, three segments apart; both systems share the
        // same position-sorted list.
        TKMapBody map = race(List.of(at(4, 5, 0), at(1, 5, 0)), List.of());
        DynamicGameObject chaser = vehicles().get(1);
        LinkedList<DynamicGameObject> ranked = DynamicGameObjectFilter.sortByPosition(new LinkedList<>(vehicles()));
        ProgressSystem progress = new ProgressSystem(ranked, new EnergySystem(ranked), new ProgressListener(null), map, 2);
        // With no checkpoint time recorded yet, no energy is paid.
        progress.update();
        assertEquals(50, vehicle(chaser).getEnergyLevel());

        RankingProperty passed = (RankingProperty) chaser.getProperty(PropertyIndex.RANKING_PROPERTY.getIndex()).deepCopy();
        // The next update reads this added time as a passed checkpoint.
        passed.addCheckpointTime(1f);
        TickerController.getInstance().swapProperty(chaser, PropertyIndex.RANKING_PROPERTY, passed);
        progress.update();
        // 5 for the checkpoint and 2 for each of the 3 segments to the leader.
        assertEquals(61, vehicle(chaser).getEnergyLevel());
        // With no new checkpoint time, nothing more is paid, so 50 + 5 + 3 × 2 = 61 stays; the
        // leader keeps its 50.
        progress.update();
        assertEquals(61, vehicle(chaser).getEnergyLevel());
        assertEquals(50, vehicle(vehicles().get(0)).getEnergyLevel());
    }
}
