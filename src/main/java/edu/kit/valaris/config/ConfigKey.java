/*
 * Defines every configuration entry as an enum constant that carries its file group, its value
 * class and its default, and checks each constant while it is built. The nested Type groups keys
 * by the file they belong to: the properties backend turns a group's prefix plus ".properties"
 * into a file name, and reads or writes only the keys of that group. Backends find a key's value
 * under its lowercase key string and convert the text to the key's class. When no value is stored,
 * they fall back to the default kept here. The checks run in the constructor, so a bad constant
 * fails as soon as the enum class first loads.
 */
package edu.kit.valaris.config;

/**
 * Config keys for retrieving specific config values from a {@link ConfigBackend} instance.
 * Implements the Type-Safe Enums pattern from "Effective Java".
 */
public enum ConfigKey {
	PLAYER_NAME(Type.SETTING, String.class, "Player"),
	AI_DIFFICULTY(Type.SETTING, String.class, "normal"), // "easy", "normal", "hard"

	/**
	 * Keyboard bindings are stored as plain strings; the backends shown return the text as it is
	 * and do not parse it.
	 */
	KEY_ACCELERATE(Type.CONTROL, String.class, "KEY_W"),
	KEY_BRAKE(Type.CONTROL, String.class, "KEY_S"),
	KEY_LEFT(Type.CONTROL, String.class, "KEY_A"),
	KEY_RIGHT(Type.CONTROL, String.class, "KEY_D"),
	KEY_STEAL_ENERGY(Type.CONTROL, String.class, "KEY_E"),
	KEY_USE_ITEM(Type.CONTROL, String.class, "KEY_F"),
	KEY_LOOK_BACK(Type.CONTROL, String.class, "KEY_R"),
	KEY_PAUSE(Type.CONTROL, String.class, "KEY_ESCAPE"),

	GAMEPAD_ACCELERATE(Type.CONTROL, String.class, "z"),
	GAMEPAD_BRAKE(Type.CONTROL, String.class, "z"),
	GAMEPAD_LEFT(Type.CONTROL, String.class, "x"),
	GAMEPAD_RIGHT(Type.CONTROL, String.class, "x"),
	GAMEPAD_STEAL_ENERGY(Type.CONTROL, String.class, "1"),
	GAMEPAD_USE_ITEM(Type.CONTROL, String.class, "0"),
	GAMEPAD_LOOK_BACK(Type.CONTROL, String.class, "2"),
	GAMEPAD_PAUSE(Type.CONTROL, String.class, "3"),

	CAMERA_RELATIVE_POSITION_X(Type.PARAMETER, Float.class, -7.5f),
	CAMERA_RELATIVE_POSITION_Y(Type.PARAMETER, Float.class, 2.5f),
	CAMERA_RELATIVE_POSITION_Z(Type.PARAMETER, Float.class, 0.0f),
	CAMERA_RELATIVE_DIRECTION_X(Type.PARAMETER, Float.class, 1.0f),
	CAMERA_RELATIVE_DIRECTION_Y(Type.PARAMETER, Float.class, 0.0f),
	CAMERA_RELATIVE_DIRECTION_Z(Type.PARAMETER, Float.class, 0.0f),

	/**
	 * A default must box to exactly the declared class. false becomes Boolean and 5 becomes
	 * Integer, so a bare 5 given for a Float key would be rejected by the constructor.
	 */
	MAP_DEBUG(Type.PARAMETER, Boolean.class, false),
	MAP_SEGMENTS_PER_TURN(Type.PARAMETER, Integer.class, 5),
	MAP_TURN_SEGMENT_LENGTH(Type.PARAMETER, Float.class, 9.0f),
	MAP_ROAD_WIDTH(Type.PARAMETER, Float.class, 11.0f),

