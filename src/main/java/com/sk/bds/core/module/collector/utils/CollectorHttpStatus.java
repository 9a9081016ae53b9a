package com.sk.bds.core.module.collector.utils;

/**
 * HTTP Response Code System
 * 
 * <p>
 * 설명 : Http Status Code의 메시지를 Enum을 통해 관리한다. Http Status Code 는 값(value)과, 설명(reasonPhrase), 오류발생시 시스템
 * Exception 메시지(exceptionMessage)로 구성된다.
 */
public enum CollectorHttpStatus {
  // Success
  STARTED("200", "Collector is started", " "),
  STOPPED("200", "Collector is stoped.", " "),
  CONF_INSERTED("200", "Collector set-up is registered", " "),
  CONF_DELETED("200", "Collector set-up is deleted.", " "),
  CONF_UPDATED("200", "Collector set-up is adjusted.", " "),
  CONF_VALIDATED("200", "Collector set-up is verified", " "),
  INSERTED("200", "Collector is registered", " "),
  UPDATED("200", "Collector is adjusted.", " "),
  DELETED("200", "Collector is deleted.", " "),
  STATUS_HEALTHY("200", "Collector  is normal.", " "),
  HOST_INSERTED("200", "Host is registered.", " "),
  HOST_UPDATED("200", "Host is adjusted.", " "),
  HOST_DELETED("200", "Host is deleted.", " "),

  // x00 Collector service unusual
  STATUS_STOPPED("200", "Collector status is STOP", " "),
  /**
   * Status reports in this group still carry "200". Only the ALREADY_*, *_EXISTS, *_NOT_EXISTS and
   * CONF_VALIDATE_FAILED constants use 4xx codes.
   */
  STATUS_UNHEALTHY("200", "Collector status is unusual", " "),
  ALREADY_STARTED("400", "Collector was already started", " "),
  ALREADY_STOPPED("400", "Collector was already stoped", " "),
  INSTANCE_NOT_EXISTS("404", "There is no instance", " "),
  CONF_VALIDATE_FAILED("400", "Collector set-up is not verified", " "),
  CONF_NOT_EXISTS("404", "request Collector set-up not exist", " "),
  CONF_EXISTS("400", "request Collector set-up already exist.", " "),
  HOST_NOT_EXISTS("404", "request Host not exist.", " "),
  HOST_EXISTS("400", "request host already exist", " "),

  /**
   * These codes are kept as strings with a leading zero. Integer.parseInt drops it, so "02301"
   * compares and is sent as 2301.
   */
  DB_CONNECTION_FAILED("02301", "DB connection fail.", " "),
  DB_QUERYING_FAILED("02302", "DB query excute fail", " "),

  UNEXPECTED_TYPE("02401", "Unexpected type", " "),
  STATUS_STOP("02402", "Collector is not working", " "),

  UNEXPECTED_ERROR("02999", "Unexpected error", " ");

  // --------------------------------------------------------------------------
  // Member
  // --------------------------------------------------------------------------
  /* HTTP 상태 코드 */
  private final String value;

  /* HTTP 상태 코드에 대한 설명 */
  private final String reasonPhrase;

  /* HTTP 상태 오류 발생시 시스템에 기록될 오류 메시지 */
  private final String exceptionMessage;

  // --------------------------------------------------------------------------
  // Constructor
  // --------------------------------------------------------------------------

  /**
   * HTTP Status Code의 값, 설명, 시스템 오류 메시지를 설정한다.
   *
   * @param value HTTP Status Code
   * @param reasonPhrase HTTP Status Code에 대한 간략한 설명 메시지
   * @param exceptionMessage HTTP Status Code 요청 처리 실패시, 시스템 에러 메시지
   */
  CollectorHttpStatus(String value, String reasonPhrase, String exceptionMessage) {
    this.value = value;
    this.reasonPhrase = reasonPhrase;
    this.exceptionMessage = exceptionMessage;
  }

  /**
   * 설명 : HTTP Status Code의 Value
   *
   * @return HTTP Status Code
   */
  public String value() {
    return this.value;
  }

  /**
   * 설명 : HTTP Status Code의 설명
   *
   * @return HTTP Status Code에 대한 설명
   */
  public String getReasonPhrase() {
    return reasonPhrase;
  }

  /**
   * 설명 : 처리 실패시 시스템에 기록할 에러 메시지
   *
   * @return 시스템 에러 메시지
   */
  public String getExceptionMessage() {
    return exceptionMessage;
  }

  /**
   * Returns the code, not the constant name, so string concatenation of DB_CONNECTION_FAILED
   * yields "02301".
   */
  public String toString() {
    return this.value;
  }

  /**
   * 숫자 상태 코드에 해당하는 상수를 찾는다.
   *
   * @param statusCode HttpStatus Code
   */
  public static CollectorHttpStatus valueOf(int statusCode) {
    // The first match in declaration order wins. Many constants share a code, so valueOf(200)
    // always gives STARTED and valueOf(400) gives ALREADY_STARTED. valueOf(2301) finds
    // DB_CONNECTION_FAILED because parseInt("02301") is 2301.
    for (CollectorHttpStatus status : values()) {
      if (Integer.parseInt(status.value) == statusCode) {
        return status;
      }
    }

    throw new IllegalArgumentException("No matching constant for [" + statusCode + "]");
  }
}
