package edu.kit.valaris.config;

import java.io.IOException;

/**
 * Writes the default config values to config files in the working directory.
 */
public final class DumpConfigDefaults {
	private DumpConfigDefaults() {
	}

	public static void main(String[] args) {
		JavaPropertiesConfigBackend jpc = new JavaPropertiesConfigBackend();
		try {
			// An empty path means the working directory. Existing config files there are
			// overwritten.
			jpc.dumpDefaultsToFiles("");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
