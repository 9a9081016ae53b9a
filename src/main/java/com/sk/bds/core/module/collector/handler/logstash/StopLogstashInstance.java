/*
 * Handles an HTTP request to stop a Logstash collector. It folds the request parameters and any
 * JSON body into one JsonObject, passes that to CollectorLogstashService.stop, and answers through
 * ResponseBody with the service's JSON result or its failure.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StopLogstashInstance implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public StopLogstashInstance(CollectorLogstashService collectorLogstashService) {
        this.collectorLogstashService = collectorLogstashService;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        HttpServerResponse response = routingContext.response();
        response.putHeader("content-type", "application/json");

        JsonObject params = new JsonObject();
        // Each request parameter is stored as a string, and put overwrites, so a name given twice
        // keeps its last value.
        routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
        // The body is merged only when non-empty, and mergeIn lets body fields replace parameters
        // with the same key, e.g. ?collectorId=1 with body {"collectorId":2} passes the number 2.
        if(routingContext.getBody().length() > 0) {
          params.mergeIn(routingContext.getBodyAsJson());
        }

        collectorLogstashService.stop(params,
                as -> {
                    if (as.succeeded()) {
                        JsonObject resBody = as.result();
                        ResponseBody.responseSucceed(response, resBody);
                    } else {
                        ResponseBody.responseFail(as.cause(), response);
                    }
                });
    }
}
