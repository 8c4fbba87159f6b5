package edu.kit.valaris.system.ai;

import com.jme3.math.Vector2f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.ItemProperty;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Random;

/**
 * This class implements functionality to control a vehicles
 * in regard to {@link edu.kit.valaris.system.ai.Waypoint}s
 * and avoiding crashes with other vehicles.
 * An instance of this class controls one players.
 *
 * @see edu.kit.valaris.system.ai.AIController#update()
 */
public class AILogic {

    /**
     * Values lower than this epsilon will
     * cause the vehicle to drive straight
     */
    private static final float DRIVING_EPSILON = 0.05f;

    /**
     * Defines how often the vehicle will
     * interact with items close by.
     */
    private static final float ITEM_AGGRESSIVENESS = 0.3f;

    /**
     * Defines a delay of when a new tarket is going to be selected
     */
    private static final int TARGET_CHECK_COOLDOWN = 5;

    /**
     * Defines how close the current target has to be to keep
     * pursuing it instead of searching a new one.
     */
    private static final float ABORT_PURSUIT_DISTANCE = 10.0f;

    /**
     * Defines how close a player has to be to use
     * items that were picked up.
     */
    private static final float USE_ITEM_DISTANCE = 10.0f;

    /**
     * Chance per update that the AI checks
     * whether to use its item.
     */
    private static final float ITEM_USE_DELAY = 0.5f;

    /**
     * The ID of the controlled vehicles
     */
    private int id;

    /**
     * Specifies how aggressive
     * an AI will pursue a target.
     */
    private float aggressiveness;

    /**
     * The road to receive segment information from
     */
    private SimpleRoadModel road;

    /**
     * Stores all waypoints of this AILogic.
     */
    private DynamicPath path;

    /**
     * The controlled vehicle of this AILogic
     */
    private DynamicGameObject myVehicle;

    /**
     * This attribute defines the area of effects
     * which the AI calculations will check for System Interaction.
     * like checking for upcoming players or items, this distance is
     * measured in segments and radial.
     */
    private int viewDistance;

    /**
     * The current target of the AI
     */
    private DynamicGameObject target;

    /**
     * Delays when selecting new targets.
     */
    private int cooldown;

    /**
     * Stores information what segment the vehicle was before.
     * This is required to use the selection delay of new targets.
     */
    private int lastSegment;

    /**
     * The random generator of this AILogic instance.
     */
    private Random random;

    /**
     * The total amount of vehicles, including
     * this controlled vehicle in this AILogic.
     */
    private int vehicleCount;

    /**
     * Construct the AILogic for one specific vehicle.
     * Also, a random generator is initialized.
     *
     * @param myVehicle        The vehicle to be controlled by this logic
     * @param id               The id of the vehicle
     * @param viewDistance     The view distance of the vehicle
     * @param aggressiveness   The aggressiveness of the vehicle
     * @param basePath         The base line the vehicle will follow
     * @param road             The road to be driven on
     * @param totalVehicleNum  The total amount of vehicles on the track
     */
    AILogic(DynamicGameObject myVehicle,
            int id,
            int viewDistance,
            float aggressiveness,
            ArrayList<Position> basePath,
            SimpleRoadModel road,
            int totalVehicleNum) {

        this.myVehicle = myVehicle;
        this.id = id;
        this.viewDistance = viewDistance;
        this.aggressiveness = aggressiveness;
        this.path = new DynamicPath(basePath);
        this.road = road;
        // With the cooldown starting at 4, segment changes take it to 3, 2, 1, 0 and then, below
        // 0, to 5. The first target search therefore comes after 5 segment changes and later ones
        // every 6.
        this.cooldown = 4;
        this.random = new Random();
        this.vehicleCount = totalVehicleNum;
    }

