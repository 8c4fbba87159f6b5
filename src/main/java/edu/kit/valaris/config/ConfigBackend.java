package edu.kit.valaris.config;

/**
 * Interface for retrieving config values.
 * <p>
 *     The interface allows to query type-specific config values. Accessing a key with the wrong type should not happen, i.e. the backend is free to throw exceptions if there is a type mismatch.
 * </p>
 */
public interface ConfigBackend {
	/**
	 * Retrieves a String config value.
	 *  @param key {@link ConfigKey} to look-up (keys of other types might cause an exception)
	 * @throws IllegalArgumentException if the requested {@code key} is not of type {@link String}
	 */
	String getString(ConfigKey key);

	/**
	 * Retrieves a integer config value.
	 * @param key {@link ConfigKey} to look-up (keys of other types might cause an exception)
	 * @throws IllegalArgumentException if the requested {@code key} is not of type {@link Integer}
	 */
	int getInt(ConfigKey key);

	/**
	 * Retrieves a float config value.
	 * @param key {@link ConfigKey} to look-up (keys of other types might cause an exception)
	 * @throws IllegalArgumentException if the requested {@code key} is not of type {@link Float}
	 */
	float getFloat(ConfigKey key);

	/**
	 * Retrieves a boolean config value.
	 * @param key {@link ConfigKey} to look-up (keys of other types might cause an exception)
	 * @throws IllegalArgumentException if the requested {@code key} is not of type {@link Boolean}
	 */
	boolean getBoolean(ConfigKey key);
}
