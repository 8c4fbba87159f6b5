package edu.kit.valaris.config;

/**
 * Provides static access to config data.
 * <p>
 *     This class provides an easy way to access config data from your code. Be aware that it may make unit testing more difficult because of its global state.
 * </p>
 * <p>
 *     All config values are retrieved from a {@link ConfigBackend} instance which has to be registered at an early
 *     stage. The registered {@link ConfigBackend} instance is used to retrieve all future config values.
 * </p>
 */
public final class Config {
	/**
	 * The single shared backend. Every getter reads it on each call, so calling initialize again
	 * switches the source for all later lookups. null means not initialized.
	 */
	private static ConfigBackend config = null;

	private Config() {
		// nothing to do
	}

	/**
	 * Sets the backend to use for config value retrieval.
	 * <p>
	 * Call this method at an early stage. Query config methods will throw an {@link IllegalStateException} until you
	 * call the first time.
	 * </p>
	 * @param backend {@link ConfigBackend} instance to use ({@code null} to reset)
	 */
	public static void initialize(ConfigBackend backend) {
		// No check for null here. Passing null is the documented way to return to the
		// uninitialized state.
		Config.config = backend;
	}

	/**
	 * Retrieves the value for a {@link ConfigKey} of type {@link String} from the backend.
	 * @param key {@link ConfigKey} to query
	 * @return stored config value or default if not found
	 */
	public static String getString(ConfigKey key) {
		// Checked on every call, not once, because initialize(null) can undo an earlier
		// initialization at any time.
		if (config == null) {
			throw new IllegalStateException("config not initialized");
		}
		return Config.config.getString(key);
	}

	/**
	 * Retrieves the value for a {@link ConfigKey} of type {@link Integer} from the backend.
	 * @param key {@link ConfigKey} to query
	 * @return stored config value or default if not found
	 */
	public static int getInt(ConfigKey key) {
		if (config == null) {
			throw new IllegalStateException("config not initialized");
		}
		return Config.config.getInt(key);
	}

	/**
	 * Retrieves the value for a {@link ConfigKey} of type {@link Float} from the backend.
	 * @param key {@link ConfigKey} to query
	 * @return stored config value or default if not found
	 */
	public static float getFloat(ConfigKey key) {
		if (config == null) {
			throw new IllegalStateException("config not initialized");
		}
		return Config.config.getFloat(key);
	}

	/**
	 * Retrieves the value for a {@link ConfigKey} of type {@link Boolean} from the backend.
	 * @param key {@link ConfigKey} to query
	 * @return stored config value or default if not found
	 */
	public static Boolean getBoolean(ConfigKey key) {
		if (config == null) {
			throw new IllegalStateException("config not initialized");
		}
		return Config.config.getBoolean(key);
	}

	/**
	 * Checks whether the global instance is already initialized, i.e. a {@link ConfigBackend} has been registered.
	 *
	 * @return {@code true} if already initialized, {@code false} otherwise
	 */
	public static boolean isInitialized() {
		// Lets callers test for a backend without triggering the IllegalStateException the getters
		// throw.
		return config != null;
	}
}
