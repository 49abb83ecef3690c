package com.miravex.devicecommons.config;

import com.miravex.devicecommons.PropertiesUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class ConfigManager {

    private final static Logger LOGGER = LoggerFactory.getLogger(ConfigManager.class);

    /**
     * Private constructor to avoid instantiation of a static class.
     */
    private ConfigManager() {
        // Block instantiation
    }

    /**
     * Load properties from a YML file. Nested YML sections are flattened into
     * dot-separated keys. A file with a {@code null} value at any level is
     * rejected as invalid.
     * 
     * @param pathToYml absolute or relative path to the YML file
     * @return application properties
     */
    @SuppressWarnings("unchecked")
    public static Properties getYmlProperties(String pathToYml) {
        Properties appProps = new Properties();

        try (FileInputStream fis = new FileInputStream(pathToYml)) {
            // check if stream is actually available
            if (fis.available() <= 0) {
                LOGGER.error("cannot load yml({}).", pathToYml);
                return appProps;
            }

            Map<String, Object> ymlConfig = (Map<String, Object>) new Yaml().load(fis);

            // if the map is valid, convert YML values to properties and load
            // them to the application properties otherwise print ERROR
            if (isYmlMapValid(ymlConfig)) {
                appProps.putAll(getYmlMap("", ymlConfig));
            } else {
                LOGGER.error("cannot load yml({}).  Contents invalid.", pathToYml);
            }

        } catch (IOException | ClassCastException | YAMLException ex) {
            LOGGER.debug("getYmlProperties threw exception", ex);
            LOGGER.warn("cannot load yml({}).", pathToYml);
        }

        return appProps;
    }

    /**
     * Verify YML Map is valid or not
     * 
     * @param ymlConfig YML contents
     * @return {@code true} if map object is valid
     */
    public static boolean isYmlMapValid(Map<String, Object> ymlConfig) {
        if (null == ymlConfig || ymlConfig.isEmpty()) {
            return false;
        }

        try (Stream<Object> values = ymlConfig.values().stream()) {
            return values.noneMatch(ConfigManager::containsNull);
        }
    }

    private static boolean containsNull(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).values().stream().anyMatch(ConfigManager::containsNull);
        }
        return false;
    }

    /**
     * Loads properties from a file
     * 
     * @param propertyFile path to the property file
     * @return properties loaded from the file; empty if it could not be read
     */
    public static Properties getProperties(String propertyFile) {
        Properties properties;
        properties = new Properties();

        try (FileInputStream stream = new FileInputStream(propertyFile)) {
            if (stream.available() > 0) {
                properties.load(stream);
            } else {
                LOGGER.warn("cannot load (" + propertyFile + ").");
            }
        } catch (IOException e) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("getProperties threw exception", e);
            } else {
                LOGGER.warn("cannot load (" + propertyFile + ").");
            }
        }

        return properties;
    }

    /**
     * Read property file and load it to memory
     * 
     * @param loader class loader of the {@link Class}
     * @param propertyFile property file to load
     * @return property objects loaded from provided property file
     */
    public static Properties getPropertiesFromClassPath(ClassLoader loader, String propertyFile) {
        Properties properties = new Properties();

        try (InputStream stream = loader.getResourceAsStream(propertyFile)) {
            if (stream != null && stream.available() > 0) {
                properties.load(stream);
            } else {
                LOGGER.warn("cannot load (" + propertyFile + ").");
            }
        } catch (IOException e) {
            LOGGER.error("cannot load (" + propertyFile + ")", e);
        }

        return properties;
    }

    public static boolean writePropertiesToDisk(Properties properties, String propertyFile, String comment) {
        StringBuffer buff = new StringBuffer();

        buff.append("# ");
        buff.append(comment);
        buff.append("\n");
        for (String key : PropertiesUtils.getSortedKeys(properties)) {
            buff.append(key);
            buff.append(" = ");
            buff.append(properties.getProperty(key).replace("\\", "\\\\"));
            buff.append("\n");
        }
        try (FileOutputStream fos = new FileOutputStream(propertyFile)) {
            fos.write(buff.toString().getBytes());
            fos.flush();

            LOGGER.info("successfully wrote properties to {}.", propertyFile);
        } catch (IOException e) {
            LOGGER.error("failed to write " + propertyFile, e);
            return false;
        }
        return true;
    }

    /**
     * Retrieve property values from the YML map
     * 
     * @param key Map.Entry key
     * @param ymlConfig YML Map
     * @return Properties object
     */
    private static Properties getYmlMap(String key, Map<String, Object> ymlConfig) {
        Properties ymlProps = new Properties();

        for (Map.Entry<String, Object> ymlProp : ymlConfig.entrySet()) {

            Properties ymlEntry = getYmlEntry(key, ymlProp);
            ymlProps.putAll(ymlEntry);
        }

        return ymlProps;
    }

    /**
     * Method loads properties from a YML property
     * 
     * @param key Entry key
     * @param ymlProp YML property entry
     * @return Properties object
     */
    @SuppressWarnings("unchecked")
    private static Properties getYmlEntry(String key, Map.Entry<String, Object> ymlProp) {
        Properties ymlEntry = new Properties();
        String keyPrefix = getPrefix(key, ymlProp.getKey());

        if (ymlProp.getValue() instanceof Map) {
            ymlEntry.putAll(getYmlMap(keyPrefix, (Map<String, Object>) ymlProp.getValue()));
        } else {
            ymlEntry.put(keyPrefix, ymlProp.getValue().toString());
        }

        return ymlEntry;
    }

    /**
     * Return the key prefix for a nested YML property
     * 
     * @param key Entry key
     * @param prop YML property key
     * @return unique YML property key
     */
    private static String getPrefix(String key, String prop) {
        if (key == null || key.isEmpty()) {
            return prop;
        }
        return key + "." + prop;
    }
}
