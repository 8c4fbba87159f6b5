/*
 * Turns the vehicle and item-box slots of a map body into dynamic game objects in the Ticker's
 * simulation buffer. The constructor first makes sure the config is loaded, because every builder
 * method reads sizes, mass, energy or camera values from it. buildSimulationTick walks the map
 * objects in order. A random run of consecutive vehicle slots, wrapping round, becomes human
 * players with cameras, and the other vehicle slots become plain cars. Item boxes get a transform,
 * and a single game dummy holding the GameProperty is added last. Human players are also collected
 * for getPlayers, which stays empty until buildSimulationTick has run.
 */
package edu.kit.valaris.util;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

import edu.kit.valaris.DebuggingEvents;
import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.config.JavaPropertiesConfigBackend;
import edu.kit.valaris.datastructure.IMapBody;
import edu.kit.valaris.datastructure.InitializationObjectType;
import edu.kit.valaris.datastructure.RoadInitializationObject;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.DynamicGameObjectType;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.Tick;
import edu.kit.valaris.tick.Ticker;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.CameraProperty;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.RankingProperty;
import edu.kit.valaris.tick.properties.TransformProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.tick.properties.VelocityProperty;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/**
 * Class to build a certain number of players out of the current MapBody.
 */

public class TickBuilder {
	/**
	 * Added to the random start before the modulo in buildSimulationTick; since the result is
	 * taken mod the vehicle count, it only shifts which slot a random value maps to.
	 */
	private static final int OFFSET = 87;

	/**
	 * HSB saturation and brightness passed to Color.getHSBColor; MAX_RGB rescales its 0..255
	 * channels to the 0..1 floats ColorRGBA takes.
	 */
	private static final float SATURATION = 1.0f;
	private static final float LIGHTNESS = 0.5f;
	private static final float MAX_RGB = 255.0f;

	/**
	 * Holds only the human-controlled vehicles, in map order, each carrying a CameraProperty.
	 */
	private List<DynamicGameObject> players;

	/**
	 * The Ticker's simulation buffer, fetched once at construction; every object built here is
	 * added to it.
	 */
	private Tick tick;
	private TickerController tickerController;
	private IMapBody mapBody;

	/**
	 * Constructor, initialize the class, tick and tickController.
	 * 
	 * @param mapBody is the MapBody of currect map, holding all RIO's.
	 */
	public TickBuilder(IMapBody mapBody) {
		this.tick = Ticker.getInstance().getSimulationBuffer();
		this.tickerController = TickerController.getInstance();

		initializeConfig();

		this.mapBody = mapBody;
		players = new ArrayList<>();
	}

	/**
	 * Reads the config files from the working directory, creating missing ones from the templates,
	 * unless a config is set up already. The start calls it before it builds the track.
	 */
	public static void initializeConfig() {
		if (!Config.isInitialized()) {
			JavaPropertiesConfigBackend configBackend = new JavaPropertiesConfigBackend();

			try {
				configBackend.readFromFiles();
			} catch (IOException e) {
				System.err.println("Error while reading config files: " + e.getMessage());
				// A failure to read the config ends the process with status 1 instead of carrying
				// on with no config.
				System.exit(1);
			}

			Config.initialize(configBackend);

		}
	}

