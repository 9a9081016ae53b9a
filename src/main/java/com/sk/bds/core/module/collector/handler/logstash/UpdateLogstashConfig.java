/*
 * Handles an HTTP request to update a Logstash collector's configuration. Request parameters and
 * any non-empty JSON body are merged into one JsonObject and sent to
 * CollectorLogstashService.updateConfig, whose asynchronous result ResponseBody writes as success
 * or failure JSON.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class UpdateLogstashConfig implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public UpdateLogstashConfig(CollectorLogstashService collectorLogstashService) {
        this.collectorLogstashService = collectorLogstashService;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        HttpServerResponse response = routingContext.response();
        response.putHeader("content-type", "application/json");

        JsonObject params = new JsonObject();
        routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
        if(routingContext.getBody().length() > 0) {
          // Body keys override request parameters of the same name, so a value sent in both places
          // arrives in the form given in the body.
          params.mergeIn(routingContext.getBodyAsJson());
        }

        // parseInt throws NumberFormatException when collectorId is missing or non-numeric, so
        // such a request fails here and updateConfig never runs.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

        collectorLogstashService.updateConfig(params,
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
