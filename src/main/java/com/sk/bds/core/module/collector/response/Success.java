package com.sk.bds.core.module.collector.response;

import io.vertx.core.json.JsonObject;

import java.util.Map;

/**
 * Success envelope: {"statusCode": ..., "data": {...}}.
 */
public class Success {

  private final int statusCode;
  private final JsonObject data;

  public Success(int statusCode, JsonObject data) {
    this.statusCode = statusCode;
    this.data = data;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The payload as a plain map, so that Jackson writes it as a JSON object. */
  public Map<String, Object> getData() {
    return data == null ? null : data.getMap();
  }
}
