/*
 * Replies to Vert.x event-bus messages in one envelope. A success reply carries statusCode 200 and
 * a data field holding rows, one row, a JSON object, or a status's reason phrase. A failure fails
 * the message with 500 and an error built from the status code, its phrase and a developer
 * message.
 */
package com.sk.bds.core.module.collector.utils;

import com.sk.bds.core.module.collector.response.HttpResponse;

import io.vertx.core.eventbus.Message;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Optional;

public class EbResponse {
  public static void responseObjects(Message<?> message, List<JsonObject> rsList) {
    JsonObject result = new JsonObject().put("statusCode", 200).put("data", rsList);

    message.reply(result);
  }

  public static void responseObject(Message<?> message, List<JsonObject> rsList) {
    // Sends only the first row; an empty list throws IndexOutOfBoundsException.
    JsonObject result =
        new JsonObject().put("statusCode", 200).put("data", Optional.ofNullable(rsList.get(0)).get());
    message.reply(result);
  }

  public static void responseStatus(Message<?> message, CollectorHttpStatus status) {
    JsonObject result = new JsonObject()
        .put("statusCode", 200)
        .put("data", new JsonObject().put("message", status.getReasonPhrase()));

    message.reply(result);
  }

    public static void responseJson(Message<?> message, JsonObject jsonObject) {

      JsonObject result = new JsonObject().put("statusCode", 200).put("data", jsonObject);
      message.reply(result);
    }

  public static void responseFail(Message<?> message, CollectorHttpStatus status, String devMessage) {

    // The status value is parsed as a number, so "02301" becomes 2301.
    message.fail(500, HttpResponse
        .createError(Integer.parseInt(status.value()), status.getReasonPhrase(), devMessage));

  }
}
