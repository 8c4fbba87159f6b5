package edu.kit.valaris;

import com.jme3.input.AbstractJoystick;
import com.jme3.input.DefaultJoystickAxis;
import com.jme3.input.DefaultJoystickButton;
import com.jme3.input.InputManager;
import com.jme3.input.JoyInput;
import com.jme3.input.Joystick;
import com.jme3.input.JoystickAxis;
import com.jme3.input.KeyInput;
import com.jme3.input.RawInputListener;
import com.jme3.input.dummy.DummyKeyInput;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.math.Vector2f;
import com.jme3.system.AppSettings;
import com.jme3.system.NullContext;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.DummyConfigBackend;
import edu.kit.valaris.config.JavaPropertiesConfigBackend;
import edu.kit.valaris.datastructure.InitializationObjectType;
import edu.kit.valaris.datastructure.Position;
import edu.kit.valaris.datastructure.RoadInitializationObject;
import edu.kit.valaris.datastructure.RoadModelSegment;
import edu.kit.valaris.datastructure.SimpleRoadModel;
import edu.kit.valaris.datastructure.TKMapBody;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Tick;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.util.TickBuilder;
import edu.kit.valaris.util.VehicleSniffer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * A headless jME context for the tests. Key events queued by a test reach the InputManager in the
 * next frame, as a keyboard or a gamepad delivers them. It also starts Main on a short straight track with a zero-second countdown.
 */
public class TestContext extends NullContext {

    static final Queue<KeyInputEvent> KEYS = new ConcurrentLinkedQueue<>();
    static final Queue<Map.Entry<String, Float>> AXES = new ConcurrentLinkedQueue<>();
    static volatile String joystickName;

    private final TestInput input = new TestInput();

    @Override
    public KeyInput getKeyInput() {
        return input;
    }

    @Override
    public JoyInput getJoyInput() {
        return input;
    }

    /**
     * Reads the config from a new directory, with a zero-second countdown and the given
     * controls.properties, starts Main for the given players on the test track and waits for the
     * race to run.
     */
    static Main startMain(int players, String controls) throws Exception {
        Path dir = Files.createTempDirectory("race");
        Files.writeString(dir.resolve("parameters.properties"), "gamelogic_countdown_length=0\n");
        Files.writeString(dir.resolve("controls.properties"), controls);
        JavaPropertiesConfigBackend backend = new JavaPropertiesConfigBackend();
        backend.readFromFiles(dir.toString());
        Config.initialize(backend);

        Main app = new Main(players, testTrack());
        AppSettings settings = new AppSettings(true);
        settings.setCustomRenderer(TestContext.class);
        settings.setAudioRenderer(null);
        settings.setFrameRate(60);
        settings.setUseJoysticks(joystickName != null);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start();
        waitFor(() -> app.getStateManager().getState(RaceAppState.class) != null
                && app.getStateManager().getState(RaceAppState.class).isInitialized(), 10000);
        waitFor(() -> ((GameProperty) VehicleSniffer.getGameDummy().getProperty(PropertyIndex.GAME_PROPERTY.getIndex()))
                .getGameState() == GameProperty.GameState.Running, 5000);
        return app;
    }

    /**
     * A straight road: start line, a checkpoint at segment 2, the finish line at segment 4 and a
     * run-out, with the six vehicle slots of the game's grid on segment 0.
     */
    static TKMapBody testTrack() {
        LinkedList<RoadInitializationObject> objects = new LinkedList<>();
        for (int slot = 0; slot < 6; slot++) {
            objects.add(new RoadInitializationObject(InitializationObjectType.VEHICLE,
                    new Position(0, new Vector2f(17 - 3 * slot, slot % 2 == 0 ? -2.5f : 2.5f)), 0));
        }
        return new TKMapBody(testRoad(0), objects);
    }

    /**
     * The road of the test track, with segment 1 turned by the given angle (0 for the straight).
     */
    public static SimpleRoadModel testRoad(float turn) {
        SimpleRoadModel road = new SimpleRoadModel();
        for (int i = 0; i < 9; i++) {
            RoadModelSegment segment = new RoadModelSegment(i, i == 1 ? turn : 0, 20, 11);
            if (i == 0 || i == 2 || i == 4) {
                road.addCheckpointSegment(segment);
            } else {
                road.addRoadSegment(segment);
            }
        }
        road.finish();
        return road;
    }

    /**
     * Builds the simulation tick with TickBuilder, as the game does, on the test road with carts
     * and item boxes at the given positions (carts in this order in the tick). Without a config it
     * uses the defaults.
     */
    public static TKMapBody race(List<Position> carts, List<Position> boxes) {
        return race(testRoad(0), carts, boxes);
    }