    /**
     * The Logic is being executed on every component of this class and also taking Segment-switches
     * into account which are inbetween ticks.
     */
    public void update() {

        VehicleProperty vehicleProperty =
                (VehicleProperty) myVehicle
                        .getProperty(PropertyIndex
                                .VEHICLE_PROPERTY
                                .getIndex());

        // A vehicle without a vehicle property gets no actions at all this tick.
        if (vehicleProperty == null) {
            return;
        }

        vehicleProperty = vehicleProperty.deepCopy();

        // Debug output is limited to id 0 so the console shows one AI only.
        if (id == 0 && Config.getBoolean(ConfigKey.AI_DEBUG)) {
            System.out.println();
            System.out.println("==========");
            System.out.println();
            System.out.println("Mappings: " + vehicleProperty.getActionMappings());
        }

        Position myPosition = AIUtils.getPosition(myVehicle);
        if (myPosition == null) {
            return;
        }

        int mySegment = myPosition.getSegmentIndex();

        // lastSegment starts at 0, so starting on segment 0 does not count as a change. The
        // cooldown moves once per segment switch, not once per tick.
        if (lastSegment != mySegment) {
            lastSegment = mySegment;
            this.cooldown--;
            if (this.cooldown < 0) {
                this.cooldown = TARGET_CHECK_COOLDOWN;
            }
        }

        //create an entitiy list filtered yb its type given the max distance
        //the vehicle cares about its enviroment
        //this can be optimized using caching.
        final EnumMap<DynamicGameObjectType, List<DynamicGameObject>>
                entities = AIUtils.getEntities(myVehicle, viewDistance);

        //if AI wants to find a new target, let it search.
        if (cooldown == TARGET_CHECK_COOLDOWN) {
            // The search repeats on every tick while the cooldown stays at TARGET_CHECK_COOLDOWN,
            // that is, for the whole segment where it reached 5.
            checkTarget(entities.get(DynamicGameObjectType.VEHICLE),
                    entities.get(DynamicGameObjectType.ITEM_BOX));
        }

        //steal energy as often as possible for now
        for (DynamicGameObject vehicle : entities.get(DynamicGameObjectType.VEHICLE)) {
            // Any single nearby vehicle inside the steal distance is enough. Several in range just
            // set the same value again.
            float distance = AIUtils.getDistance(myVehicle, vehicle, road);
            if (distance < Config.getFloat(ConfigKey.GAMELOGIC_STEAL_DISTANCE)) {
                setActionValue(Action.STEAL_ENERGY, 1.0f);
            }
        }

        // Item use and the collision waypoint are decided before the target point is computed, so
        // a waypoint added here can already shape this tick's steering.
        checkForItemUse(entities.get(DynamicGameObjectType.VEHICLE));

        checkForUpcomingCollisions(entities.get(DynamicGameObjectType.VEHICLE));

        Position targetPoint;

        int nextSegment = myPosition.getSegmentIndex() + 1;

        //Edgecase: the vehicle is on the last segment of the road.
        if (nextSegment >= road.getLength()) {
            // On the last segment the target stays on the same segment, with the offset scaled to
            // the segment length. An offset of (3, 4) on a segment of length 10 becomes (6, 8).
            Vector2f offset = myPosition.getOffset();

            float segmentLength = road.getWithIndex(myPosition.getSegmentIndex()).getLength();
            //scales the offset to the length of the current segment
            offset = offset.normalize().mult(segmentLength);

            targetPoint = new Position(myPosition.getSegmentIndex(), offset);

            //edgecase: first segment is after the start line
            //that means: the curve starts at segemnt index 1
        } else if (nextSegment == 1) {
            //aim one segment further ahead
            targetPoint = new Position(nextSegment + 1, path.getCoordsForSegmentIndex(nextSegment + 1));
        } else {
            targetPoint = new Position(nextSegment, path.getCoordsForSegmentIndex(nextSegment));
        }
        steerToTargetPoint(targetPoint);
    }

