package edu.kit.valaris.system.ai;

import com.jme3.math.Vector2f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.system.GameSystem;
import edu.kit.valaris.tick.DynamicGameObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class executes the high level logic in every step of the game.
 * On startup, it executes CLass IdealLineFactory to create the path of positions
 * which act as the vehicles final path which will be followed for the whole duration of the race.
 * Every tick, it executes the controller logic which pertains to a single vehicle.
 * This logic is independent from vehicle to vehicle.
 */
public class AIController implements GameSystem {

    /**
     * A Tick Counter, counting the updates of this controller.
     */
    private static long tickCounter = 0;

    /**
     * Returns the current tick count.
     *
     * @return the tick count
     */
    public static long getTickCounter() {
        // The counter is static, so it is shared by all controllers and never reset. Every update
        // of any instance raises it.
        return tickCounter;
    }

    /**
     * Number of vehicles (including the player in case of a game)
     * participating in the game.
     */
    private static int vehicleCount;

    /**
     * The logics list which contains a list of all logics.
     * There is a logic for every AI.
     * Since these Lists also get accessed from within the LogicThread,
     * it is important that it does not throw a concurrent modification Exception when edited.
     */
    private List<AILogic> logics;

    /**
     * Constructor with default difficulty
     * Initializes all static and dynamic fields and creates common path.
     *
     * @param aiVehicles The AIs controlled by this class
     * @param road       The road model used in the race.
     */
    public AIController(List<DynamicGameObject> aiVehicles, SimpleRoadModel road) {
        this(aiVehicles, road, Config.getString(ConfigKey.AI_DIFFICULTY));
    }

    public AIController(List<DynamicGameObject> aiVehicles, SimpleRoadModel road, String difficulty) {
        this.logics = new CopyOnWriteArrayList<>();
        // The +1 counts one vehicle that is not in aiVehicles. For 3 AI vehicles this gives 4,
        // which AILogic treats as the last ranking. The field is static, so the most recent
        // controller sets it.
        AIController.vehicleCount = aiVehicles.size() + 1;
        int viewDistance = Config.getInt(ConfigKey.AI_VIEW_DISTANCE);

        float luck, aggressiveness;

        // Load difficulty settings
        switch (difficulty) {
            case "easy":
                luck = Config.getFloat(ConfigKey.AI_LUCK_EASY);
                aggressiveness = Config.getFloat(ConfigKey.AI_AGGRESSIVENESS_EASY);
                break;
            case "hard":
                luck = Config.getFloat(ConfigKey.AI_LUCK_HARD);
                aggressiveness = Config.getFloat(ConfigKey.AI_AGGRESSIVENESS_HARD);
                break;
            // Any difficulty string other than "easy" or "hard" uses the normal settings.
            case "normal":
            default:
                luck = Config.getFloat(ConfigKey.AI_LUCK_NORMAL);
                aggressiveness = Config.getFloat(ConfigKey.AI_AGGRESSIVENESS_NORMAL);
        }

        // get the common ideal line
        List<Position> idealLine = IdealLineFactory.createIdealLine(road);

        // Creates an AI for every AI vehicle.
        for (int i = 0; i < aiVehicles.size(); i++) {

            //uses the idealLine and generates flaws using an RNG.
            ArrayList<Position> basePath = createPathWithFlaws(idealLine, luck);

            // The loop index becomes the logic id, so id 0 is the first AI vehicle and the only
            // one that prints debug output. Each AI gets its own randomly flawed copy of the ideal
            // line.
            AILogic logic = new AILogic(aiVehicles.get(i), i, viewDistance, aggressiveness, basePath, road, vehicleCount);
            logics.add(logic);
        }
    }

    /**
     * Matches by identity and removes only the first match. The logic is removed before
     * invalidate() so the zeroed actions are not overwritten by a later update.
     */
    public void invalidateVehicle(DynamicGameObject vehicle) {
        for (int i = 0; i < logics.size(); i++) {
            AILogic logic = logics.get(i);
            if (logic.getVehicle() == vehicle) {
                logics.remove(i);
                logic.invalidate();
                break;
            }
        }
    }

    @Override
    public void update() {
        tickCounter++;
        // CopyOnWriteArrayList iterates over a snapshot, so invalidateVehicle may remove entries
        // during this loop without a ConcurrentModificationException.
        for (AILogic logic : logics) {
            logic.update();
        }
    }

    /**
     * Creates a bugged version of the idealLine,
     * shifting every (flawSpacing + 1)-th position by
     * a random lateral offset.
     *
     * @param idealLine The ideal line to be corrupted
     * @param luck      The luck factor to randomize
     * @return the path with flaws
     */
    private ArrayList<Position> createPathWithFlaws(List<Position> idealLine, float luck) {
        int flawSpacing = Config.getInt(ConfigKey.AI_FLAW_SPACING);
        float maxOffset = Config.getFloat(ConfigKey.AI_MAX_FLAW_OFFSET);
        float roadWidth = Config.getFloat(ConfigKey.MAP_ROAD_WIDTH);
        // Caps the flaw offset at half the road width. With a width of 10, a configured 8 becomes
        // 5.
        if (maxOffset > roadWidth / 2) {
            maxOffset = roadWidth / 2;
        }

        Random random = new Random();

        DynamicPath newPath = new DynamicPath(new ArrayList<>(idealLine));

        // Steps by flawSpacing + 1. A spacing of 3 flaws indices 0, 4, 8 and so on.
        for (int i = 0; i < idealLine.size(); i = i + 1 + flawSpacing) {
            Position currentPosition = newPath.getPath().get(i);

            // The magnitude lies in [0, (1 - luck) * maxOffset). A luck of 1 gives no flaw, and
            // luck 0.5 with maxOffset 2 gives up to 1.
            float offset = (1 - luck) * random.nextFloat() * maxOffset;

            if (random.nextInt(2) == 0) {
                offset *= -1;
            }

            // A copy: the positions of the ideal line are shared by every AI's path.
            Vector2f newOffset = currentPosition.getOffset().clone();
            newOffset.y += offset;

            if (newOffset.y > maxOffset) {
                newOffset.setY(maxOffset);
            } else if (newOffset.y < -maxOffset) {
                newOffset.setY(-maxOffset);
            }

            // Integer division: a spacing of 6 gives 2 and a spacing of 3 gives 0.
            Waypoint waypoint = new Waypoint(currentPosition.getSegmentIndex(), newOffset, flawSpacing / 2 - 1);

            newPath.addWaypoint(waypoint);
        }
        return newPath.getPath();
    }
}
