package edu.kit.valaris.system;

import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.ResultObject;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickEvent;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.util.DynamicGameObjectFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This system observes the current ranking of the vehicles.
 * <p>
 * If the ranking changes, the system collects energy
 * rewarded for reaching a checkpoint before the first player.
 * <p>
 * If a player crosses the finishing line,
 * a camera will be placed to their position expressing this fact.
 * For the AI-Controlled vehicles, the ProgressSystem returns their
 * respective next vehicle in the ranking.
 */
public class ProgressSystem implements GameSystem {

    /** Naive implementation of ranking. Sorts the list after spacial displacement */
    private static ArrayList<DynamicGameObject> vehicles;
    /**
     * Map which DynamicGameObject has reached which checkpoint.
     * Used to know when to reward a the first ranked vehicle.
     */
    private static Map<DynamicGameObject, Integer> reachedCheckpoints;
    /** Checkpoint count in total, -1 since we count starting at 0;
     * Used to know when a vehicle has finished.
     */
    private int checkpointCount;
    /** The amount of vehicles that have reached or are at the finished line . */
    private int finishCount;
    /**
     * If the finished etc. state has been sent when all vehicles
     * have reached the finished line.
     */
    private boolean finished;
    /** If a vehicle has reached a checkpoint, the system collects energy. */
    private EnergySystem energySystem;
    /** Map used to know the checkpoints required to finish a race.*/
    private IMapBody map;
    /** Amount of vehicles used to know when all vehicles have reached the finish line. */
    private int vehicleCount;
    /** Notifies and switches {@link edu.kit.valaris.app.IAppState} of
     * a {@link DynamicGameObject} if it reaches the checkpoint count.
     */
    private ProgressListener progressListener;

    /**
     * Constructor sets up all references and state.
     * @param vehicles The vehicles to be ranked.
     * @param system the energy system that collects the energy.
     * @param listener informed when a player finishes.
     * @param m the map used to keep track of checkpoints.
     * @param howManyVehicles how many vehicles are needed to finish a race.
     */
    public ProgressSystem(final List<DynamicGameObject> vehicles,
                          final EnergySystem system,
                          final ProgressListener listener,
                          final IMapBody m,
                          final int howManyVehicles) {
        // The ranking list is static, so constructing another ProgressSystem replaces the ranking
        // that getVehicle, getRanking and getNext see for every instance. It is copied so that
        // sorting never reorders the caller's list.
        ProgressSystem.vehicles = new ArrayList<>(vehicles);
        this.energySystem = system;
        // Every vehicle starts with checkpoint 0 recorded. A reward fires only once its ranking
        // property reports a different checkpoint.
        reachedCheckpoints = new HashMap<DynamicGameObject, Integer>();
        for (final DynamicGameObject vehicle : vehicles) {
            reachedCheckpoints.put(vehicle, 0);
        }

        this.progressListener = listener;
        // Holds the index of the last checkpoint. A road with 5 checkpoints gives 4, and a vehicle
        // has finished when its last checkpoint equals 4.
        this.checkpointCount = m.getRoad().getCheckpointCount() - 1;
        this.finishCount = 0;
        this.map = m;
        this.vehicleCount = howManyVehicles;
        this.finished = false;
    }

