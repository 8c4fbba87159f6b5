/*
 * Runs one single-player race on TestContext's straight track, from the first key press to the
 * printed results and then the shutdown. The tests run in a fixed order because each relies on
 * what the one before it left: W stays held from the first test, the pause test resumes the race,
 * the results test waits for the finish, and the last test stops the game. Output on System.out is
 * copied into a buffer so that the result lines can be matched by a pattern. The game state and
 * the race time come from the GameProperty of the game dummy.
 */
package edu.kit.valaris;

import static edu.kit.valaris.TestContext.player;
import static edu.kit.valaris.TestContext.press;
import static edu.kit.valaris.TestContext.progress;
import static edu.kit.valaris.TestContext.release;
import static edu.kit.valaris.TestContext.vehicles;
import static edu.kit.valaris.TestContext.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jme3.input.KeyInput;

import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickEvent;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.util.VehicleSniffer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 1, 2, 5, 7, 11 and 12: one race through Main's own wiring, from the start to the results.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RaceTest {

    /**
     * Matches a result line such as "1. 12.34 s player 1" or "3. 15.20 s AI", with groups for
     * rank, time and driver; MULTILINE lets ^ and $ match at each line of the captured text.
     */
    private static final Pattern RESULT = Pattern.compile("^(\\d+)\\. (\\d+\\.\\d+) s (player 1|AI)$",
            Pattern.MULTILINE);
    /**
     * Holds everything printed from start() on; results() scans it again on each call.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static Main app;

    @BeforeAll
    static void start() throws Exception {
        PrintStream console = System.out;
        // Each write goes both into the buffer and to the real console. This is installed before
        // Main starts so the race's output is caught.
        System.setOut(new PrintStream(OUT, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                console.write(buf, off, len);
            }
        });
        // One player and an empty controls file, so every key keeps its default.
        app = TestContext.startMain(1, "");
    }

    @AfterAll
    static void stop() {
        app.stop();
    }

    private static GameProperty game() {
        return (GameProperty) VehicleSniffer.getGameDummy().getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
    }

    /**
     * Keyed by cart, so comparing two snapshots compares each cart's progress.
     */
    private static Map<DynamicGameObject, Float> positions() {
        Map<DynamicGameObject, Float> positions = new HashMap<>();
        vehicles().forEach(v -> positions.put(v, progress(v)));
        return positions;
    }

    @Test
    @Order(1)
    void theAcceleratorDrivesThePlayerAndTheAiDrivesTheOthers() throws Exception {
        Map<DynamicGameObject, Float> before = positions();
        DynamicGameObject player = player(0);
        // W is never released, so the player keeps driving in the tests that follow.
        press(KeyInput.KEY_W);
        // The player must gain more than 3 units of progress; progress is 20 per segment plus the
        // offset along x, so segment 1 at offset 4 gives 24.
        waitFor(() -> progress(player) > before.get(player) + 3, 3000);
        for (DynamicGameObject cart : before.keySet()) {
            // Every other cart must also move, which only the AI can make it do.
            assertTrue(progress(cart) > before.get(cart) + 1, "cart stands still");
        }
    }

    @Test
    @Order(2)
    void thePauseKeyPausesAndResumes() throws Exception {
        // A press and a release together toggle the pause.
        press(KeyInput.KEY_ESCAPE);
        release(KeyInput.KEY_ESCAPE);
        waitFor(() -> game().getGameState() == GameProperty.GameState.Paused, 2000);
        // The short wait lets any tick already under way settle before the snapshot.
        Thread.sleep(100);
        Map<DynamicGameObject, Float> paused = positions();
        float time = game().getTime();
        Thread.sleep(400);
        // After 400 ms neither any cart nor the race time may have changed.
        assertEquals(paused, positions());
        assertEquals(time, game().getTime());

        press(KeyInput.KEY_ESCAPE);
        release(KeyInput.KEY_ESCAPE);
        waitFor(() -> game().getGameState() == GameProperty.GameState.Running, 2000);
        DynamicGameObject player = player(0);
        // With W still held, the player must move again after the resume.
        waitFor(() -> progress(player) > paused.get(player) + 1, 2000);
    }

    @Test
    @Order(3)
    void theRaceEndsWithOneResultPerCartInRankOrder() throws Exception {
        // Six carts fill the grid's six slots. The test waits up to a minute for six lines, then
        // waits a bit longer so that an extra line would show up in the exact count below.
        waitFor(() -> results().size() >= 6, 60000);
        Thread.sleep(500);
        List<MatchResult> results = results();
        assertEquals(6, results.size());
        float lastTime = 0;
        // Ranks must run 1, 2, 3 and so on, and times must be positive and never fall.
        for (int i = 0; i < results.size(); i++) {
            assertEquals(i + 1, Integer.parseInt(results.get(i).group(1)));
            float time = Float.parseFloat(results.get(i).group(2));
            assertTrue(time > 0 && time >= lastTime, "finish times out of order");
            lastTime = time;
        }
        // Exactly one line belongs to the player, and the others are AI.
        assertEquals(1, results.stream().filter(m -> m.group(3).equals("player 1")).count());
        // The player's camera now looks at the finish line from a dummy there.
        assertEquals(-1, ((CameraProperty) player(-1).getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex())).getViewPort());
        assertTrue(Ticker.getInstance().getSimulationBuffer().getDynamicGameObjects(true).stream()
                .anyMatch(d -> d.getType() == DynamicGameObjectType.DUMMY
                        && d.getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex()) != null
                        && ((CameraProperty) d.getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex())).getViewPort() == 0));
    }

    @Test
    @Order(4)
    void anExceptionEventStopsTheGameAndItsThreads() throws Exception {
        // The event is added to the simulation buffer and then swapped in, so the game sees it on
        // its next tick.
        Ticker.getInstance().getSimulationBuffer().addEvent(new TickEvent("exception", List.of(new Exception("test crash"))));
        Ticker.getInstance().swapSimulationTick();
        waitFor(() -> !app.getContext().isCreated(), 5000);
        // Shutdown must also end the named physics and system threads, not just the context.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("PhysicsThread") || t.getName().equals("SystemThread")), 5000);
        assertFalse(app.getContext().isCreated());
    }

    /**
     * The whole captured text is matched on every call, so it also sees lines printed since the
     * last call.
     */
    private static List<MatchResult> results() {
        List<MatchResult> results = new ArrayList<>();
        Matcher m = RESULT.matcher(OUT.toString());
        while (m.find()) {
            results.add(m.toMatchResult());
        }
        return results;
    }
}