	/**
	 * Method to build the Ticks out of the Map-RIO's. all Vehicles will be build randomized, the players will be shuffled as well.
	 * 
	 * @param humanPlayers is the number of total human-players- The rest of the spawned Vehicles are Dummy-Cars.
	 */
	public void buildSimulationTick(int humanPlayers) {
		int i = 0;
		int vehicleCounter = 0, viewport = 0;
		// Must be nonzero: the check below keeps both createColors and the modulo away from a zero
		// count.
		int numberOfVehicles = getPlayerCount(mapBody.getObjects());

		if (numberOfVehicles == 0) {
			throw new RuntimeException("No Vehicles overhanded in the MapBody.");
		}

		List<Integer> playerRanking = new ArrayList<>();

		// Random start slot in 0..n-1; e.g. n = 4, random 0.6: (87 + 2.4) % 4 = 1.4, cast to 1.
		// This slot is added even when humanPlayers is 0 or less.
		playerRanking.add((int) ((OFFSET + Math.random() * numberOfVehicles) % numberOfVehicles));

		// Following slots wrap, e.g. start 3 with 2 humans on 4 vehicles gives {3, 0}; with more
		// humans than vehicles the slots repeat, so at most n players result.
		for (i = 1; i < humanPlayers; i++) {
			playerRanking.add((playerRanking.get(i - 1) + 1) % numberOfVehicles);
		}

		// One color per vehicle slot, indexed by vehicleCounter below.
		ColorRGBA[] colors = createColors(numberOfVehicles);

		// add vehicles and item boxes
		for (RoadInitializationObject initPos : mapBody.getObjects()) {
			if (initPos.getType() == InitializationObjectType.VEHICLE) {
				// i keeps the counter from before the human branch; the second branch runs only if
				// that branch did not advance the counter, i.e. the slot was not a human one.
				i = vehicleCounter;

				if (playerRanking.contains(vehicleCounter)) {
					// Ranks start at 1 in map order, and viewports are numbered 0, 1, ... in the
					// order human slots appear on the map, not in playerRanking order.
					DynamicGameObject player = createPlayer(vehicleCounter + 1, viewport, colors[vehicleCounter], initPos);
					players.add(player);

					tick.addDynamicGameObject(player, "Dynamics/HoverCart");

					viewport++;

					vehicleCounter++;
				}

				// Only reached when no human took this slot; in PLAYER_ONLY_MODE the slot stays empty
				// and the counter still advances.
				if (vehicleCounter <= numberOfVehicles && i == vehicleCounter) {
					if (!DebuggingEvents.PLAYER_ONLY_MODE.isActive()) {
						tick.addDynamicGameObject(getNextCar(vehicleCounter + 1, colors[vehicleCounter], initPos),
								"Dynamics/HoverCart");
					}

					vehicleCounter++;
				}
			} else if (initPos.getType() == InitializationObjectType.ITEMBOX) {
				tick.addDynamicGameObject(createItemBox(initPos), "Dynamics/ItemBox");
			}
		}
		// Added after all vehicles and item boxes, with no model path; VehicleSniffer.getGameDummy
		// later finds it as the DUMMY carrying a GameProperty.
		tick.addDynamicGameObject(createGameDGO(), null);

	}

	private int getPlayerCount(List<RoadInitializationObject> objects) {
		int n = 0;

		for (RoadInitializationObject rio : objects) {
			if (rio.getType() == InitializationObjectType.VEHICLE) {
				n++;
			}
		}

		return n;
	}

	private DynamicGameObject createItemBox(RoadInitializationObject initPos) {
		DynamicGameObject itemBox = tickerController.createEmptyGameObject(DynamicGameObjectType.ITEM_BOX);

		// Only prints a console warning; the object is still used.
		if (itemBox.getProperties().size() != PropertyIndex.getStartingNonUniqueIndex()) {
			System.out.println("wrong property amount" + itemBox.getProperties().size());
		}

		Vector2f itemSize = new Vector2f(Config.getFloat(ConfigKey.PHYSICS_ITEMBOX_LENGTH),
				Config.getFloat(ConfigKey.PHYSICS_ITEMBOX_WIDTH));
		// The 3D transform comes from the map body's track position and angle, and is stored with
		// the raw position, angle and the item-box length and width.
		itemBox.setProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex(), new TransformProperty(mapBody.calc3DTransform(
				initPos.getPosition(), initPos.getAngle()), initPos.getPosition(), initPos.getAngle(), itemSize));