    @Override
    public void update() {
        // Re-sorted at the start of every update so that index 0 is the current leader before any
        // reward is handed out below.
        vehicles = new ArrayList<>(DynamicGameObjectFilter.sortByPosition(new LinkedList<>(vehicles)));

        for (final Map.Entry<DynamicGameObject, Integer> entry: reachedCheckpoints.entrySet()) {
            final RankingProperty rankingProperty = (RankingProperty) entry
                        .getKey()
                        .getProperty(PropertyIndex.RANKING_PROPERTY.getIndex());

            //what if the player went backwards and therefore re-crossed lower
            //numbers, this would grant more than one reward
            if (rankingProperty.getLastCheckpoint() != entry.getValue()) {
                //update to most recently crossed checkpoint
                entry.setValue(rankingProperty.getLastCheckpoint());
                // Any change of the recorded checkpoint triggers one reward, with the leader of
                // this tick's sort as the reference vehicle.
                energySystem.rewardEnergy(entry.getKey(), vehicles.get(0));

                //handle finish line
                if (rankingProperty.getLastCheckpoint() == checkpointCount) {
                    // Only vehicles that carry a camera property get a finish camera. All
                    // finishing vehicles notify the listener and count toward finishCount.
                    if (entry.getKey().hasProperty(PropertyIndex.CAMERA_PROPERTY.getIndex())) {
                        moveCameraToFinishLine(entry.getKey());
                    }
                    progressListener.notifyRaceAppState(entry.getKey());
                    // This counts each change of the recorded checkpoint to the last checkpoint,
                    // not each distinct vehicle.
                    finishCount++;
                }
            }

            //when all vehicles at or passed the finish line calc. the end of the race
            //only send this once
            if (finishCount == vehicleCount && !finished) {
                // Results cover every vehicle in the simulation buffer, not only the ones ranked
                // here.
                final DynamicGameObjectFilter dgof = new DynamicGameObjectFilter(null);
                final List<Object> results = new LinkedList<>();
                for (final DynamicGameObject dgo: dgof.getOnly(Ticker
                                                            .getInstance()
                                                            .getSimulationBuffer()
                                                            .getDynamicGameObjects(true),
                                                   DynamicGameObjectType.VEHICLE)) {
                        results.add(new ResultObject(dgo));
                    }
                final TickEvent finishEvent = new TickEvent("finished", results);

                Ticker.getInstance().getSimulationBuffer().addEvent(finishEvent);
                Ticker.getInstance().swapSimulationTick();

                // Set after sending so that later entries of this loop and later updates never
                // send the event again.
                finished = true;
            }
        }
    }

    /**
     * Get the vehicle with the given
     * ranking.
     *
     * @param ranking of a vehicle
     * @return the vehicle with the given ranking
     */
    public DynamicGameObject getVehicle(final int ranking) {
        // Index 0 is the leader as of the last update. A ranking outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return vehicles.get(ranking);
    }

    /**
     * Zero-based position from the last sort, or -1 if the vehicle is not ranked here.
     */
    public int getRanking(final DynamicGameObject vehicle) {
        return vehicles.indexOf(vehicle);
    }

    /**
     * Get the next vehicle in the ranking
     * that is before vehicle.
     *
     * @param vehicle that is after the returned vehicle
     * @return the next vehicle in the ranking.
     */
    protected DynamicGameObject getNext(final DynamicGameObject vehicle) {
        // The leader gets itself back. An unranked vehicle (index -1) also gets itself back,
        // because -1 - 1 is below 0.
        if (vehicles.indexOf(vehicle) - 1 < 0) {
            return vehicle;
        } else {
            return vehicles.get(vehicles.indexOf(vehicle) - 1);
        }
    }

    //###Camera ###

    /**
     * Attaches the camera from player to a static position/dummy
     * at the finish line.
     * @param player whose camera is used
     */
    private void moveCameraToFinishLine(final DynamicGameObject player) {
        // Two independent copies are made. newCP goes back to the player with view port -1, and cp
        // goes to the dummy with the player's original view port.
        final CameraProperty newCP =
                        (CameraProperty) player
                            .getProperty(PropertyIndex.CAMERA_PROPERTY
                                        .getIndex())
                            .deepCopy();
        final CameraProperty cp = newCP.deepCopy();
        newCP.setViewPort(-1);
        cp.setPosition(new Vector3f(0, Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_Y), 0));

        //create dummy dgo at the last checkpoint which carries the camera
        final Position p =
                new Position(map.getRoad().getLastCheckpoint().getSegmentIndex(), Vector2f.ZERO);
        // Both the transform and the property turn the dummy by pi radians, half a turn, at zero
        // lateral offset.
        final TransformProperty tp =
                new TransformProperty(
                        map.calc3DTransform(p, (float) Math.PI),
                        p,
                        (float) Math.PI, Vector2f.ZERO);
        final DynamicGameObject finishCamera =
                TickerController.getInstance()
                    .createEmptyGameObject(DynamicGameObjectType.DUMMY);

        finishCamera.setProperty(PropertyIndex.CAMERA_PROPERTY.getIndex(), cp);
        finishCamera.setProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex(), tp);
        // The dummy must be in the simulation buffer before the player's camera is swapped.
        // Otherwise the view port would have no camera in this tick.
        Ticker.getInstance().getSimulationBuffer().addDynamicGameObject(finishCamera, null);
        try {
            //switch DynamicGameObjects
            TickerController.getInstance().swapProperty(player,
                                                        PropertyIndex.CAMERA_PROPERTY,
                                                        newCP);
        } catch (PropertyException e) {
            // A PropertyException from the swap is rethrown unchecked, so update() aborts
            // mid-loop.
            throw new RuntimeException("Set properties should all be unique.");
        }
    }
}
