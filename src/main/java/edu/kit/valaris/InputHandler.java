package edu.kit.valaris;

import com.jme3.app.Application;
import com.jme3.app.state.AppStateManager;
import com.jme3.app.state.BaseAppState;
import com.jme3.input.Joystick;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.InputListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.Trigger;

import edu.kit.valaris.config.Config;
import edu.kit.valaris.config.ConfigKey;
import edu.kit.valaris.tick.Action;
import edu.kit.valaris.tick.DynamicGameObject;
import edu.kit.valaris.tick.PropertyException;
import edu.kit.valaris.tick.PropertyIndex;
import edu.kit.valaris.tick.TickerController;
import edu.kit.valaris.tick.properties.GameProperty;
import edu.kit.valaris.tick.properties.VehicleProperty;
import edu.kit.valaris.util.VehicleSniffer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

/**
 * This class handles the Input from the player via keyboard and gamepad and updates
 * the actionMappings depending on the user input.
 */
public class InputHandler extends BaseAppState{

	/**
	 * Mapping names are built by appending to these constants. Keyboard names use the player
	 * index, as in "Accelerate1". Gamepad axes put GAMEPAD before the index, as in
	 * "Accelerate_G1". PAUSE gets no index, so one mapping serves all players.
	 */
	public static final String ACCELERATE = "Accelerate";
	public static final String BRAKE = "Brake";
	public static final String RIGHT = "Right";
	public static final String LEFT = "Left";
	public static final String USE = "Use";
	public static final String STEAL = "Steal";
	public static final String PERSPECTIVE = "Perspective";
	public static final String PAUSE = "Pause";
	public static final String GAMEPAD = "_G";

	private List<Joystick> joysticks;

	private List<String> mappings;

	private HashMap<Integer, GamepadListener> gamepadListeners;
	private HashMap<Integer,KeyboardListener> keyboardListeners;

	/**
	 * One map per player, at the same index as in players. It is shared with that player's
	 * listeners, which write into it directly.
	 */
	private List<EnumMap<Action,Float>> actionMappings;
	private List<Boolean> areMappingsDisabled;

	private GameProperty gameProperty;

	private Application app;
	
	/**
	 * Players controlled by the Inputhandler
	 */
	private List<DynamicGameObject> players;

	/**
	 * Creates a new InputHandler that creates listeners and mappings for each player depending
	 * on the index and availability of each corresponding gamepad and the given keys.
	 * @param players Players controlled by the InputHandler
	 */
	public InputHandler(List<DynamicGameObject> players){	
		this.players = players;
		this.areMappingsDisabled = new ArrayList<>();
		this.keyboardListeners = new HashMap<>();
		this.gamepadListeners = new HashMap<>();
		this.mappings = new ArrayList<>();
		this.joysticks = new ArrayList<>();
		this.actionMappings = new ArrayList<>();

		// Every action starts at 0.0f, so each map, and each clone of it, holds a value for every
		// Action.
		for (int i = 0; i < players.size(); i++) {
			areMappingsDisabled.add(false);

			actionMappings.add(new EnumMap<>(Action.class));
			for (Action a : Action.values()) {
				actionMappings.get(i).put(a,0.0f);
			}
		}

		// stateDetached deletes each of these names with every player index appended, and with the
		// gamepad suffix where a gamepad has it.
		mappings = Arrays.asList(ACCELERATE,RIGHT,LEFT,BRAKE,USE,STEAL,PERSPECTIVE,PAUSE);
	}

	/**
	 * Registers the joysticks and creates the mappings and listeners for all players.
	 * @param application the Application this is attached to.
	 */
	@Override
	public void initialize(Application application) {
		// Cached for executePause.
		gameProperty = (GameProperty)VehicleSniffer.getGameDummy().getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
		app = application;
		// Must run before initMappings, which assigns gamepads from the joystick list.
		enlistJoysticks();
		initMappings(players.size());
	}
	
