package edu.kit.valaris;

import com.jme3.app.Application;
import com.jme3.app.state.BaseAppState;

import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.system.CameraSystem;
import edu.kit.valaris.system.CheckpointDoorSystem;
import edu.kit.valaris.system.EnergySystem;
import edu.kit.valaris.system.GameSystem;
import edu.kit.valaris.system.ItemActivationSystem;
import edu.kit.valaris.system.ProgressListener;
import edu.kit.valaris.system.ProgressSystem;
import edu.kit.valaris.system.ai.AIController;
import edu.kit.valaris.thread.PhysicsThread;
import edu.kit.valaris.thread.SystemThread;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.util.DynamicGameObjectFilter;
import edu.kit.valaris.util.VehicleSniffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Main app state, is responsible for running the threads, registering the systems and setting playable.
 * <br>
 * Can be started by calling the constructor and attaching the state to the state manager. In order to stop the race the state have to be detached.
 * Then the {@code cleanup} methode will be called. The attached threads will be terminated and the state is ready to be removed from memory.
 */
public class RaceAppState extends BaseAppState {

    private boolean stateLaunched;     // Is true, once the state has been enabled.
    private String difficulty;

    private AIController aicontroller;
    private GameProperty gameProperty;
    private IMapBody mapBody;
    private Application app;
    private PhysicsThread physicsThread;
    private SystemThread systemThread;

    private List<DynamicGameObject> players; // All player controlled vehicle DGOs.
    private LinkedList<DynamicGameObject> vehicles; // Set of DGOs that are in the game.
    private volatile LinkedList<GameSystem> gameSystems; // Set of game systems that are used in the game. They should be registered to a list first in order to set the execution order.

    /**
     * Constructor.
     * @param map the map-body of the game.
     * @param players the players of the game.
     * @param difficulty the difficulty of the game.
     */
    public RaceAppState(IMapBody map, List<DynamicGameObject> players, String difficulty) {
        this.mapBody = map;
        this.players = players;
        stateLaunched = false;
        this.difficulty = difficulty;
    }

    /**
     * Vehicles must be fetched before the systems are built, because every system receives the
     * vehicle list.
     */
    @Override
    public void initialize(Application application) {
        this.app = application;
        vehicles = new LinkedList<>();
        fetchVehicles();
        gameSystems = new LinkedList<>();

        CameraSystem cameraSystem = new CameraSystem(players);
        EnergySystem energySystem = new EnergySystem(vehicles);
        // vehicles.size() is read once here, so the vehicle count given to the progress system is
        // fixed at construction.
        ProgressSystem progressSystem = new ProgressSystem(vehicles, energySystem, new ProgressListener(this), mapBody, vehicles.size());
        ItemActivationSystem itemActivationSystem = new ItemActivationSystem(vehicles, progressSystem, mapBody);

        // The copy starts with all vehicles and then loses each player, leaving only the AI-driven
        // ones.
        List<DynamicGameObject> aiVehicles = new ArrayList<>(vehicles); //all vehicles
        for (DynamicGameObject obj : players) {
            aiVehicles.remove(obj);
        }                //leaving AI vehicles

        // The check fails if a player was not among the fetched vehicles, or appears twice in
        // players, because remove then leaves an extra entry.
        if (aiVehicles.size() != vehicles.size() - players.size()) {
            //sanity check so no bug sneaks in
            throw new RuntimeException("AI vehicles list has wrong size!");
        }

        aicontroller = new AIController(aiVehicles, (SimpleRoadModel) mapBody.getRoad(), difficulty);

        // The insertion order is the execution order: checkpoint doors run first and the camera
        // runs last.
        Collections.addAll(gameSystems, new CheckpointDoorSystem(vehicles), aicontroller, energySystem, progressSystem, itemActivationSystem, cameraSystem);

        // Both threads start inactive. They are released only by checkIfRaceStarted or by a later
        // onEnable.
        systemThread = new SystemThread(gameSystems);
        systemThread.setActivity(false);
        systemThread.start();

        physicsThread = new PhysicsThread(mapBody);
        physicsThread.setActivity(false);
        physicsThread.start();

        // update and onEnable dereference gameProperty, so they rely on initialize having run
        // first.
        gameProperty = (GameProperty) VehicleSniffer.getGameDummy().getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
    }