	AI_DEBUG(Type.PARAMETER, Boolean.class, false),
	AI_VIEW_DISTANCE(Type.PARAMETER, Integer.class, 15),
	AI_LUCK_EASY(Type.PARAMETER, Float.class, 0.3f),
	AI_LUCK_NORMAL(Type.PARAMETER, Float.class, 0.5f),
	AI_LUCK_HARD(Type.PARAMETER, Float.class, 0.8f),
	AI_AGGRESSIVENESS_EASY(Type.PARAMETER, Float.class, 0.0f),
	AI_AGGRESSIVENESS_NORMAL(Type.PARAMETER, Float.class, 0.1f),
	AI_AGGRESSIVENESS_HARD(Type.PARAMETER, Float.class, 0.5f),
	AI_FLAW_SPACING(Type.PARAMETER, Integer.class, 10),
	AI_MAX_FLAW_OFFSET(Type.PARAMETER, Float.class, 5.0f),
	AI_IMPACT_RADIUS(Type.PARAMETER, Integer.class, 3),
	AI_AVOID_COLLISION_DISTANCE(Type.PARAMETER, Float.class, 3.0f),

	GAMELOGIC_DEBUG(Type.PARAMETER, Boolean.class, false),
	GAMELOGIC_STEAL_DISTANCE(Type.PARAMETER, Float.class, 0.5f),
	GAMELOGIC_ENERGY_START_VALUE(Type.PARAMETER, Integer.class, 50),
	GAMELOGIC_ENERGY_MAX(Type.PARAMETER, Integer.class, 100),
	GAMELOGIC_ENERGY_STEAL_RANGE(Type.PARAMETER, Float.class, 3.8f),
	GAMELOGIC_ENERGY_STEAL_QUANTITY(Type.PARAMETER, Integer.class, 10),
	GAMELOGIC_ENERGY_STEAL_COOLDOWN(Type.PARAMETER, Float.class, 5.0f),
	GAMELOGIC_ENERGY_STOLEN_COOLDOWN(Type.PARAMETER, Float.class, 5.0f),
	GAMELOGIC_ENERGY_AT_CHECKPOINT(Type.PARAMETER, Integer.class, 5),
	GAMELOGIC_ENERGY_CHECKPOINT_FACTOR(Type.PARAMETER, Integer.class, 2),
	GAMELOGIC_ENERGY_LOSS_MISSILE(Type.PARAMETER, Integer.class, 50),
	GAMELOGIC_SHIELD_COOLDOWN(Type.PARAMETER, Float.class, 10.0f),
	GAMELOGIC_COUNTDOWN_LENGTH(Type.PARAMETER, Integer.class, 5),

	PHYSICS_ENERGY_FACTOR(Type.PARAMETER, Float.class, 0.2f),
	PHYSICS_MAX_BASE_SPEED(Type.PARAMETER, Float.class, 25.0f),
	PHYSICS_ACCELERATION_FACTOR(Type.PARAMETER, Float.class, 15.0f),
	PHYSICS_ACCELERATION_BACK_FACTOR(Type.PARAMETER, Float.class, 8.0f),
	PHYSICS_BREAK_FACTOR(Type.PARAMETER, Float.class, 30.0f),
	PHYSICS_BREAK_FORWARD_FACTOR(Type.PARAMETER, Float.class, 20.0f),
	PHYSICS_STEERING_FACTOR(Type.PARAMETER, Float.class, 2.8f),
	PHYSICS_ANGLE_FACTOR(Type.PARAMETER, Float.class, 20.0f),
	PHYSICS_ROLLING_REDUCTION_FACTOR(Type.PARAMETER, Float.class, 30.0f),
	PHYSICS_NO_STEERING_TOLERANCE(Type.PARAMETER, Float.class, 0.05f),
	PHYSICS_ROTATION_FACTOR(Type.PARAMETER, Float.class, 5.21f),
	/**
	 * The cast is required because 0.125f * Math.PI is a double. Without it the default would box
	 * to Double and fail the class check in the constructor.
	 */
	PHYSICS_MAX_ANGULAR_MOMENTUM(Type.PARAMETER, Float.class, (float) (0.125f * Math.PI)),
	PHYSICS_ANGULAR_MOMENTUM_ALIGNMENT(Type.PARAMETER, Float.class, (float) ((1.0f / 6.0f) * Math.PI)),
	PHYSICS_MISSILE_RANGE(Type.PARAMETER, Integer.class, 5),
	PHYSICS_MISSILE_SPEED(Type.PARAMETER, Float.class, 75.0f),
	PHYSICS_VEHICLE_MASS(Type.PARAMETER, Float.class, 100.0f),
	PHYSICS_VEHICLE_LENGTH(Type.PARAMETER, Float.class, 1.8f),
	PHYSICS_VEHICLE_WIDTH(Type.PARAMETER, Float.class, 1.6f),
	PHYSICS_ITEMBOX_LENGTH(Type.PARAMETER, Float.class, 1.2f),
	PHYSICS_ITEMBOX_WIDTH(Type.PARAMETER, Float.class, 1.2f),
	PHYSICS_MISSILE_LENGTH(Type.PARAMETER, Float.class, 1.2f),
	PHYSICS_MISSILE_WIDTH(Type.PARAMETER, Float.class, 0.2f),
	PHYSICS_TRAP_LENGTH(Type.PARAMETER, Float.class, 2.0f),
	PHYSICS_TRAP_WIDTH(Type.PARAMETER, Float.class, 2.0f),