    /**
     * For evey vehicle, this function checks if that other vehicle is in path of a collision.
     * The check is done for vehicles within the collision avoidance distance
     * for which {@link AIUtils#isBehind} holds.
     * If a collision is likely to happen, a waypoint with a random lateral offset
     * is added to the path at the segment of that other vehicle.
     *
     * @param vehicles All nearby vehicles
     */
    //AI2AI Collision
    private void checkForUpcomingCollisions(List<DynamicGameObject> vehicles) {
        for (DynamicGameObject v : vehicles) {
            // Both conditions must hold: the other vehicle is within the avoidance distance and
            // isBehind(myVehicle, v, road) is true.
            if (AIUtils.getDistance(myVehicle, v, road) <= Config.getFloat(ConfigKey.AI_AVOID_COLLISION_DISTANCE)
                    && AIUtils.isBehind(myVehicle, v, road)) {
                Position myPosition = AIUtils.getPosition(myVehicle);
                if (myPosition == null) {
                    // Returning here ends the check for all remaining vehicles, not just this one.
                    return;
                }
                int mySegment = myPosition.getSegmentIndex();

                //position of the other vehicle
                Position targetPosition = AIUtils.getPosition(v);
                if (targetPosition == null) {
                    return;
                }
                int targetSegment = targetPosition.getSegmentIndex();
                Vector2f oldPosition = path.getCoordsForSegmentIndex(targetSegment);


                //form a component where the offset between road edge and rerouted position
                //is calc. between 0 and road.Width/2 - abs(oldoffsey)
                float offset = oldPosition.y;
                // Space left between the current lateral offset and the road edge. With a road
                // width of 10 and an offset of 2, space is 3.
                float space = Config.getFloat(ConfigKey.MAP_ROAD_WIDTH) / 2.0f - Math.abs(offset);
                float randomOffset = random.nextFloat() * space;
                if (offset >= 0.0f) {
                    // The shift always points toward the road centre and at most to the far edge.
                    // An offset of 2 becomes a value in (-1, 2].
                    randomOffset *= -1;
                }

                //add previous (calc.)offset on axis to the current one
                oldPosition.setY(oldPosition.y + randomOffset);
                // The last argument is the segment gap. Being on segment 10 with the other vehicle
                // on 13 gives 3.
                path.addWaypoint(new Waypoint(targetSegment, oldPosition, (targetSegment - mySegment)));
                // At most one avoidance waypoint is added per tick.
                return; //only one iteration needed.
            }
        }
    }

    /**
     * adds a suggested angle to the vehicles actionMappings.
     *
     * @param targetPosition The position to steer to
     */
    private void steerToTargetPoint(Position targetPosition) {

        if (id == 0 && Config.getBoolean(ConfigKey.AI_DEBUG)) {
            System.out.println("Target Point: " + targetPosition);
        }

        float directionTowardsPlayer = AIUtils.getAngleToTarget(myVehicle, targetPosition, road);

        VehicleProperty vehicleProperty =
                (VehicleProperty) myVehicle
                        .getProperty(PropertyIndex
                                .VEHICLE_PROPERTY
                                .getIndex());

        if (vehicleProperty == null) {
            return;
        }

        vehicleProperty = vehicleProperty.deepCopy();

        // Accelerate
        vehicleProperty.setActionMapping(Action.ACCELERATE, 1.0f);

        // Angles go from 0 to pi / 2
        // Both need to be mapped to modifier between 0 and 1.
        // DRIVING_EPSILON is the start of the interval, pi / 2 is the end.
        float modifier = map(Math.abs(directionTowardsPlayer), DRIVING_EPSILON, (float) Math.PI / 2, 0, 1);


        //debug output is only printed for the AI with ID 0
        if (Math.abs(directionTowardsPlayer) <= DRIVING_EPSILON) {

            if (id == 0 && Config.getBoolean(ConfigKey.AI_DEBUG)) {
                System.out.println("Angle: "
                        + directionTowardsPlayer + ";"
                        + " STEERING STRAIGHT");
            }
            vehicleProperty.setActionMapping(Action.LEFT, 0.0f);
            vehicleProperty.setActionMapping(Action.RIGHT, 0.0f);

        } else if (directionTowardsPlayer > 0.0f) {

            if (id == 0 && Config.getBoolean(ConfigKey.AI_DEBUG)) {
                System.out.println("Angle: "
                        + directionTowardsPlayer + ";"
                        + " STEERING LEFT");
            }
            vehicleProperty.setActionMapping(Action.LEFT, modifier);
            vehicleProperty.setActionMapping(Action.RIGHT, 0.0f);

        } else if (directionTowardsPlayer < 0.0f) {

            if (id == 0 && Config.getBoolean(ConfigKey.AI_DEBUG)) {
                System.out.println("Angle: "
                        + directionTowardsPlayer + ";"
                        + " STEERING RIGHT");
            }
            vehicleProperty.setActionMapping(Action.LEFT, 0.0f);
            vehicleProperty.setActionMapping(Action.RIGHT, modifier);
        }

        try {
            // If the swap fails, the trace is printed and this tick's steering is lost. No
            // exception leaves update().
            TickerController.getInstance().swapProperty(myVehicle, PropertyIndex.VEHICLE_PROPERTY, vehicleProperty);
        } catch (PropertyException e) {
            e.printStackTrace();
        }

        if (id == 0 && Config.getBoolean(ConfigKey.AI_DEBUG)) {
            System.out.println("Rotation: " + AIUtils.getRotation(myVehicle));
        }
    }

