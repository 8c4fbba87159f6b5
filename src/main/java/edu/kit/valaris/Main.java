package edu.kit.valaris;

import com.jme3.app.FlyCamAppState;
import com.jme3.app.SimpleApplication;
import com.jme3.math.FastMath;
import com.jme3.math.Vector2f;
import com.jme3.system.AppSettings;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.datastructure.InitializationObjectType;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.ResultObject;
import edu.kit.valaris.datastructure.RoadInitializationObject;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickEvent;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.util.TickBuilder;
import edu.kit.valaris.util.VehicleSniffer;
import edu.kit.valaris.view.RaceView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Starts a race: builds the track and the simulation tick, starts the countdown, attaches the
 * input, the race and the view, and handles the events the race hands to the display side.
 * <p>
 * {@code java -jar race.jar [players]} races 1 (default) to 4 human players against AI carts.
 */
public class Main extends SimpleApplication {

    private static final float STRAIGHT_SEGMENT_LENGTH = 20f;
    private static final int ROW_SEGMENTS = 12;
    private static final int CONNECTOR_SEGMENTS = 2;
    private static final int RUN_OUT_SEGMENTS = 4;
    /**
     * Turn directions between the straights. Two turns the same way, then two the other way,
     * lay the road out as a serpentine that never crosses itself.
     */
    private static final int[] TURNS = {1, 1, -1, -1, 1, 1, -1, -1};
    private static final int VEHICLE_SLOTS = 6;
    private static final float GRID_FRONT = 17f;
    private static final float GRID_SPACING = 3f;
    private static final float GRID_SIDE = 2.5f;
    private static final float ITEM_BOX_SPACING = 3.5f;

    private final int playerCount;
    private TKMapBody map;
    private List<DynamicGameObject> players;
    private InputHandler inputHandler;
    private RaceView view;

    /**
     * Creates a race on the track built from the map parameters.
     *
     * @param playerCount the number of human players
     */
    public Main(int playerCount) {
        this(playerCount, null);
    }

    /**
     * Creates a race on the given track.
     *
     * @param playerCount the number of human players
     * @param map the track, or null to build it from the map parameters
     */
    Main(int playerCount, TKMapBody map) {
        this.playerCount = playerCount;
        this.map = map;
    }

    /**
     * Opens the game window.
     *
     * @param args optionally the number of human players, 1 by default
     */
    public static void main(String[] args) {
        Main app = new Main(args.length > 0 ? Integer.parseInt(args[0]) : 1);
        AppSettings settings = new AppSettings(true);
        settings.setTitle("Hover-cart race");
        settings.setResolution(1280, 720);
        // The game plays no sound, and a machine without a sound device fails at audio start.
        settings.setAudioRenderer(null);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start();
    }

    @Override
    public void simpleInitApp() {
        // The pause key and W A S D belong to the game.
        if (inputManager.hasMapping(INPUT_MAPPING_EXIT)) {
            inputManager.deleteMapping(INPUT_MAPPING_EXIT);
        }
        stateManager.detach(stateManager.getState(FlyCamAppState.class));
        setDisplayStatView(DebuggingEvents.TKGraphics.isActive());
        setDisplayFps(DebuggingEvents.TKGraphics.isActive());

        TickBuilder.initializeConfig();
        if (map == null) {
            map = buildTrack();
        }
        TickBuilder tickBuilder = new TickBuilder(map);
        tickBuilder.buildSimulationTick(playerCount);
        players = tickBuilder.getPlayers();
        ((GameProperty) VehicleSniffer.getGameDummy().getProperty(PropertyIndex.GAME_PROPERTY.getIndex()))
                .startCountdown(Config.getInt(ConfigKey.GAMELOGIC_COUNTDOWN_LENGTH));

        inputHandler = new InputHandler(players);
        view = new RaceView(map, players);
        stateManager.attach(inputHandler);
        stateManager.attach(new RaceAppState(map, players, Config.getString(ConfigKey.AI_DIFFICULTY)));
        stateManager.attach(view);
    }

