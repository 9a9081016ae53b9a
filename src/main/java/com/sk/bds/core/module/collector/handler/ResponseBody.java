/*
 * Turns collector service outcomes into HTTP replies. On success it writes the result JSON with
 * status 200. On failure it maps the cause to a ServiceException: the failure code becomes the
 * HTTP status, and the message and debug info fill a JSON error body.
 */
package com.sk.bds.core.module.collector.handler;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.serviceproxy.ServiceException;

public class ResponseBody {

  /**
   * Sets the charset content type, replacing any value a handler put earlier, then ends the
   * response, so nothing can be written to it afterwards.
   */
  public static void responseSucceed(HttpServerResponse response, JsonObject resBody) {
    response.putHeader("content-type", "application/json; charset=utf-8")
      .setStatusCode(200).end(resBody.encode());
  }

  /**
   * A cause that is not a ServiceException, such as an event-bus reply timeout, answers 500 with
   * its message.
   */
  public static void responseFail(Throwable cause, HttpServerResponse response) {
    ServiceException result = cause instanceof ServiceException ? (ServiceException) cause
      : new ServiceException(500, cause.getMessage());
    JsonObject errorMsg = new JsonObject();
    // Only failure code 500 adds subErrorCode. Keys missing from the debug info are written as
    // null, and a wrapped cause always has empty debug info.
    if (result.failureCode() == 500) {
      errorMsg.put("statusCode", 500);
      errorMsg.put("subErrorCode", result.getDebugInfo().getValue("subErrorCode"));
      errorMsg.put("message", result.getMessage());
      errorMsg.put("exceptionMessage", result.getDebugInfo().getValue("exceptionMessage"));
    } else {
      errorMsg.put("statusCode", result.failureCode());
      errorMsg.put("message", result.getMessage());
      errorMsg.put("exceptionMessage", result.getDebugInfo().getValue("exceptionMessage"));
    }
    response.putHeader("content-type", "application/json; charset=utf-8")
      .setStatusCode(result.failureCode())
      .end(errorMsg.encode());
  }
}
