/*
 * Handles an HTTP request for a Logstash collector's health status. It reads collectorId from the
 * request parameters, passes it to CollectorLogstashService.statusHealthCheck asynchronously, and
 * answers through ResponseBody with either the returned JSON or the failure.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StatusLogstashInstance implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;

    public StatusLogstashInstance(CollectorLogstashService collectorLogstashService) {
        this.collectorLogstashService = collectorLogstashService;
    }

    @Override
    public void handle(RoutingContext routingContext) {
        HttpServerResponse response = routingContext.response();
        // The header is set before the asynchronous call, so whichever ResponseBody method answers
        // later sends a JSON content type.
        response.putHeader("content-type", "application/json");

        JsonObject params = new JsonObject();
        routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
        if(routingContext.getBody().length() > 0) {
          params.mergeIn(routingContext.getBodyAsJson());
        }

        // Integer.parseInt throws NumberFormatException if collectorId is absent or not a decimal
        // integer, so such a request fails here before the service is called.
        int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

        collectorLogstashService.statusHealthCheck(collectorId,
                as -> {
                    if (as.succeeded()) {
                        JsonObject resBody = as.result();
                        // The service's JsonObject becomes the success body, while a failed result
                        // hands its cause to responseFail along with the response to write.
                        ResponseBody.responseSucceed(response, resBody);
                    } else {
                        ResponseBody.responseFail(as.cause(), response);
                    }
                });
    }
}
