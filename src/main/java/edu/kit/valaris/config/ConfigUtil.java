package edu.kit.valaris.config;

import java.io.File;

/**
 * Utility methods for the config package.
 */
final class ConfigUtil {
	private ConfigUtil() {
		// should not be instantiated
	}

	/**
	 * Creates a file path to a properties file from the given components.
	 * <p>
	 *     All arguments are required and may not be {@code null}. Currently, {@code directoryPath} may be empty
	 *     (to refer to the working directory) but {@code fileNamePrefix} and {@code fileNameExtension} must not be empty.
	 * </p>
	 * <p>
	 *     The resulting path is platform-dependent. The path does not need to exist for the method to succeed.
	 * </p>
	 * @param directoryPath directory path (may be empty)
	 * @param fileNamePrefix file name prefix (not the full name, additional parts are added by implementation)
	 * @param fileNameExtension file name extension (i.e. the part after the last dot of the file name)
	 * @return platform-dependent file path
	 */
	public static String makeFilePath(String directoryPath, String fileNamePrefix, String fileNameExtension) {
		if (directoryPath == null || fileNamePrefix == null || fileNameExtension == null) {
			throw new IllegalArgumentException();
		}
		if (fileNamePrefix.isEmpty() || fileNameExtension.isEmpty()) {
			throw new IllegalArgumentException("fileNamePrefix and fileNameExtension can't be empty");
		}

		// The prefix and extension are joined with nothing in between, so the extension must carry
		// its own dot: "settings" + ".properties" → "settings.properties".
		String fileName = fileNamePrefix + fileNameExtension;
		String filePath;

		// An empty directory gives a bare file name, which File resolves against the working
		// directory.
		if (directoryPath.isEmpty()) {
			filePath = fileName;
		} else {
			// Uses the platform separator, e.g. "cfg" → "cfg\settings.properties" on Windows and
			// "cfg/settings.properties" elsewhere.
			filePath = directoryPath + File.separator + fileName;
		}

		return filePath;
	}

	/**
	 * Creates a resource path to a properties file from the given components.
	 * <p>
	 *     Parameters must not be {@code null}.
	 * </p>
	 * <p>
	 *     The resulting path is independent of the platform. The resource does not need to exist for creation to succeed.
	 * </p>
	 * @param directoryPath directory path (directories separated with forward slashes, begin with a slash to indicate an absolute path, may be empty)
	 * @param fileNamePrefix file name prefix (not the full name, additional parts are added by implementation)
	 * @param fileNameExtension file name extension (i.e. the part after the last dot of the file name)
	 * @return resource path
	 */
	public static String makeResourcePath(String directoryPath, String fileNamePrefix, String fileNameExtension) {
		if (directoryPath == null || fileNamePrefix == null || fileNameExtension == null) {
			throw new IllegalArgumentException();
		}
		if (fileNamePrefix.isEmpty() || fileNameExtension.isEmpty()) {
			throw new IllegalArgumentException("fileNamePrefix and fileNameExtension can't be empty");
		}

		String fileName = fileNamePrefix + fileNameExtension;
		String filePath;

		if (directoryPath.isEmpty()) {
			filePath = fileName;
		} else {
			// Always a forward slash, because class-path resource names use it on every platform:
			// "/config/templates" → "/config/templates/settings.properties".
			filePath = directoryPath + "/" + fileName;
		}

		return filePath;
	}

	/**
	 * Converts a string value to a specific type.
	 * @param type class with the type
	 * @param value string with the value
	 * @return object with the value
	 * @throws IllegalArgumentException if an argument is {@code null}
	 * @throws AssertionError if the type is not supported
	 * @throws NumberFormatException for an invalid number format (see
	 * {@link Float#valueOf(String)} or {@link Integer#valueOf(String)})
	 */
	public static Object convertToType(Class<?> type, String value) {
		if (type == null || value == null) {
			throw new IllegalArgumentException();
		}

		Object result;
		if (type.equals(String.class)) {
			result = value;
		} else if (type.equals(Integer.class)) {
			// Integer.valueOf does not trim, so " 5" throws a NumberFormatException. Float.valueOf
			// does accept surrounding whitespace.
			result = Integer.valueOf(value);
		} else if (type.equals(Float.class)) {
			result = Float.valueOf(value);
		} else if (type.equals(Boolean.class)) {
			// Never fails. Any unrecognized text becomes false.
			result = convertToBoolean(value);
		} else {
			// Unreachable for real keys, since ConfigKey's constructor already rejects every other
			// type.
			throw new AssertionError("type \"" + type.getName() + "\" not supported");
		}

		return result;
	}

	/**
	 * Converts a string value to a boolean.
	 * <p>
	 *     The matching of values is case-insensitive. Possibilities for positive case: "true", "yes", "1" or "on".
	 *     Negative case matches absolutely everything else.
	 * </p>
	 * @param value string value to be converted
	 * @return true or false
	 */
	public static Boolean convertToBoolean(String value) {
		// Explicit check, because a switch on a null string would throw a NullPointerException
		// instead.
		if (value == null) {
			throw new IllegalArgumentException();
		}
		// Lowercased before matching, so "YES" and "On" count as true, while "no" or "2" give
		// false.
		String boolString = value.toLowerCase();
		switch (boolString) {
			case "true":
			case "yes":
			case "1":
			case "on":
				return true;
			default:
				return false;
		}
	}
}
