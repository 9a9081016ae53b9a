/*
 * Immutable error body serialised by Jackson. The shorter constructors delegate to the
 * four-argument one with null for the parts left out, and NON_NULL drops those nulls from the
 * JSON, so new Failure(404, "x") writes only statusCode and message.
 */
package com.sk.bds.core.module.collector.response;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Failure envelope: statusCode and message, with developerMessage and moreInfo where given.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Failure {

  /**
   * An int is never null, so statusCode is always written.
   */
  private final int statusCode;
  private final String message;
  private final String developerMessage;
  private final String moreInfo;

  public Failure(int statusCode) {
    this(statusCode, null, null, null);
  }

  public Failure(int statusCode, String message) {
    this(statusCode, message, null, null);
  }

  public Failure(int statusCode, String message, String developerMessage) {
    this(statusCode, message, developerMessage, null);
  }

  public Failure(int statusCode, String message, String developerMessage, String moreInfo) {
    this.statusCode = statusCode;
    this.message = message;
    this.developerMessage = developerMessage;
    this.moreInfo = moreInfo;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getMessage() {
    return message;
  }

  public String getDeveloperMessage() {
    return developerMessage;
  }

  public String getMoreInfo() {
    return moreInfo;
  }
}