    public void update(float tpf) {
        //Checks the state of the game and releases the threads if the race has began.
        if (gameProperty.getGameState() != GameProperty.GameState.Running) {
            checkIfRaceStarted();
        }

        if (gameProperty.getGameState() == GameProperty.GameState.Countdown || gameProperty.getGameState() == GameProperty.GameState.CountdownPaused) {
            Ticker.getInstance().swapSimulationTick(); // Ticker needs to move forward until the game started.
        }

        // Called every frame, whether or not the threads are active.
        physicsThread.shouldSwap();
    }

    /**
     * This method is called, when the state is activated or RaceAppState is resumed during a pause.
     */
    public void onEnable() {
        gameProperty.resume();
        // On the first enable stateLaunched is still false, so the threads stay idle until the
        // countdown ends. On a resume they restart unless the countdown is still running.
        if (stateLaunched && gameProperty.getGameState() != GameProperty.GameState.Countdown) {
            systemThread.setActivity(true);
            physicsThread.setActivity(true);
        }
        stateLaunched = true;
        Ticker.getInstance().swapSimulationTick(); // Ticker should be ready when you exit pause screen.
    }

    /**
     * This method is called, when the state is inactive or RaceAppState has paused.
     */
    public void onDisable() {
        // The threads are stopped before the ticker swap, so they do not advance during the pause
        // screen.
        gameProperty.pause();
        systemThread.setActivity(false);
        physicsThread.setActivity(false);
        Ticker.getInstance().swapSimulationTick(); // Ticker should be ready for pause screen.
    }

    /**
     * Will terminate each running thread.
     */
    public void cleanup(Application a) {
        // Both threads are terminated; the state cannot be restarted without a new initialize.
        systemThread.terminate();
        physicsThread.terminate();
    }

    /**
     * Getter for the player.
     * @return All players of the game.
     */
    public List<DynamicGameObject> getPlayers() {
        return players;
    }

    /**
     * Fetches all Vehicles from a list provided by the {@code Ticker}, stores them in a local list and sorts the list.
     */
    private void fetchVehicles() {
        for (DynamicGameObject dgo : Ticker.getInstance().getSimulationBuffer().getDynamicGameObjects(true)) {
            if (dgo.getType() == DynamicGameObjectType.VEHICLE) {
                vehicles.add(dgo);
            }
        }
        // sortByPosition returns a list that replaces the field. The systems built later in
        // initialize receive this sorted list.
        vehicles = DynamicGameObjectFilter.sortByPosition(vehicles);
    }

    /**
     * Checks if the race has started. If that is the case the thread will be released.
     */
    private void checkIfRaceStarted() {
        // The race starts only when the countdown is running and its time is exactly 0. Only after
        // that are the threads activated.
        if (gameProperty.getIsCountdownRunning() && gameProperty.getCountdownTime() == 0) {
            gameProperty.startRace();
            systemThread.setActivity(true);
            physicsThread.setActivity(true);
        }
    }

    /**
     *
     * Used to detach the {@code Player} from the {@code inputHandler} upon vehicle destruction.
     *
     * @param player The {@code DynamicGameObject} that is not supposed to be controlled by the users anymore.
     */
    public void detachInput(DynamicGameObject player) {
        InputHandler inputHandler = getStateManager().getState(InputHandler.class);
        // indexOf returns -1 for an object that is not in players, and that value is passed on
        // unchecked.
        inputHandler.ignoreMovementMappings(players.indexOf(player));
    }

    /**
     * Used to detach the {@code DynamicGameObject} from the {@code AIController} upon vehicle destruction.
     *
     * @param bot The {@code DynamicGameObject} that is not supposed to be controlled by the AI anymore.
     */
    public void detachBot(DynamicGameObject bot) {
        aicontroller.invalidateVehicle(bot);
    }
}
