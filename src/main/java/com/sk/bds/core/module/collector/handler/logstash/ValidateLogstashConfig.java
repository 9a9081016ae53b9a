/*
 * Handles an HTTP request that checks a Logstash configuration. It builds one JsonObject from the
 * request parameters plus any JSON body, sends it to CollectorLogstashService.validateConfig, and
 * returns the service's JSON or its failure through ResponseBody.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ValidateLogstashConfig implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public ValidateLogstashConfig(CollectorLogstashService collectorLogstashService) {
        this.collectorLogstashService = collectorLogstashService;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        HttpServerResponse response = routingContext.response();
        response.putHeader("content-type", "application/json");

        JsonObject params = new JsonObject();
        routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
        // Only a non-empty body is merged, and because it is merged last its keys take precedence
        // over request parameters of the same name.
        if(routingContext.getBody().length() > 0) {
          params.mergeIn(routingContext.getBodyAsJson());
        }

        collectorLogstashService.validateConfig(params,
                as -> {
                    if (as.succeeded()) {
                        JsonObject resBody = as.result();
                        // Both outcomes go through ResponseBody, so this handler never writes the
                        // response body itself.
                        ResponseBody.responseSucceed(response, resBody);
                    } else {
                        ResponseBody.responseFail(as.cause(), response);
                    }
                });
    }
}