    /**
     * Function can be used to map a float value from one range to another
     */
    private float map(float x, float in_min, float in_max, float out_min, float out_max) {
        // Inputs below in_min return out_min and inputs above in_max return out_max, so the result
        // stays in the output range.
        if (x < in_min) {
            return out_min;
        }
        if (x > in_max) {
            return out_max;
        }
        return (x - in_min) / (in_max - in_min) * (out_max - out_min) + out_min;
    }

    /**
     * This method first decides if the AI should even check for an item use.
     * If it should be checking for item use, if it has an item that matches
     * and if a target is close by,
     * then it decides to use the item or not.
     * Offensive items are used on the vehicle directly ahead,
     * defensive ones onto the player behind this controlled vehicles.
     *
     * @param vehicles All nearby vehicles
     */
    private void checkForItemUse(List<DynamicGameObject> vehicles) {

        //additional deciding factor.
        if (random.nextFloat() >= ITEM_USE_DELAY) {
            // With ITEM_USE_DELAY at 0.5, about half of all updates skip the item check entirely.
            return;
        }

        int itemIndex = PropertyIndex.ITEM_PROPERTY.getIndex();
        ItemProperty itemProperty = ((ItemProperty) myVehicle.getProperty(itemIndex));
        if (itemProperty == null) {
            return;
        }
        itemProperty = itemProperty.deepCopy();
        int rankingIndex = PropertyIndex.RANKING_PROPERTY.getIndex();
        RankingProperty rankingProperty = ((RankingProperty) myVehicle.getProperty(rankingIndex));

        if (rankingProperty == null) {
            return;
        }
        rankingProperty = rankingProperty.deepCopy();

        int ranking = rankingProperty.getRanking();

        if (itemProperty != null) {

            if (AIUtils.isOffensive(itemProperty.getItemType())) { //offensive items
                // Rankings start at 1 for the leader. Offensive items target the vehicle ahead, so
                // first place never fires them.
                if (ranking == 1) { //if we are first there is no use using it
                    return;
                }
            } else { //utility+defensive items
                // Other items target the vehicle behind, so the last place (vehicleCount) never
                // fires them.
                if (ranking == vehicleCount) { //same for if we are last
                    return;
                }
            }

            DynamicGameObject possibleTarget;
            if (AIUtils.isOffensive(itemProperty.getItemType())) { //if offensive, choose player infront
                possibleTarget = getPlayerBeforeMe(vehicles);
            } else { //use for behind ones -> better safe then sorry
                possibleTarget = getPlayerBehindMe(vehicles);
            }

            // Targets are searched only among vehicles in view. If the adjacent-ranked vehicle is
            // out of view, nothing is used.
            if (possibleTarget != null) {
                float distance = AIUtils.getDistance(myVehicle, possibleTarget, road);
                //Check in front or behind but within range
                if (distance < USE_ITEM_DISTANCE) {
                    //If item should be used execute it
                    setActionValue(Action.ACTIVATE_ITEM, 1.0f);
                }
            }
        }
    }

    /**
     * Select a new target if desired
     *
     * @param vehicles The vehicle list which can be chosen
     * @param items    The item boxes which can be chosen
     */
    private void checkTarget(List<DynamicGameObject> vehicles, List<DynamicGameObject> items) {

        //keep pursuing a target that is still close, drop one that is not
        if (target != null) {
            if (AIUtils.getDistance(myVehicle, target, road) < ABORT_PURSUIT_DISTANCE) {
                return;
            }
            target = null;
        }
        // A new target is rolled only while no target is set.
        if (target == null) {
            if (vehicles.isEmpty() && items.isEmpty()) {
                return;
            }

            // With both lists filled, items are picked on half the rolls at a likeliness of 0.3,
            // so about 15% of searches pick an item. Vehicles use the difficulty aggressiveness.
            // If the coin picks vehicles and none are in view, nothing is chosen.
            if (0 != random.nextInt(2) && !items.isEmpty()) {
                rollForTarget(items, ITEM_AGGRESSIVENESS);
            } else if (!vehicles.isEmpty()) {
                rollForTarget(vehicles, aggressiveness);
            }
        }
    }

    /**
     * Getter for {@link AILogic#id}.
     *
     * @return identifier of the vehicle controlled by this AILogic
     */
    public int getID() {
        return id;
    }

