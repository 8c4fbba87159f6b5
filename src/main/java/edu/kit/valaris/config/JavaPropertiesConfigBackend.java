package edu.kit.valaris.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * {@link ConfigBackend} which reads config files using the {@link java.util.Properties} class.
 * <p>
 *     The config changes are stored in files named like "prefix.properties" in the specified directory. Prefixes are
 *     callable from the {@link ConfigKey.Type} instance used by the respective {@link ConfigKey}s.
 * </p>
 * <p>
 *     {@link #readFromFiles(String)} creates files based on default templates included in the jar (in folder "config/templates").
 *     {@link #dumpDefaultsToFiles(String)} writes the defaults specified in {@link ConfigKey} to files.
 *     You can use the later method to create a new set of config files used by the program.
 * </p>
 */
public final class JavaPropertiesConfigBackend implements ConfigBackend {
	private static final String FILE_EXTENSION = ".properties";
	private static final String TEMPLATE_RESOURCE_DIRECTORY = "/config/templates";

	/**
	 * Holds only values found in the files, already converted to the key's type. Keys not in the
	 * map fall back to their defaults at lookup.
	 */
	private Map<ConfigKey, Object> propertiesMap;

	public JavaPropertiesConfigBackend() {
		propertiesMap = new HashMap<>();
	}

	/**
	 * Analog to {@link #readFromFiles(String)} but uses the working directory.
	 * @throws IOException if file operations fail
	 */
	public void readFromFiles() throws IOException {
		// An empty path makes makeFilePath return bare file names, resolved against the working
		// directory.
		this.readFromFiles("");
	}

	/**
	 * Reads all config files from the specified directory to the internal representation. Creates missing files from templates in the jar.
	 * <p>
	 *     All config values are stored in an interal map on top of which {@link #getString(ConfigKey)}, {@link #getInt(ConfigKey)} and co. operate.
	 * </p>
	 * <p>
	 *     This method creates missing files and defined non-existing config values to defaults. It first clears the existing configuration values in memory.
	 * </p>
	 * @param directoryPath path to config folder (relative to working directory or absolute)
	 * @throws IOException if file operations fail
	 */
	public void readFromFiles(String directoryPath) throws IOException {
		if (directoryPath == null) {
			throw new IllegalArgumentException("directoryPath may not be null");
		}

		// Clear all current values.
		this.propertiesMap.clear();

		// One file per ConfigKey.Type, so a key is only ever read from its own type's file.
		for (ConfigKey.Type configKeyType : ConfigKey.Type.values()) {
			// Make the path to the config file
			String filePath = ConfigUtil.makeFilePath(directoryPath, configKeyType.getFilenamePrefix(), FILE_EXTENSION);
			File file = new File(filePath);

			// Create the file from a template if it doesn't exist.
			if (!file.exists()) {
				// The leading "/" makes getResourceAsStream resolve from the class-path root, not
				// relative to this class's package.
				String resourceName = ConfigUtil.makeResourcePath(TEMPLATE_RESOURCE_DIRECTORY, configKeyType.getFilenamePrefix(), FILE_EXTENSION);
				try (InputStream inputStream = this.getClass().getResourceAsStream(resourceName)) {

					if (inputStream != null) {
						// Files.copy throws FileAlreadyExistsException if the file appears between
						// the exists check and this copy.
						Files.copy(inputStream, Paths.get(filePath));
					} else {
						// Thrown as an AssertionError, not an IOException, so callers that only
						// catch IOException do not handle it.
						throw new AssertionError("config file template not found, missing resource " + resourceName);
					}
				}
			}

			// Read all values from the file into the map.
			Properties properties = new Properties();
			try (InputStream inputStream = new FileInputStream(file)) {
				// Properties.load(InputStream) decodes the file as ISO 8859-1.
				properties.load(inputStream);
			}

			// Fill the values we found in by the right types to the internal map.
			Object object;
			// Entries in the file with no matching ConfigKey are ignored. A key absent from the
			// file leaves no map entry, so its default applies.
			for (ConfigKey key : ConfigKey.values()) {
				if (key.getConfigKeyType() == configKeyType) {
					String value = properties.getProperty(key.getKeyString());
					if (value != null) {
						try {
							object = ConfigUtil.convertToType(key.getType(), value);
						} catch (NumberFormatException e) {
							// Aborts the whole read. Types processed earlier in the loop stay in
							// the map, and later types stay unloaded.
							throw new IOException("can't convert value for \"" + key.getKeyString() + "\" to expected type " + key.getType().getSimpleName() + " in config file \"" + filePath + "\"");
						}
						propertiesMap.put(key, object);
					}
				}
			}
		}
	}

	/**
	 * Writes out default values defined by {@link ConfigKey} to config files.
	 * <p>
	 *     The config files are named in a specific pattern and placed in the specified directory.
	 * </p>
	 * <p>
	 *     This method always writes to files, despite already present values in files!
	 * </p>
	 * @param directoryPath path to config folder (relative to working directory or absolute)
	 * @throws IOException if a file operation fails
	 */
	public void dumpDefaultsToFiles(String directoryPath) throws IOException {
		if (directoryPath == null) {
			throw new IllegalArgumentException();
		}

		// Create three config files
		for (ConfigKey.Type configKeyType : ConfigKey.Type.values()) {
			String filePath = ConfigUtil.makeFilePath(directoryPath, configKeyType.getFilenamePrefix(), FILE_EXTENSION);
			File file = new File(filePath);

			Properties properties = makePropertiesInstanceWithSortOrder();

			// Iterate over all config keys and insert the defaults to the Properties map.
			for (ConfigKey key : ConfigKey.values()) {
				if (key.getConfigKeyType() == configKeyType) {
					// Written with toString so convertToType can parse them back: 9.0f → "9.0",
					// false → "false".
					properties.setProperty(key.getKeyString(), key.getDefaultValue().toString());
				}
			}

			// Store the properties to file, in ISO 8859-1 with escapes, as readFromFiles loads them.
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				// store writes this header plus a timestamp comment line above the entries.
				properties.store(outputStream, "Valaris " + configKeyType.getFilenamePrefix());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This method looks up the given request in the internal map. If the entry with the key is absent, the default returned by {@link ConfigKey#getDefaultValue()}.
	 * </p>
	 */
	@Override
	public String getString(ConfigKey key) {
		if (!key.getType().equals(String.class)) {
			throw new IllegalArgumentException("config value for key defined as type " + key.getType().getName() + " not String");
		}
		// The map never holds null values, since only non-null file values are put, so containsKey
		// and get agree.
		if (!this.propertiesMap.containsKey(key)) {
			return (String) key.getDefaultValue();
		}
		return (String) propertiesMap.get(key);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This method looks up the given request in the internal map. If the entry with the key is absent, the default returned by {@link ConfigKey#getDefaultValue()}.
	 * </p>
	 */
	@Override
	public int getInt(ConfigKey key) {
		if (!key.getType().equals(Integer.class)) {
			throw new IllegalArgumentException("config value for key defined as type " + key.getType().getName() + " not integer");
		}
		if (!this.propertiesMap.containsKey(key)) {
			return (Integer) key.getDefaultValue();
		}
		return (Integer) propertiesMap.get(key);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This method looks up the given request in the internal map. If the entry with the key is absent, the default returned by {@link ConfigKey#getDefaultValue()}.
	 * </p>
	 */
	@Override
	public float getFloat(ConfigKey key) {
		if (!key.getType().equals(Float.class)) {
			throw new IllegalArgumentException("config value for key defined as type " + key.getType().getName() + " not float");
		}
		if (!this.propertiesMap.containsKey(key)) {
			return (Float) key.getDefaultValue();
		}
		return (Float) propertiesMap.get(key);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 *     This method looks up the given request in the internal map. If the entry with the key is absent, the default returned by {@link ConfigKey#getDefaultValue()}.
	 * </p>
	 */
	@Override
	public boolean getBoolean(ConfigKey key) {
		if (!key.getType().equals(Boolean.class)) {
			throw new IllegalArgumentException("config value for key defined as type " + key.getType().getName() + " not boolean");
		}
		if (!this.propertiesMap.containsKey(key)) {
			return (Boolean) key.getDefaultValue();
		}
		return (Boolean) propertiesMap.get(key);
	}

	// Properties whose keys are enumerated in sorted order, so stored files list the keys alphabetically.
	private static Properties makePropertiesInstanceWithSortOrder() {
		return new Properties() {
			@Override
			public synchronized Enumeration<Object> keys() {
				// Sorted snapshot taken on each call. All keys are Strings, so TreeSet's natural
				// ordering applies.
				return Collections.enumeration(new TreeSet<>(super.keySet()));
			}
		};
	}
}
