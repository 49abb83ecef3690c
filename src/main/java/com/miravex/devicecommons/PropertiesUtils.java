/*
 * Returns the string keys of a Properties object, including those from its defaults, as a new list
 * in natural String order, where uppercase letters sort before lowercase.
 */
package com.miravex.devicecommons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class PropertiesUtils {
    private PropertiesUtils() {
    }

    public static List<String> getSortedKeys(Properties properties) {
        final List<String> sortedKeys = new ArrayList<>();

        sortedKeys.addAll(properties.stringPropertyNames());
        Collections.sort(sortedKeys);

        return sortedKeys;
    }
}
