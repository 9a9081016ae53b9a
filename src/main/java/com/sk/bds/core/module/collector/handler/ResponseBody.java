package com.sk.bds.core.module.collector.handler;

import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.serviceproxy.ServiceException;

public class ResponseBody {

  public static void responseSucceed(HttpServerResponse response, JsonObject resBody) {
    response.putHeader("content-type", "application/json; charset=utf-8")
      .setStatusCode(200).end(resBody.encode());
  }

  public static void responseFail(ServiceException result, HttpServerResponse response) {
    JsonObject errorMsg = new JsonObject();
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
