/*
 * Handles an HTTP request to update a Logstash collector instance. It gathers request parameters
 * and any JSON body into one JsonObject, hands it to CollectorLogstashService.updateCollector, and
 * writes the asynchronous outcome through ResponseBody.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class UpdateLogstashInstance implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public UpdateLogstashInstance(CollectorLogstashService collectorLogstashService) {
        this.collectorLogstashService = collectorLogstashService;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        HttpServerResponse response = routingContext.response();
        response.putHeader("content-type", "application/json");

        JsonObject params = new JsonObject();
        // Parameter values are put as strings, with the last value winning for a repeated name.
        routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
        if(routingContext.getBody().length() > 0) {
          // mergeIn runs after the parameters are copied, so a body field replaces a parameter
          // with the same key, e.g. a body port of 5044 replaces ?port=1.
          params.mergeIn(routingContext.getBodyAsJson());
        }

        collectorLogstashService.updateCollector(params,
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
