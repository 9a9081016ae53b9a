/*
 * Updates a Flume collector's configuration from an HTTP request. Request parameters and the JSON
 * body are merged into one JsonObject and passed to CollectorFlumeService.updateConfig. Its
 * asynchronous result or failure cause is written to the JSON response through ResponseBody.
 */
package com.sk.bds.core.module.collector.handler.flume;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class UpdateFlumeConfig implements Handler<RoutingContext> {
    private final CollectorFlumeService collectorFlumeService;

    public UpdateFlumeConfig(CollectorFlumeService collectorFlumeService){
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

        // parseInt throws NumberFormatException when collectorId is absent or not numeric, so such
        // a request fails here, before updateConfig is called.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

        collectorFlumeService.updateConfig(params, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