    /**
     * Takes the events that reached the display side, each once.
     */
    @Override
    public void simpleUpdate(float tpf) {
        for (TickEvent event : Ticker.getInstance().takeDisplayEvents()) {
            switch (event.getName()) {
                case "pause":
                    inputHandler.executePause();
                    break;
                case "finished":
                    showResults(event.getData());
                    break;
                case "exception":
                    System.err.println("The race stopped:");
                    ((Throwable) event.getData().get(0)).printStackTrace();
                    stop();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Prints the results, one line per cart in rank order, and hands them to the view.
     */
    private void showResults(List<?> data) {
        List<ResultObject> results = new ArrayList<>();
        for (Object result : data) {
            results.add((ResultObject) result);
        }
        results.sort(Comparator.comparingInt(ResultObject::getRanking));
        List<String> lines = new ArrayList<>();
        for (ResultObject result : results) {
            String driver = "AI";
            // A finished player's camera has left for the finish line, so the player is found by
            // the colour of the cart.
            for (int i = 0; i < players.size(); i++) {
                VehicleProperty vehicle = (VehicleProperty) players.get(i)
                        .getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex());
                if (result.isPlayer() && vehicle.getColor().equals(result.getColor())) {
                    driver = "player " + (i + 1);
                }
            }
            lines.add(String.format(Locale.ROOT, "%d. %.2f s %s", result.getRanking(), result.getFinishTime(), driver));
        }
        lines.forEach(System.out::println);
        view.showResults(lines);
    }

    /**
     * Builds the track from map_road_width, map_segments_per_turn and map_turn_segment_length:
     * the start line with the grid, long straights and short connectors joined by quarter turns,
     * a checkpoint at the start of every straight, the finish line and a run-out.
     *
     * @return the track
     */
    static TKMapBody buildTrack() {
        float width = Config.getFloat(ConfigKey.MAP_ROAD_WIDTH);
        int turnSegments = Config.getInt(ConfigKey.MAP_SEGMENTS_PER_TURN);
        float turnLength = Config.getFloat(ConfigKey.MAP_TURN_SEGMENT_LENGTH);
        SimpleRoadModel road = new SimpleRoadModel();
        LinkedList<RoadInitializationObject> objects = new LinkedList<>();

        addStraight(road, ROW_SEGMENTS, width);
        for (int slot = 0; slot < VEHICLE_SLOTS; slot++) {
            float side = slot % 2 == 0 ? -GRID_SIDE : GRID_SIDE;
            objects.add(new RoadInitializationObject(InitializationObjectType.VEHICLE,
                    new Position(0, new Vector2f(GRID_FRONT - slot * GRID_SPACING, side)), 0));
        }
        for (int turn = 0; turn < TURNS.length; turn++) {
            for (int i = 0; i < turnSegments; i++) {
                road.addRoadSegment(new RoadModelSegment(road.getLength(),
                        TURNS[turn] * FastMath.HALF_PI / turnSegments, turnLength, width));
            }
            boolean row = turn % 2 == 1;
            int start = road.getLength();
            addStraight(road, row ? ROW_SEGMENTS : CONNECTOR_SEGMENTS, width);
            if (row && turn < TURNS.length - 1) {
                for (int box = -1; box <= 1; box++) {
                    objects.add(new RoadInitializationObject(InitializationObjectType.ITEMBOX,
                            new Position(start + ROW_SEGMENTS / 2, new Vector2f(STRAIGHT_SEGMENT_LENGTH / 2,
                                    box * ITEM_BOX_SPACING)), 0));
                }
            }
        }
        // The finish line and the run-out behind it.
        addStraight(road, 1 + RUN_OUT_SEGMENTS, width);
        road.finish();
        return new TKMapBody(road, objects);
    }

    /**
     * Adds a straight that begins with a checkpoint segment.
     */
    private static void addStraight(SimpleRoadModel road, int segments, float width) {
        road.addCheckpointSegment(new RoadModelSegment(road.getLength(), 0, STRAIGHT_SEGMENT_LENGTH, width));
        for (int i = 1; i < segments; i++) {
            road.addRoadSegment(new RoadModelSegment(road.getLength(), 0, STRAIGHT_SEGMENT_LENGTH, width));
        }
    }
}
