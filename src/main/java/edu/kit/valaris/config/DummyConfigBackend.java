package edu.kit.valaris.config;

/**
 * {@link ConfigBackend} which just returns the defaults specified with {@link ConfigKey}.
 */
public final class DummyConfigBackend implements ConfigBackend {
	/**
	 * {@inheritDoc}
	 * <p>
	 *     This implementation returns the default value specified by {@link ConfigKey}.
	 * </p>
	 */
	@Override
	public String getString(ConfigKey key) {
		// Rejects a key of a different type, matching the contract, instead of failing later on
		// the cast.
		if (key.getType().equals(String.class)) {
			return (String) key.getDefaultValue();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This implementation returns the default value specified by {@link ConfigKey}.
	 * </p>
	 */
	@Override
	public int getInt(ConfigKey key) {
		if (key.getType().equals(Integer.class)) {
			// The cast cannot fail, because ConfigKey's constructor requires the default's class
			// to equal getType().
			return (Integer) key.getDefaultValue();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This implementation returns the default value specified by {@link ConfigKey}.
	 * </p>
	 */
	@Override
	public float getFloat(ConfigKey key) {
		if (key.getType().equals(Float.class)) {
			return (Float) key.getDefaultValue();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This implementation returns the default value specified by {@link ConfigKey}.
	 * </p>
	 */
	@Override
	public boolean getBoolean(ConfigKey key) {
		if (key.getType().equals(Boolean.class)) {
			return (Boolean) key.getDefaultValue();
		}
		throw new IllegalArgumentException();
	}
}