	/**
	 * Has to be called AFTER enlistJoysticks();
	 * @param playerCount number of players the actionMappings should be initialized for.
	 */
	private void initMappings(int playerCount) {
		//Given enough keyboard space, add additional Singleplayer keys
		if (playerCount > 4) {
			// Only four keyboard layouts exist.
			throw new RuntimeException("Playercount is greater than 4.");
		}

		// No break on purpose: four players set up layouts 3, 2 and 1, three players set up 2 and
		// 1, and one player sets up none here.
		switch (playerCount) {
			case 4:
				initKeysFour(3);
			case 3:
				initKeysThree(2);
			case 2:
				initKeysTwo(1);
		}
		
		// Player 0 always gets the configured keys. Every layout adds a trigger to PAUSE, but only
		// player 0's listener is registered for it.
		initKeys(0);
		
		//Index of the last available Joystick which maps to playerCount-1
		int maxIndex = Math.min(this.joysticks.size() - 1, playerCount - 1);

		// Gamepads go to players from the last one backwards. With 3 players and 2 joysticks,
		// maxIndex is 1, player 2 gets joystick 1 and player 1 gets joystick 0. Surplus joysticks
		// stay unused, and with none the loop is skipped.
		for (int i = 0; i < this.joysticks.size() && i <= maxIndex; i++) {
			this.initGamepad(playerCount - 1 - i, this.joysticks.get(maxIndex - i));
		}
	}