		return itemBox;
	}

	private DynamicGameObject getNextCar(int vehicleRank, ColorRGBA color, RoadInitializationObject initPos) {
		DynamicGameObject vehicle = tickerController.createEmptyGameObject(DynamicGameObjectType.VEHICLE);

		// Vehicle Property
		int energyStartValue = Config.getInt(ConfigKey.GAMELOGIC_ENERGY_START_VALUE);
		// Starts with the configured energy, zeroed floats, no actions mapped, and the slot's
		// color.
		vehicle.setProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex(), new VehicleProperty(energyStartValue, 0f, 0f,
				new EnumMap<Action, Float>(Action.class), color, false));

		float vehicleMass = Config.getFloat(ConfigKey.PHYSICS_VEHICLE_MASS);
		vehicle.setProperty(PropertyIndex.VELOCITY_PROPERTY.getIndex(), new VelocityProperty(0f, 0f, vehicleMass, new Vector2f()));

		Vector2f vehicleSize = new Vector2f(Config.getFloat(ConfigKey.PHYSICS_VEHICLE_LENGTH),
				Config.getFloat(ConfigKey.PHYSICS_VEHICLE_WIDTH));
		vehicle.setProperty(PropertyIndex.TRANSFORM_PROPERTY.getIndex(), new TransformProperty(mapBody.calc3DTransform(
				initPos.getPosition(), initPos.getAngle()), initPos.getPosition(), initPos.getAngle(), vehicleSize));

		// Ranking starts with a single 0f entry and the map-order rank.
		vehicle.setProperty(PropertyIndex.RANKING_PROPERTY.getIndex(), new RankingProperty(new ArrayList<>(Arrays.asList(0f)),
				vehicleRank, 0));

		return vehicle;
	}

	private DynamicGameObject createPlayer(int vehicleRank, int viewPort, ColorRGBA color, RoadInitializationObject initPos) {
		DynamicGameObject vehicle = getNextCar(vehicleRank, color, initPos);

		// CameraProperty
		Vector3f cameraRelativeLocation = new Vector3f(Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_X),
				Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_Y), Config.getFloat(ConfigKey.CAMERA_RELATIVE_POSITION_Z));

		Vector3f cameraRelativeDirection = new Vector3f(Config.getFloat(ConfigKey.CAMERA_RELATIVE_DIRECTION_X),
				Config.getFloat(ConfigKey.CAMERA_RELATIVE_DIRECTION_Y), Config.getFloat(ConfigKey.CAMERA_RELATIVE_DIRECTION_Z))
				.normalizeLocal();

		// The left vector is minus (direction × up); e.g. direction (0,0,1) crossed with (0,1,0)
		// gives (-1,0,0), negated to (1,0,0).
		Vector3f cameraRelativeLeft = cameraRelativeDirection.cross(Vector3f.UNIT_Y).normalizeLocal().negateLocal();

		CameraProperty cameraProperty = new CameraProperty(cameraRelativeLocation, cameraRelativeDirection, cameraRelativeLeft,
				viewPort);
		vehicle.setProperty(PropertyIndex.CAMERA_PROPERTY.getIndex(), cameraProperty);

		return vehicle;
	}

	private DynamicGameObject createGameDGO() {
		DynamicGameObject dummy = TickerController.getInstance().createEmptyGameObject(DynamicGameObjectType.DUMMY);

		GameProperty gameProperty = new GameProperty();
		dummy.setProperty(PropertyIndex.GAME_PROPERTY.getIndex(), gameProperty);

		return dummy;
	}

	/**
	 * Returns the internal list, not a copy.
	 */
	public List<DynamicGameObject> getPlayers() {
		return players;
	}

	/**
	 * Hues are evenly spaced from a random start, so neighbouring colors are 1/amount of the hue
	 * wheel apart.
	 */
	private ColorRGBA[] createColors(int amount) {
		if (amount < 1) {
			throw new IllegalArgumentException("Minimal amount of COlor to generate is 1.");
		}

		ColorRGBA[] colors = new ColorRGBA[amount];
		float h = 0.0f;
		float offset = (float) Math.random();
		float step = 1 / (float) amount;

		for (int i = 0; i < amount; i++) {
			// e.g. amount 4, offset 0.3: hues 0.3, 0.55, 0.8 and 1.05, the last wrapped to 0.05.
			h = offset + i * step;

			while (h > 1.0f) {
				h -= 1.0f;
			}

			Color c = Color.getHSBColor(h, SATURATION, LIGHTNESS);

			colors[i] = new ColorRGBA(c.getRed() / MAX_RGB, c.getGreen() / MAX_RGB, c.getBlue() / MAX_RGB, 1.0f);

		}

		return colors;
	}
}
