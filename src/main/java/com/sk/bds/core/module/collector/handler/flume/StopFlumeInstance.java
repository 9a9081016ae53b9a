/*
 * Stops a Flume collector on an HTTP request. Path and query parameters and any JSON body are
 * folded into one JsonObject, which is handed to CollectorFlumeService.stop. The asynchronous
 * outcome is written back through ResponseBody, success with the result object and failure with
 * its cause.
 */
package com.sk.bds.core.module.collector.handler.flume;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StopFlumeInstance  implements Handler<RoutingContext> {
    private final CollectorFlumeService collectorFlumeService;

    public StopFlumeInstance(CollectorFlumeService collectorFlumeService){
        this.collectorFlumeService = collectorFlumeService;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        final HttpServerResponse response = routingContext.response();
        response.putHeader("content-type", "application/json");
        JsonObject params = new JsonObject();

        // Request URI의 path parameter 추출
        routingContext.request().params().forEach(param -> {
            params.put(param.getKey(), param.getValue());
        });

        // Request Body data
        if (routingContext.getBody().length() > 0) {
            params.mergeIn(routingContext.getBodyAsJson());
        }

        collectorFlumeService.stop(params, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