	MINGRAPHICS_VEHICLE_HEIGHT(Type.PARAMETER, Float.class, 0.8f),
	MINGRAPHICS_ITEMBOX_HEIGHT(Type.PARAMETER, Float.class, 0.5f),
	MINGRAPHICS_MISSILE_HEIGHT(Type.PARAMETER, Float.class, 0.2f),
	MINGRAPHICS_TRAP_HEIGHT(Type.PARAMETER, Float.class, 0.2f),
	MINGRAPHICS_MISSILE_FLY_HEIGHT(Type.PARAMETER, Float.class, 0.6f);

	private Type configKeyType;
	private String keyString;
	private Class<?> type;
	private Object defaultValue;

	/**
	 * Groups keys by config file, and each constant's prefix becomes the file name stem. For
	 * example, PARAMETER gives "parameters", which the properties backend turns into
	 * "parameters.properties".
	 */
	public enum Type {
		SETTING ("settings"),
		CONTROL ("controls"),
		PARAMETER ("parameters");

		private String filenamePrefix;

		Type(String filenamePrefix) {
			if (filenamePrefix == null) {
				throw new IllegalArgumentException();
			}
			this.filenamePrefix = filenamePrefix;
		}

		public String getFilenamePrefix() {
			return filenamePrefix;
		}
	}

	ConfigKey(Type configKeyType, Class<?> type, Object defaultValue) {
		// Every argument is mandatory. A null default would also break the getClass() comparison
		// further down.
		if (configKeyType == null || type == null || defaultValue == null) {
			throw new IllegalArgumentException();
		}

		// A name must start with an uppercase letter and contain only uppercase letters and
		// underscores. A name with a digit, such as KEY_F1, would be rejected.
		if (!this.name().matches("[A-Z][A-Z_]*")) {
			throw new IllegalArgumentException("invalid config key name");
		}

		// Other types are not supported right now.
		if (!type.equals(String.class) && !type.equals(Integer.class) && !type.equals(Float.class) && !type.equals(Boolean.class)) {
			throw new IllegalArgumentException("type has to be one of String.class, Integer.class, Float.class, Boolean.class");
		}

		// This is exact class equality, not assignability. With type Float.class, a default of
		// 9.0f passes, while 9.0 (a Double) or 9 (an Integer) throws.
		if (!type.equals(defaultValue.getClass())) {
			throw new IllegalArgumentException("default value must be of matching type (no implicit conversion)");
		}

		this.configKeyType = configKeyType;
		// The key string is derived from the constant name. For example, MAP_ROAD_WIDTH gives
		// "map_road_width", the property name the backend looks up in the config file.
		this.keyString = this.name().toLowerCase();
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public Type getConfigKeyType() {
		return configKeyType;
	}

	public String getKeyString() {
		return keyString;
	}

	public Class<?> getType() {
		return type;
	}

	/**
	 * Returned as Object. Callers cast it to the class from getType(), which the constructor
	 * guarantees matches.
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}
}
