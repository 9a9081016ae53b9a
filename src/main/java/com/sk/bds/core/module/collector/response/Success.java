/*
 * Immutable success body; Jackson writes statusCode as a number and, through getData, the Vert.x
 * object as raw JSON text.
 */
package com.sk.bds.core.module.collector.response;

import com.fasterxml.jackson.annotation.JsonRawValue;

import io.vertx.core.json.JsonObject;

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

  /** The payload as Vert.x encodes it, written by Jackson as raw JSON. */
  @JsonRawValue
  public String getData() {
    // Encoding first lets Jackson splice the Vert.x object in unchanged rather than serialise its
    // internals.
    return data == null ? null : data.encode();
  }
}
