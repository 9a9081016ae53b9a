/*
 * Looks up a client's cached configuration as JSON from the Hazelcast map dpCoreCache, using the
 * first Hazelcast instance already running in this JVM. The lookup returns null for a null id, for
 * a missing entry, or for any failure, which is logged.
 */
package com.sk.bds.core.module.collector.utils;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import io.vertx.core.json.JsonObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheUtil {
  private static Logger logger = LoggerFactory.getLogger(CacheUtil.class);

  private static HazelcastInstance hz = null;

  private static Map<String, Object> properties = null;

  static {
    try {
      // With no running instance, get() throws and the class fails to load, so a Hazelcast member
      // must be started before first use.
      hz = Hazelcast.getAllHazelcastInstances().stream().findFirst().get();
    } catch (Throwable ex) {
      throw new ExceptionInInitializerError(ex);
    }

    try {
      properties = PropertiesUtil.getProperties();
    } catch (Throwable ex) {
      throw new ExceptionInInitializerError(ex);
    }
  }

  public static JsonObject getCacheConfig(String clientId) {
    try {
      if (clientId == null) {
        return null;
      }
      Map<String, String> cacheMap = hz.getMap("dpCoreCache");
      if (!cacheMap.containsKey(clientId)) {
        return null;
      }
      JsonObject config = new JsonObject(cacheMap.get(clientId));
      return config;
    } catch (Exception e) {
      logger.error("Getting a cacheMap from the hazelcast failed for clientId " + clientId, e);
      return null;
    }
  }
}
