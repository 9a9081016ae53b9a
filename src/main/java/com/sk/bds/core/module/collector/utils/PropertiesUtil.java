/*
 * Loads the settings file from the classpath root on every call and copies each key into a new
 * map, which getJsonProperties wraps as a JsonObject.
 */
package com.sk.bds.core.module.collector.utils;

import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the service settings file, config-collector.properties, from the classpath.
 */
public class PropertiesUtil {

  private static final String SETTINGS_FILE = "config-collector.properties";

  public static Map<String, Object> getProperties() {
    Properties properties = new Properties();
    try (InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
      if (in == null) {
        // A missing file and a read error both end as UncheckedIOException, so callers need not
        // handle a checked exception.
        throw new IOException(SETTINGS_FILE + " is not on the classpath");
      }
      properties.load(in);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Map<String, Object> map = new HashMap<>();
    // Properties holds only strings, so every value in the map is a String; for example, a port
    // setting of 8080 arrives as "8080".
    properties.stringPropertyNames().forEach(key -> map.put(key, properties.getProperty(key)));
    return map;
  }

  public static JsonObject getJsonProperties() {
    return new JsonObject(getProperties());
  }
}