    /** The same on another road. */
    public static TKMapBody race(SimpleRoadModel road, List<Position> carts, List<Position> boxes) {
        if (!Config.isInitialized()) {
            Config.initialize(new DummyConfigBackend());
        }
        Tick tick = Ticker.getInstance().getSimulationBuffer();
        tick.getDynamicGameObjects(true).forEach(tick::removeDynamicGameObject);
        LinkedList<RoadInitializationObject> objects = new LinkedList<>();
        carts.forEach(p -> objects.add(new RoadInitializationObject(InitializationObjectType.VEHICLE, p, 0)));
        boxes.forEach(p -> objects.add(new RoadInitializationObject(InitializationObjectType.ITEMBOX, p, 0)));
        TKMapBody map = new TKMapBody(road, objects);
        new TickBuilder(map).buildSimulationTick(1);
        return map;
    }

    /** Puts a cart at a position, as the physics does, through a swapped property. */
    public static void place(TKMapBody map, DynamicGameObject dgo, Position position) throws PropertyException {
        TransformProperty tp = (TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex()).deepCopy();
        tp.setPosition(position);
        tp.setTransform(map.calc3DTransform(position, tp.getAngle()));
        TickerController.getInstance().swapProperty(dgo, PropertyIndex.TRANSFORM_PROPERTY, tp);
    }

    public static Position at(int segment, float x, float y) {
        return new Position(segment, new Vector2f(x, y));
    }

    static void press(int key) {
        KEYS.add(new KeyInputEvent(key, ' ', true, false));
    }

    static void release(int key) {
        KEYS.add(new KeyInputEvent(key, ' ', false, false));
    }

    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static List<DynamicGameObject> vehicles() {
        return Ticker.getInstance().getSimulationBuffer().getDynamicGameObjects(true).stream()
                .filter(d -> d.getType() == DynamicGameObjectType.VEHICLE).collect(Collectors.toList());
    }

    /** The cart of the player with the given viewport, as TickBuilder numbers them. */
    static DynamicGameObject player(int viewPort) {
        return vehicles().stream().filter(d -> d.getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex()) != null
                && ((CameraProperty) d.getProperty(PropertyIndex.CAMERA_PROPERTY.getIndex())).getViewPort() == viewPort)
                .findFirst().orElseThrow();
    }

    /** Distance along the straight test track. */
    static float progress(DynamicGameObject dgo) {
        Position p = ((TransformProperty) dgo.getProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex())).getPosition();
        return 20 * p.getSegmentIndex() + p.getOffset().x;
    }

    private static final class TestInput extends DummyKeyInput implements JoyInput {
        private RawInputListener listener;
        private TestJoystick joystick;

        @Override
        public void initialize() {
            // One object serves as key and joystick input, so it is initialized twice.
            inited = true;
        }

        @Override
        public void destroy() {
            inited = false;
        }

        @Override
        public void setInputListener(RawInputListener listener) {
            this.listener = listener;
        }

        @Override
        public void update() {
            KeyInputEvent key;
            while ((key = KEYS.poll()) != null) {
                listener.onKeyEvent(key);
            }
            Map.Entry<String, Float> axis;
            while ((axis = AXES.poll()) != null) {
                listener.onJoyAxisEvent(new JoyAxisEvent(joystick.getAxis(axis.getKey()), axis.getValue()));
            }
        }

        @Override
        public void setJoyRumble(int joyId, float amount) {
        }

        @Override
        public Joystick[] loadJoysticks(InputManager inputManager) {
            if (joystickName == null) {
                return new Joystick[0];
            }
            joystick = new TestJoystick(inputManager, this);
            return new Joystick[] {joystick};
        }
    }

    private static final class TestJoystick extends AbstractJoystick {
        TestJoystick(InputManager inputManager, JoyInput joyInput) {
            super(inputManager, joyInput, 0, joystickName);
            addAxis(new DefaultJoystickAxis(inputManager, this, 0, "x", "x", true, false, 0));
            addAxis(new DefaultJoystickAxis(inputManager, this, 1, "z", "z", true, false, 0));
            for (int i = 0; i < 4; i++) {
                addButton(new DefaultJoystickButton(inputManager, this, i, "" + i, "" + i));
            }
        }

        @Override
        public JoystickAxis getXAxis() {
            return getAxes().get(0);
        }

        @Override
        public JoystickAxis getYAxis() {
            return getAxes().get(1);
        }

        @Override
        public JoystickAxis getPovXAxis() {
            return null;
        }

        @Override
        public JoystickAxis getPovYAxis() {
            return null;
        }
    }
}