    /**
     * getter for the controlled path by this logic
     *
     * @return the path or path List controlled by this logic
     */
    public DynamicPath getPath() {
        return path;
    }

    /**
     * Used to get the vehicle controlled by this AI.
     *
     * @return The vehicle controlled by this AI.
     */
    public DynamicGameObject getVehicle() {
        return myVehicle;
    }

    /**
     * Getter for {@link AILogic#viewDistance}.
     *
     * @return view distance of this AI in number of segments
     */
    public int getViewDistance() {
        return viewDistance;
    }

    /**
     * Setter for {@link AILogic#viewDistance}.
     *
     * @param viewDistance How much segments around will be watched
     */
    public void setViewDistance(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    /**
     * Select a new target from all possible targets in range
     * depending on the likeliness
     *
     * @param possibleTargets The targets to be considered
     * @param likeliness      How likely it will select the new target
     */
    private void rollForTarget(List<DynamicGameObject> possibleTargets, float likeliness) {
        // The likeliness is a probability per call: 0.3 chooses a target about 30% of the time.
        if (random.nextFloat() <= likeliness) {
            target = possibleTargets.get(random.nextInt(possibleTargets.size()));

            // The target is kept even when its position is unknown. In that case only the waypoint
            // is skipped.
            Position p = AIUtils.getPosition(target);
            if (p == null) {
                return;
            }
            path.addWaypoint(new Waypoint(p));
        }

    }

    /**
     * Changes an actionMapping of a vehicle to a certain value
     *
     * @param action The action that gets changed
     * @param value  The new value of action
     */
    private void setActionValue(Action action, float value) {
        // Reads the current property each call and changes only the one action. Mappings set
        // earlier in this tick are kept as far as the property read here carries them.
        VehicleProperty vehicleProperty =
                (VehicleProperty) myVehicle
                        .getProperty(PropertyIndex
                                .VEHICLE_PROPERTY
                                .getIndex());

        if (vehicleProperty == null) {
            return;
        }

        vehicleProperty = vehicleProperty.deepCopy();

        vehicleProperty.setActionMapping(action, value);
        try {
            TickerController.getInstance().swapProperty(myVehicle, PropertyIndex.VEHICLE_PROPERTY, vehicleProperty);
        } catch (PropertyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Find the player that is before the controlled vehicle
     * and returns that player if such a player exists.
     *
     * @param vehicles All vehicles in view range
     * @return The player before the controlled vehicle
     */
    private DynamicGameObject getPlayerBeforeMe(List<DynamicGameObject> vehicles) {
        // Uses the same 1-based ranking as checkForItemUse and scans only the vehicles passed in.
        int myRanking = AIUtils.getRanking(myVehicle);
        if (myRanking == 1) {
            return null;
        }

        for (DynamicGameObject vehicle : vehicles) {
            if (AIUtils.getRanking(vehicle) == myRanking - 1) {
                return vehicle;
            }
        }
        return null;

    }

    /**
     * Find the Player that is behind the controlled vehicle
     * and returns that player if such a player exists.
     *
     * @param vehicles All vehicles in view range
     * @return The player behind the controlled vehicle
     */
    private DynamicGameObject getPlayerBehindMe(List<DynamicGameObject> vehicles) {
        int myRanking = AIUtils.getRanking(myVehicle);
        // vehicleCount includes the vehicle not controlled by an AI, so it equals the last
        // ranking.
        if (myRanking == vehicleCount) {
            return null;
        }

        for (DynamicGameObject vehicle : vehicles) {
            if (AIUtils.getRanking(vehicle) == myRanking + 1) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * Method used to kill the AILogic by setting all
     * action mappings of the vehicle to zero.
     */
    void invalidate() {
        VehicleProperty vehicleProperty = (VehicleProperty) myVehicle.getProperty(PropertyIndex
                .VEHICLE_PROPERTY
                .getIndex());
        if (vehicleProperty == null) {
            return;
        }

        vehicleProperty = vehicleProperty.deepCopy();

        // Every action, including ACCELERATE, is set to 0, which leaves the vehicle without input.
        for (Action action : Action.values()) {
            vehicleProperty.setActionMapping(action, 0);
        }
        try {
            TickerController.getInstance().swapProperty(myVehicle, PropertyIndex.VEHICLE_PROPERTY, vehicleProperty);
        } catch (PropertyException e) {
            e.printStackTrace();
        }
    }

}
