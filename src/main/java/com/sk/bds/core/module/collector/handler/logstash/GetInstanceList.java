/*
 * Lists Logstash collectors for one client. The handler reads the SKCC-Client-ID request header
 * and passes its value to CollectorLogstashService.getCollectors. The asynchronous result object
 * or failure cause is then handed to ResponseBody to write the JSON response.
 */
package com.sk.bds.core.module.collector.handler.logstash;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorLogstashService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInstanceList implements Handler<RoutingContext> {
    private final CollectorLogstashService collectorLogstashService;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    public GetInstanceList(CollectorLogstashService collectorLogstashService){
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

        // Vert.x header lookup ignores case and returns null when the header is absent, so
        // clientId can be null when it reaches getCollectors.
        String clientId = routingContext.request().getHeader("SKCC-Client-ID");

        collectorLogstashService.getCollectors(clientId, ar -> {
            if(ar.succeeded()) {
                JsonObject resBody = ar.result();
                ResponseBody.responseSucceed(response, resBody);
            } else {
                ResponseBody.responseFail(ar.cause(), response);
            }
        });
    }
}
