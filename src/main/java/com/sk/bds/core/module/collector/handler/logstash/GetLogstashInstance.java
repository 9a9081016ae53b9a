/*
 * Returns one Logstash collector's details. The handler parses the collectorId request parameter
 * as an int and asks CollectorLogstashService.getCollector for that collector. When the call
 * completes, ResponseBody writes the result object or the failure cause as the JSON reply.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class GetLogstashInstance  implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public GetLogstashInstance(CollectorLogstashService collectorLogstashService) {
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
        // A missing collectorId gives parseInt a null, and a non-numeric one gives it bad text.
        // Either way parseInt throws NumberFormatException before getCollector is called.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));


        collectorLogstashService.getCollector(collectorId, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
