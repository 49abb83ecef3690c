/*
 * Checks that YAML files flatten into dotted property keys and that any key without a value
 * invalidates the whole file. It also checks that properties are written sorted with a comment
 * header and read back equal, and that missing files or unwritable paths yield empty results or
 * false instead of exceptions.
 */
package com.miravex.devicecommons.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.PropertiesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * YAML and properties loading and writing.
 */
public class ConfigLoadingTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the files don't
     * leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The content is written as UTF-8 into a new file in the per-test folder.
     */
    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void yamlFlattensIntoDottedProperties() throws Exception {
        // Nested maps become dotted keys, and scalars come back as strings: port 8080 reads as
        // "8080".
        Properties properties = ConfigManager.getYmlProperties(file("app.yml", "server:\n  port: 8080\n  tls:\n    enabled: true\nname: vpos\n").getPath());
        assertEquals("8080", properties.getProperty("server.port"));
        assertEquals("true", properties.getProperty("server.tls.enabled"));
        // get, not getProperty, shows that the stored value itself is a String.
        assertEquals("vpos", properties.get("name"));

        // A single valueless key empties the whole result instead of dropping only that key.
        assertTrue("a null top-level value is invalid",
                ConfigManager.getYmlProperties(file("bad.yml", "name:\n").getPath()).isEmpty());
        assertTrue("so is a nested one",
                ConfigManager.getYmlProperties(file("nested.yml", "server:\n  port:\n").getPath()).isEmpty());
        // A missing file gives an empty Properties, not an exception.
        assertTrue(ConfigManager.getYmlProperties(new File(folder.getRoot(), "missing.yml").getPath()).isEmpty());
        assertFalse(ConfigManager.isYmlMapValid(Collections.emptyMap()));
    }

    @Test
    public void propertiesAreWrittenSortedAndReadBack() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("b", "2");
        properties.setProperty("a", "1");
        File written = new File(folder.getRoot(), "out.properties");

        assertTrue(ConfigManager.writePropertiesToDisk(properties, written.getPath(), "test"));
        // "b" was set before "a" but is written second; each line has the form "key = value",
        // after the "# comment" header.
        assertEquals(Arrays.asList("# test", "a = 1", "b = 2"), Files.readAllLines(written.toPath()));
        assertEquals(properties, ConfigManager.getProperties(written.getPath()));
        assertEquals(Arrays.asList("a", "b"), PropertiesUtils.getSortedKeys(properties));
        assertTrue(ConfigManager.getProperties(new File(folder.getRoot(), "none").getPath()).isEmpty());
        // A directory path can't be written as a file, so the call reports false.
        assertFalse(ConfigManager.writePropertiesToDisk(properties, folder.getRoot().getPath(), "a folder"));

        // The resource is found through the class loader, and the test expects it to contain the
        // key "sdk".
        assertTrue(ConfigManager.getPropertiesFromClassPath(getClass().getClassLoader(), "robolectric.properties").containsKey("sdk"));
    }
}
