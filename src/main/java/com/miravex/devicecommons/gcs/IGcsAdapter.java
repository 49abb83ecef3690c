/*
 * Declares a single accessor returning a java.util.Properties set.
 */
package com.miravex.devicecommons.gcs;

import java.util.Properties;

public interface IGcsAdapter {

	Properties getProperties();

}
