/*
 * Tests JavaPropertiesConfigBackend against files in a new temporary directory for each test.
 * Reading an empty directory creates the settings, controls and parameters files, and reading
 * again picks up edits. A value that is no number fails the read with an IOException that names
 * the key. Both dumped defaults and files created from the templates must name every ConfigKey and
 * give back its default.
 */
package edu.kit.valaris.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 13 and 14: config files read from a directory, created from the templates, and dumped.
 */
class ConfigFilesTest {

    /**
     * JUnit gives each test its own empty directory, so no test sees another's files.
     */
    @TempDir
    Path dir;

    /**
     * Calls the getter that matches the key's type, so the value can be compared by equals with
     * getDefaultValue; any other type is read as a string.
     */
    private Object read(JavaPropertiesConfigBackend backend, ConfigKey key) {
        if (key.getType() == Integer.class) {
            return backend.getInt(key);
        } else if (key.getType() == Float.class) {
            return backend.getFloat(key);
        } else if (key.getType() == Boolean.class) {
            return backend.getBoolean(key);
        }
        return backend.getString(key);
    }

    @Test
    void missingFilesAreCreatedFromTemplatesAndChangesAreRead() throws IOException {
        JavaPropertiesConfigBackend backend = new JavaPropertiesConfigBackend();
        backend.readFromFiles(dir.toString());
        for (String name : new String[] {"settings", "controls", "parameters"}) {
            assertTrue(Files.exists(dir.resolve(name + ".properties")), name);
        }

        Path parameters = dir.resolve("parameters.properties");
        // This relies on the template holding exactly "gamelogic_countdown_length=5"; if that text
        // differed, the replace would change nothing and the check for 7 would fail.
        Files.writeString(parameters, Files.readString(parameters)
                .replace("gamelogic_countdown_length=5", "gamelogic_countdown_length=7"));
        // Overwrites controls with a single key, leaving every other control missing from the
        // file.
        Files.writeString(dir.resolve("controls.properties"), "key_accelerate=KEY_UP\n");
        backend.readFromFiles(dir.toString());
        assertEquals(7, backend.getInt(ConfigKey.GAMELOGIC_COUNTDOWN_LENGTH));
        assertEquals("KEY_UP", backend.getString(ConfigKey.KEY_ACCELERATE));
        // A key missing from its file falls back to the default.
        assertEquals("KEY_S", backend.getString(ConfigKey.KEY_BRAKE));
    }

    @Test
    void aValueThatIsNoNumberStopsTheRead() throws IOException {
        Files.writeString(dir.resolve("parameters.properties"), "gamelogic_countdown_length=five\n");
        JavaPropertiesConfigBackend backend = new JavaPropertiesConfigBackend();
        IOException e = assertThrows(IOException.class, () -> backend.readFromFiles(dir.toString()));
        assertTrue(e.getMessage().contains("gamelogic_countdown_length"));
    }

    @Test
    void dumpedFilesAndTemplatesHoldEveryDefault() throws IOException {
        Path dumped = Files.createDirectory(dir.resolve("dumped"));
        // The templates directory stays empty, so reading it fills it from the templates, which
        // are then checked like the dump.
        Path templates = Files.createDirectory(dir.resolve("templates"));
        new JavaPropertiesConfigBackend().dumpDefaultsToFiles(dumped.toString());
        JavaPropertiesConfigBackend fromDump = new JavaPropertiesConfigBackend();
        fromDump.readFromFiles(dumped.toString());
        JavaPropertiesConfigBackend fromTemplates = new JavaPropertiesConfigBackend();
        fromTemplates.readFromFiles(templates.toString());

        for (ConfigKey key : ConfigKey.values()) {
            // The file is chosen from the key's type prefix, and the key must appear in it as
            // "name=".
            String line = key.getKeyString() + "=";
            String file = key.getConfigKeyType().getFilenamePrefix() + ".properties";
            assertTrue(Files.readString(dumped.resolve(file)).contains(line), "dump lacks " + key);
            assertTrue(Files.readString(templates.resolve(file)).contains(line), "template lacks " + key);
            assertEquals(key.getDefaultValue(), read(fromDump, key), key.name());
            assertEquals(key.getDefaultValue(), read(fromTemplates, key), key.name());
        }
    }
}