	/**
	 * Creates Mappings and a KeyboardListener for the default player.
	 * @param playerIndex Number of the default player (should always be 0)
	 */
	private void initKeys(int playerIndex) {
		int value;

		// The config holds a KeyInput field name such as KEY_W. An unknown name yields -1, and the
		// ConfigKey default is used instead.
		value = getKeyValue(Config.getString(ConfigKey.KEY_ACCELERATE));
		app.getInputManager().addMapping(ACCELERATE + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_ACCELERATE.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_LEFT));
		app.getInputManager().addMapping(LEFT + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_LEFT.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_RIGHT));
		app.getInputManager().addMapping(RIGHT + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_RIGHT.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_BRAKE));
		app.getInputManager().addMapping(BRAKE + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_BRAKE.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_USE_ITEM));
		app.getInputManager().addMapping(USE + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_USE_ITEM.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_STEAL_ENERGY));
		app.getInputManager().addMapping(STEAL + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_STEAL_ENERGY.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_LOOK_BACK));
		app.getInputManager().addMapping(PERSPECTIVE + playerIndex,
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_LOOK_BACK.getDefaultValue()) : value));

		value = getKeyValue(Config.getString(ConfigKey.KEY_PAUSE));
		app.getInputManager().addMapping(PAUSE, 
				new KeyTrigger(value == -1? getKeyValue((String) ConfigKey.KEY_PAUSE.getDefaultValue()) : value));

		KeyboardListener keyboardListener = new KeyboardListener(actionMappings.get(playerIndex), playerIndex,this,
				areMappingsDisabled);
		keyboardListeners.put(playerIndex,keyboardListener);

		app.getInputManager().addListener(keyboardListener, USE + playerIndex, STEAL + playerIndex,
				PERSPECTIVE + playerIndex,
				LEFT + playerIndex, RIGHT + playerIndex, ACCELERATE + playerIndex, BRAKE + playerIndex, PAUSE);
	}

	/**
	 * Creates Mappings and a KeyboardListener for the second player.
	 * @param playerIndex Number of the second player (should always be 1)
	 */
	private void initKeysTwo(int playerIndex) {
		// Fixed numpad layout; it does not read the config.
		app.getInputManager().addMapping(ACCELERATE + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD8));
		app.getInputManager().addMapping(LEFT + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD4));
		app.getInputManager().addMapping(RIGHT + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD6));
		app.getInputManager().addMapping(BRAKE + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD5));
		app.getInputManager().addMapping(USE + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD7));
		app.getInputManager().addMapping(STEAL + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD9));
		app.getInputManager().addMapping(PERSPECTIVE + playerIndex, new KeyTrigger(KeyInput.KEY_NUMPAD0));
		app.getInputManager().addMapping(PAUSE,(new KeyTrigger(KeyInput.KEY_BACKSLASH)));

		KeyboardListener keyboardListener = new KeyboardListener(actionMappings.get(playerIndex),playerIndex,this, areMappingsDisabled);
		keyboardListeners.put(playerIndex,keyboardListener);

		app.getInputManager().addListener(keyboardListener, USE + playerIndex, STEAL + playerIndex, PERSPECTIVE + playerIndex,
				LEFT + playerIndex, RIGHT + playerIndex, ACCELERATE + playerIndex, BRAKE + playerIndex);
	}

	/**
	 * Creates Mappings and a KeyboardListener for the third player.
	 * @param playerIndex Number of the third player (should always be 2)
	 */
	private void initKeysThree(int playerIndex){
		app.getInputManager().addMapping(ACCELERATE + playerIndex, new KeyTrigger(KeyInput.KEY_I));
		app.getInputManager().addMapping(LEFT + playerIndex, new KeyTrigger(KeyInput.KEY_J));
		app.getInputManager().addMapping(RIGHT + playerIndex, new KeyTrigger(KeyInput.KEY_L));
		app.getInputManager().addMapping(BRAKE + playerIndex, new KeyTrigger(KeyInput.KEY_K));
		app.getInputManager().addMapping(USE + playerIndex, new KeyTrigger(KeyInput.KEY_P));
		app.getInputManager().addMapping(STEAL + playerIndex, new KeyTrigger(KeyInput.KEY_U));
		app.getInputManager().addMapping(PERSPECTIVE + playerIndex, new KeyTrigger(KeyInput.KEY_0));
		app.getInputManager().addMapping(PAUSE,(new KeyTrigger(KeyInput.KEY_BACKSLASH)));

		KeyboardListener keyboardListener = new KeyboardListener(actionMappings.get(playerIndex),playerIndex,this, areMappingsDisabled);
		keyboardListeners.put(playerIndex,keyboardListener);

		app.getInputManager().addListener(keyboardListener, USE + playerIndex, STEAL + playerIndex, PERSPECTIVE + playerIndex,
				LEFT + playerIndex, RIGHT + playerIndex, ACCELERATE + playerIndex, BRAKE + playerIndex);
	}

	/**
	 * Creates Mappings and a KeyboardListener for the fourth player.
	 * @param playerIndex Number of the fourth player (should always be 3)
	 */
	private void initKeysFour(int playerIndex){
		app.getInputManager().addMapping(ACCELERATE + playerIndex, new KeyTrigger(KeyInput.KEY_UP));
		app.getInputManager().addMapping(LEFT + playerIndex, new KeyTrigger(KeyInput.KEY_LEFT));
		app.getInputManager().addMapping(RIGHT + playerIndex, new KeyTrigger(KeyInput.KEY_RIGHT));
		app.getInputManager().addMapping(BRAKE + playerIndex, new KeyTrigger(KeyInput.KEY_DOWN));
		app.getInputManager().addMapping(USE + playerIndex, new KeyTrigger(KeyInput.KEY_RSHIFT));
		app.getInputManager().addMapping(STEAL + playerIndex, new KeyTrigger(KeyInput.KEY_RETURN));
		app.getInputManager().addMapping(PERSPECTIVE + playerIndex, new KeyTrigger(KeyInput.KEY_RCONTROL));
		app.getInputManager().addMapping(PAUSE,(new KeyTrigger(KeyInput.KEY_BACKSLASH)));

		KeyboardListener keyboardListener = new KeyboardListener(actionMappings.get(playerIndex),playerIndex,this,areMappingsDisabled);
		keyboardListeners.put(playerIndex,keyboardListener);

		app.getInputManager().addListener(keyboardListener, USE + playerIndex, STEAL + playerIndex, PERSPECTIVE + playerIndex,
				LEFT + playerIndex, RIGHT + playerIndex, ACCELERATE + playerIndex, BRAKE + playerIndex);
	}

	/**
	 * Creates Mappings and a GamepadListener for the assigned player.
	 * @param playerIndex Number of the player who gets assigned to the gamepad.
	 * @param joystick Gamepad which is controlled by the player.
	 */
	private void initGamepad(int playerIndex, Joystick joystick) {
		// assignAxis takes the positive direction first, so positive deflection maps to brake and
		// negative to accelerate.
		joystick.getAxis(Config.getString(ConfigKey.GAMEPAD_ACCELERATE)).assignAxis(BRAKE + GAMEPAD + playerIndex,
				ACCELERATE + GAMEPAD + playerIndex);

		// Buttons use the keyboard mapping names, so presses reach this player's KeyboardListener,
		// not the GamepadListener.
		joystick.getButton(Config.getString(ConfigKey.GAMEPAD_USE_ITEM)).assignButton(USE + playerIndex);

		joystick.getButton(Config	.getString(ConfigKey.GAMEPAD_STEAL_ENERGY)).assignButton(STEAL + playerIndex);

		joystick.getButton(Config.getString(ConfigKey.GAMEPAD_LOOK_BACK)).assignButton(PERSPECTIVE + playerIndex);

		joystick.getButton(Config.getString(ConfigKey.GAMEPAD_PAUSE)).assignButton(PAUSE);

		// Positive deflection maps to right, negative to left.
		joystick.getAxis(Config.getString(ConfigKey.GAMEPAD_RIGHT)).assignAxis(RIGHT + GAMEPAD + playerIndex,
				LEFT + GAMEPAD + playerIndex);

		GamepadListener gamepadListener = new GamepadListener(actionMappings.get(playerIndex), playerIndex, this,
				areMappingsDisabled);
		gamepadListeners.put(playerIndex, gamepadListener);

		app.getInputManager().addListener(gamepadListener, USE + GAMEPAD + playerIndex, STEAL + GAMEPAD + playerIndex,
				LEFT + GAMEPAD + playerIndex, RIGHT + GAMEPAD + playerIndex, ACCELERATE + GAMEPAD + playerIndex,
				BRAKE + GAMEPAD + playerIndex);
	}

	/**
	 * Enlists all available gamepads to the joystick list
	 */
	private void enlistJoysticks(){
		Joystick[] joystickArray = app.getInputManager().getJoysticks();

		if (joystickArray != null) {
			for (int i = 0; i < joystickArray.length; i++) {
				// Only devices whose name contains "Controller" are used; all others are ignored.
				// getJoysticks gives null when no joystick input is available.
				if(joystickArray[i].getName().contains("Controller")){
					this.joysticks.add(joystickArray[i]);
				}
			}
		}
	}

	/**
	 * Updates the actionMappings
	 * @param tpf the time per frame value.
	 */
	@Override
	public void update(float tpf) {

			// Only players with a gamepad are reset here. Every such index also has a keyboard
			// listener, since initMappings gives keys to every player. An action is zeroed unless
			// either device reported it this frame.
			gamepadListeners.forEach((playerNumber, gamepadListener)->{
				
			KeyboardListener keyboardListener = keyboardListeners.get(playerNumber);
			
			if (!gamepadListener.getAccelerateController() && !keyboardListener.getAccelerateKeyboard()) {
				actionMappings.get(playerNumber).put(Action.ACCELERATE, 0.0f);
			}
			
			if (!gamepadListener.getBrakeController() && !keyboardListener.getBrakeKeyboard()) {
				actionMappings.get(playerNumber).put(Action.BRAKE, 0.0f);
			}
			
			if (!gamepadListener.getLeftController() && !keyboardListener.getLeftKeyboard()) {
				actionMappings.get(playerNumber).put(Action.LEFT, 0.0f);
			}
			
			if (!gamepadListener.getRightController() && !keyboardListener.getRightKeyboard()) {
				actionMappings.get(playerNumber).put(Action.RIGHT, 0.0f);
			}
			

			gamepadListener.setAccelerateController(false);
			gamepadListener.setBrakeController(false);
			gamepadListener.setLeftController(false);
			gamepadListener.setRightController(false);
		});
		
		// Index into players and actionMappings. It advances only after a successful swap.
		int i = 0;
		for(DynamicGameObject player : this.players) {
			GameProperty gameproperty  = (GameProperty)VehicleSniffer.getGameDummy()
					.getProperty(PropertyIndex.GAME_PROPERTY.getIndex());
			
			if(gameproperty.getGameState() == GameProperty.GameState.Running){

				//Create a copy so all players don't receive the input of the last player
				VehicleProperty vehPropCopy = (VehicleProperty) player.getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex()).deepCopy();
	
				// A disabled player keeps the copy's existing values, which ignoreMovementMappings
				// zeroed.
				if (!areMappingsDisabled.get(i)) {	
					// Cloned so that listener writes after this point do not change the property
					// just swapped in.
					vehPropCopy.setActionMappings(actionMappings.get(i).clone());
				}			
	
				//Replace the vehicleProperty on the player so the player gets the right controls.
				try{
					TickerController.getInstance().swapProperty(player, PropertyIndex.VEHICLE_PROPERTY, vehPropCopy);
					i++;
				}catch(PropertyException pex){
					// A failed swap aborts the whole update.
					throw new RuntimeException("could not swap.");
				}
			}
		}
	}

	/**
	 * Assigns the listeners to their keys
	 */
	@Override
	public void onEnable() {
		// Re-registers the listeners removed by onDisable, on the same names initMappings used.
		// PAUSE goes to player 0 only.
		for (int i = 0; i < players.size(); i++) {
			if(gamepadListeners.get(i) != null) {				
				app.getInputManager().addListener(gamepadListeners.get(i),
						USE + GAMEPAD + i, STEAL + GAMEPAD + i,
						LEFT + GAMEPAD + i, RIGHT + GAMEPAD + i, ACCELERATE + GAMEPAD + i, BRAKE + GAMEPAD + i);
			}
		}
		
		for (int i = 0; i < players.size(); i++) {
			if(i == 0) {
				app.getInputManager().addListener(keyboardListeners.get(i),
						USE + i, STEAL + i, PERSPECTIVE + i,
						LEFT + i, RIGHT + i, ACCELERATE + i, BRAKE + i, PAUSE);
			}
			else {
			app.getInputManager().addListener(keyboardListeners.get(i),
					USE + i, STEAL + i, PERSPECTIVE + i,
					LEFT + i, RIGHT + i, ACCELERATE + i, BRAKE + i);
			}
		}
	}

	/**
	 * Removes the listeners from their keys
	 */
	@Override
	public void onDisable() {
		// Removes the listeners only. The mappings stay, so onEnable can attach the listeners
		// again.
		for (InputListener listener: gamepadListeners.values()) {
			app.getInputManager().removeListener(listener);
		}
		
		for (InputListener listener: keyboardListeners.values()) {
			app.getInputManager().removeListener(listener);
		}
	}
	
	/**
	 * Removes the mappings from the players and sets their actionmappings to 0
	 */
	@Override
	public void stateDetached(AppStateManager stateManager) {
	
		for(int i = 0; i < players.size(); i++) {
			for (String mapping : mappings) {
				app.getInputManager().deleteMapping(mapping + i);
				// Gamepad axes carry the gamepad suffix; only players with a gamepad have them.
				if (app.getInputManager().hasMapping(mapping + GAMEPAD + i)) {
					app.getInputManager().deleteMapping(mapping + GAMEPAD + i);
				}
			}
			VehicleProperty vehicleProperty = (VehicleProperty)players.get(i).getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex());
			//TODO: executes method-calls instead; make methods public
			for (Action a : Action.values()) {
				// Zeros the property the player currently holds rather than swapping in a copy.
				vehicleProperty.setActionMapping(a, 0.0f);
			}
		}
		// The pause mapping has no player index.
		app.getInputManager().deleteMapping(PAUSE);

				
		for (InputListener listener: gamepadListeners.values()) {
			app.getInputManager().removeListener(listener);
		}
		
		for (InputListener listener: keyboardListeners.values()) {
			app.getInputManager().removeListener(listener);
		}
	}

	@Override
	public void cleanup(Application application) {

	}

	/**
	 * Sets a players vehicle properties actionmapping to 0 and disables new input
	 * @param playerIndex the players index set in the order of the players list.
	 */
	public void ignoreMovementMappings(int playerIndex) {
		// The flag is set first, so listeners stop writing and update stops copying the map before
		// the values are zeroed.
		areMappingsDisabled.set(playerIndex,true);
		System.out.println(playerIndex + "disabled this one");
		VehicleProperty vehProp=(VehicleProperty)players.get(playerIndex).getProperty(PropertyIndex.VEHICLE_PROPERTY.getIndex());
        for(Action a:Action.values()){
            vehProp.setActionMapping(a,0.0f);
        }
	}

	/**
	 * Looks up the key code of the KeyInput constant with the given name.
	 * @param fieldName name of the KeyInput constant
	 * @return the key code, or -1 if there is no such constant
	 */
	private int getKeyValue(String fieldName) {
		try {
			// Looks up a public static int constant of KeyInput by name. getInt ignores its
			// argument for a static field.
			Field field = KeyInput.class.getField(fieldName);
			field.setAccessible(true);

			try {
				return field.getInt(KeyInput.class);
			} catch (IllegalAccessException e) {
			}


		} catch (NoSuchFieldException e) {
		}

		// -1 means the name matched no constant; callers then fall back to the ConfigKey default.
		return -1;
	}

	public void executePause(){
		// Toggles pause: Countdown or Running disables the race state, and CountdownPaused or
		// Paused enables it. Any other state does nothing.
		if(gameProperty.getGameState()==GameProperty.GameState.Countdown || gameProperty.getGameState()==GameProperty.GameState.Running){
			getStateManager().getState(RaceAppState.class).onDisable();
		}else if(gameProperty.getGameState()==GameProperty.GameState.CountdownPaused || gameProperty.getGameState()==GameProperty.GameState.Paused){
			getStateManager().getState(RaceAppState.class).onEnable();
		}
	}
}
