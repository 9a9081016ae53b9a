/*
 * Validates a Flume configuration sent over HTTP. Request parameters and the JSON body are
 * combined into one JsonObject, which is passed to CollectorFlumeService.validateConfig. Its
 * asynchronous result or failure cause is written back through ResponseBody as a JSON response.
 */
package com.sk.bds.core.module.collector.handler.flume;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ValidateFlumeConfig implements Handler<RoutingContext> {
    private final CollectorFlumeService collectorFlumeService;

    public ValidateFlumeConfig(CollectorFlumeService collectorFlumeService){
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

        collectorFlumeService.validateConfig(params, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
