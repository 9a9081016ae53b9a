/*
 * Answers a health-status request for a Flume collector. It reads the collectorId request
 * parameter as an int and calls CollectorFlumeService.statusHealthCheck with it. The asynchronous
 * result goes to ResponseBody.responseSucceed, and a failure cause goes to responseFail.
 */
package com.sk.bds.core.module.collector.handler.flume;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StatusFlumeInstance implements Handler<RoutingContext> {
    private final CollectorFlumeService collectorFlumeService;

    public StatusFlumeInstance(CollectorFlumeService collectorFlumeService){
        this.collectorFlumeService = collectorFlumeService;
    }
    @Override
    public void handle(RoutingContext routingContext) {
        // The JSON content type is set before the asynchronous call, so it is already on the
        // response whichever ResponseBody method writes the reply.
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

        // A missing or non-numeric collectorId makes parseInt throw NumberFormatException, so
        // statusHealthCheck is never reached.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

        collectorFlumeService.statusHealthCheck(collectorId, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
