/*
 * Builds the JSON bodies that the collector endpoints send back. createResult wraps a status code
 * and data in a Success object, and each createError overload wraps a status code and messages in
 * a Failure object. Each object is then serialized through ConverterUtil. When serialization
 * throws JsonProcessingException, a method falls back to the private createDefaultError, which
 * builds a Failure with status 500 and a fixed message. Results come back as a JsonObject and
 * errors as a String.
 */
package com.sk.bds.core.module.collector.response;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.sk.bds.core.module.collector.utils.ConverterUtil;

import io.vertx.core.json.JsonObject;

public class HttpResponse {

    /**
     * Declared to return Object because the success path returns the converted JsonObject, while
     * the fallback path returns the String from createDefaultError, so callers must handle both
     * types.
     */
    public static Object createResult(int statusCode, JsonObject data) {

        Success result = new Success(statusCode, data);
        JsonObject resultAsJson = null;

        try {
            resultAsJson = ConverterUtil.convertObjectToJsonObject(result);
            return resultAsJson;

        } catch (JsonProcessingException e) {
            return createDefaultError();
        }
    }

    public static String createError(int statusCode) {

        Failure failureObject = new Failure(statusCode);
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);

        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();

        }
        return failureAsJson;

    }

    /**
     * Overloads without a status code pass 0 as the code, so createError("bad input") yields a
     * Failure with status 0 and that message.
     */
    public static String createError(String message) {

        Failure failureObject = new Failure(0, message);
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);
        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();
        }
        return failureAsJson;
    }

    public static String createError(String message, String devMessage) {

        Failure failureObject = new Failure(0, message, devMessage);
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);
        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();
        }
        return failureAsJson;
    }

    public static String createError(int statusCode, String message) {

        Failure failureObject = new Failure(statusCode, message);
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);
        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();
        }
        return failureAsJson;
    }

    public static String createError(int statusCode, String message, String devMessage) {

        Failure failureObject = new Failure(statusCode, message, devMessage);
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);
        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();
        }
        return failureAsJson;
    }

    /**
     * The widest overload, which adds moreinfo as a fourth Failure field after the code and both
     * messages.
     */
    public static String createError(int statusCode, String message, String devMessage, String moreinfo) {

        Failure failureObject = new Failure(statusCode, message, devMessage, moreinfo);
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);
        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();
        }
        return failureAsJson;
    }

    /**
     * Serves as the fallback for every other method here and builds the same Failure each time:
     * status 500 with a fixed message.
     */
    private static String createDefaultError() {

        Failure failureObject = new Failure(500, "An unknown Error Occurred.");
        String failureAsJson = null;

        try {
            failureAsJson = ConverterUtil.convertObjectToString(failureObject);
        } catch (JsonProcessingException e) {
            failureAsJson = createDefaultError();
        }
        return failureAsJson;
    }

}
