/*
 * Deletes the configuration of a Logstash collector. The handler reads the collectorId request
 * parameter as an int and passes it to CollectorLogstashService.deleteConfig, and ResponseBody
 * writes the asynchronous result or failure cause. Unlike the other handlers here, it reads no
 * request body.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class DeleteLogstashConfig  implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;
    public DeleteLogstashConfig(CollectorLogstashService collectorLogstashService){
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

        // parseInt throws NumberFormatException when collectorId is missing or not numeric, so
        // deleteConfig is not called for such a request.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

        collectorLogstashService.deleteConfig(collectorId, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
