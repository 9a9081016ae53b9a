/*
 * Copies Collector fields between a Collector and a Vert.x JsonObject in both directions, using
 * the fixed keys collectorId, collectorName, collectorType, hostName, pid, port and status.
 */
package com.sk.bds.core.module.collector.model;

import io.vertx.core.json.JsonObject;

public class CollectorConverter {

  /**
   * A field is set only when its JSON value has the expected type, and a missing key, null or a
   * wrongly typed value, such as the string "8080" for port, leaves that field unchanged. Numbers
   * are cut to int, so 8080.9 becomes 8080.
   */
  public static void fromJson(JsonObject json, Collector obj) {
    if (json.getValue("collectorId") instanceof Number) {
      obj.setCollectorId(((Number)json.getValue("collectorId")).intValue());
    }
    if (json.getValue("collectorName") instanceof String) {
      obj.setCollectorName((String)json.getValue("collectorName"));
    }
    if (json.getValue("collectorType") instanceof String) {
      obj.setCollectorType((String)json.getValue("collectorType"));
    }
    if (json.getValue("hostName") instanceof String) {
      obj.setHostName((String)json.getValue("hostName"));
    }
    if (json.getValue("pid") instanceof Number) {
      obj.setPid(((Number)json.getValue("pid")).intValue());
    }
    if (json.getValue("port") instanceof Number) {
      obj.setPort(((Number)json.getValue("port")).intValue());
    }
    if (json.getValue("status") instanceof String) {
      obj.setStatus((String)json.getValue("status"));
    }
  }

  /**
   * The int fields collectorId, pid and port are always written, even as 0. String fields are
   * written only when non-null, so the output has no key rather than a JSON null.
   */
  public static void toJson(Collector obj, JsonObject json) {
    json.put("collectorId", obj.getCollectorId());
    if (obj.getCollectorName() != null) {
      json.put("collectorName", obj.getCollectorName());
    }
    if (obj.getCollectorType() != null) {
      json.put("collectorType", obj.getCollectorType());
    }
    if (obj.getHostName() != null) {
      json.put("hostName", obj.getHostName());
    }
    json.put("pid", obj.getPid());
    json.put("port", obj.getPort());
    if (obj.getStatus() != null) {
      json.put("status", obj.getStatus());
    }
  }
}
