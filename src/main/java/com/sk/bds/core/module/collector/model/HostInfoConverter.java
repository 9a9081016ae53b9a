/*
 * Maps HostInfo to and from a Vert.x JsonObject under keys named after its fields: host id and
 * name, SSH port, user name, password, collector name, and Flume and Logstash home paths.
 */
package com.sk.bds.core.module.collector.model;

import io.vertx.core.json.JsonObject;

public class HostInfoConverter {

  /**
   * Only Number values set hostId and sshPort, cut to int so 22.0 gives 22, and only String values
   * set the rest. Anything else, including an absent key or the string "22" for sshPort, leaves
   * that field unchanged.
   */
  public static void fromJson(JsonObject json, HostInfo obj) {
    if (json.getValue("collectorName") instanceof String) {
      obj.setCollectorName((String)json.getValue("collectorName"));
    }
    if (json.getValue("flumeHome") instanceof String) {
      obj.setFlumeHome((String)json.getValue("flumeHome"));
    }
    if (json.getValue("hostId") instanceof Number) {
      obj.setHostId(((Number)json.getValue("hostId")).intValue());
    }
    if (json.getValue("hostName") instanceof String) {
      obj.setHostName((String)json.getValue("hostName"));
    }
    if (json.getValue("logstashHome") instanceof String) {
      obj.setLogstashHome((String)json.getValue("logstashHome"));
    }
    if (json.getValue("password") instanceof String) {
      obj.setPassword((String)json.getValue("password"));
    }
    if (json.getValue("sshPort") instanceof Number) {
      obj.setSshPort(((Number)json.getValue("sshPort")).intValue());
    }
    if (json.getValue("userName") instanceof String) {
      obj.setUserName((String)json.getValue("userName"));
    }
  }

  /**
   * hostId and sshPort are always written, as 0 when unset, and each String field, password
   * included, is written whenever it is non-null.
   */
  public static void toJson(HostInfo obj, JsonObject json) {
    if (obj.getCollectorName() != null) {
      json.put("collectorName", obj.getCollectorName());
    }
    if (obj.getFlumeHome() != null) {
      json.put("flumeHome", obj.getFlumeHome());
    }
    json.put("hostId", obj.getHostId());
    if (obj.getHostName() != null) {
      json.put("hostName", obj.getHostName());
    }
    if (obj.getLogstashHome() != null) {
      json.put("logstashHome", obj.getLogstashHome());
    }
    if (obj.getPassword() != null) {
      json.put("password", obj.getPassword());
    }
    json.put("sshPort", obj.getSshPort());
    if (obj.getUserName() != null) {
      json.put("userName", obj.getUserName());
    }
  }
}
