/*
 * Checks the AI in three parts. AIController gives each cart an AILogic whose path is the ideal
 * line bent by random flaws. AIUtils.isBehind orders two carts. AILogic.checkTarget replaces a
 * target that got away. Private members are reached by reflection (the logics list of
 * AIController, and the target field and checkTarget method of AILogic), so renaming them breaks
 * these tests. Config is initialized with DummyConfigBackend before any value is read.
 */
package edu.kit.valaris.system.ai;

import static edu.kit.valaris.TestContext.at;
import static edu.kit.valaris.TestContext.race;
import static edu.kit.valaris.TestContext.vehicles;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.config.DummyConfigBackend;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 7: every AI follows the ideal line with its own random flaws.
 */
class AIControllerTest {

    @Test
    void eachAiBendsTheIdealLineWithItsOwnFlaws() throws Exception {
        // Config must be set up before the controller and the reads below use it.
        Config.initialize(new DummyConfigBackend());
        // Sixty straight segments of 20 by 11, the first a checkpoint.
        SimpleRoadModel road = new SimpleRoadModel();
        road.addCheckpointSegment(new RoadModelSegment(0, 0, 20, 11));
        for (int i = 1; i < 60; i++) {
            road.addRoadSegment(new RoadModelSegment(i, 0, 20, 11));
        }
        road.finish();
        // nCopies gives five references to one cart; only each AI's path is examined.
        List<DynamicGameObject> carts = Collections.nCopies(5, new DynamicGameObject(DynamicGameObjectType.VEHICLE));
        AIController controller = new AIController(carts, road, "normal");
        Field logics = AIController.class.getDeclaredField("logics");
        logics.setAccessible(true);

        // The largest allowed offset is the AI_MAX_FLAW_OFFSET share left after the normal luck:
        // (1 − luck) × max.
        float maxFlaw = (1 - Config.getFloat(ConfigKey.AI_LUCK_NORMAL)) * Config.getFloat(ConfigKey.AI_MAX_FLAW_OFFSET);
        // Flaws fall every spacing points, one more than the configured value.
        int spacing = Config.getInt(ConfigKey.AI_FLAW_SPACING) + 1;
        for (Object logic : (List<?>) logics.get(controller)) {
            List<Position> path = ((AILogic) logic).getPath().getPath();
            // There is one path point per segment.
            assertEquals(60, path.size());
            for (Position p : path) {
                // Each point stays within one flaw, so flaws of different AIs must not stack on a
                // shared line.
                assertTrue(Math.abs(p.getOffset().y) < maxFlaw + 1e-4f, "flaws of other AIs add up: " + p);
            }
            // Each flaw bends the line over the segments around it.
            for (int k = spacing; k + 1 < path.size(); k += spacing) {
                // At each flaw point k, the next point bends to the same side and is not zero.
                assertEquals(Math.signum(path.get(k).getOffset().y), Math.signum(path.get(k + 1).getOffset().y));
                assertNotEquals(0f, path.get(k + 1).getOffset().y);
            }
        }
    }

    @Test
    void onlyACartAheadCountsAsInTheWay() {
        // Cart 0 at 5 and cart 1 at 12, both on segment 1.
        TKMapBody map = race(List.of(at(1, 5, 0), at(1, 12, 0)), List.of());
        SimpleRoadModel road = (SimpleRoadModel) map.getRoad();
        // isBehind is true when the first cart is behind the second.
        assertTrue(AIUtils.isBehind(vehicles().get(0), vehicles().get(1), road));
        assertFalse(AIUtils.isBehind(vehicles().get(1), vehicles().get(0), road));
    }

    @Test
    void anAiDropsATargetThatGotAwayAndChoosesANewOne() throws Exception {
        TKMapBody map = race(List.of(at(1, 5, 0), at(6, 5, 0), at(1, 10, 0)), List.of());
        SimpleRoadModel road = (SimpleRoadModel) map.getRoad();
        // Aggressiveness 1 chooses a target on every search.
        AILogic logic = new AILogic(vehicles().get(0), 0, 8, 1f,
                new ArrayList<>(IdealLineFactory.createIdealLine(road)), road, 3);
        // The target starts as the cart on segment 6, far ahead. checkTarget, offered only the
        // cart at 10 on segment 1 and an empty second list, must switch to it.
        Field target = AILogic.class.getDeclaredField("target");
        target.setAccessible(true);
        target.set(logic, vehicles().get(1));
        Method checkTarget = AILogic.class.getDeclaredMethod("checkTarget", List.class, List.class);
        checkTarget.setAccessible(true);
        checkTarget.invoke(logic, List.of(vehicles().get(2)), List.of());
        assertSame(vehicles().get(2), target.get(logic));
    }
}
