/*
 * Creates a Logstash collector from an HTTP request. Request parameters and the optional JSON body
 * are folded into one JsonObject and given to CollectorLogstashService.addCollector. When the
 * asynchronous call finishes, ResponseBody writes either the result object or the failure cause as
 * the JSON response.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class AddLogstashInstance implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public AddLogstashInstance(CollectorLogstashService collectorLogstashService) {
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

        collectorLogstashService.addCollector(params, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
