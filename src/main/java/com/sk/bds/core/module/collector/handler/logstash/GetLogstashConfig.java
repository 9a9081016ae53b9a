/*
 * Fetches the configuration of one Logstash collector. The collectorId request parameter is parsed
 * as an int and passed to CollectorLogstashService.getConfig. ResponseBody then writes the
 * asynchronous result as JSON, or reports the failure cause.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class GetLogstashConfig implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;
    public GetLogstashConfig(CollectorLogstashService collectorLogstashService){
        this.collectorLogstashService = collectorLogstashService;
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

        // parseInt throws NumberFormatException if collectorId is missing or not numeric, e.g.
        // "12a", so getConfig is not reached.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

        collectorLogstashService.getConfig(collectorId, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
