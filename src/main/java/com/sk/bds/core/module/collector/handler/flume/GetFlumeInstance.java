/*
 * Handles reading one collector instance. The collectorId request value is parsed as an int and
 * passed to CollectorFlumeService.getCollector. The returned JSON, or the mapped failure, is
 * written through ResponseBody.
 */
package com.sk.bds.core.module.collector.handler.flume;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorFlumeService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class GetFlumeInstance implements Handler<RoutingContext> {

  private final CollectorFlumeService collectorFlumeService;

  public GetFlumeInstance(CollectorFlumeService collectorFlumeService) {
    this.collectorFlumeService = collectorFlumeService;
  }

  @Override
  public void handle(RoutingContext routingContext) {
    HttpServerResponse response = routingContext.response();
    response.putHeader("content-type", "application/json");
    JsonObject params = new JsonObject();
    routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
    if (routingContext.getBody().length() > 0) {
      params.mergeIn(routingContext.getBodyAsJson());
    }
    // Only the request parameter decides the id, so a collectorId in the body has no effect here.
    // A missing or non-numeric value makes parseInt throw.
    int collectorId = Integer.parseInt(routingContext.request().getParam("collectorId"));

    // The JSON from getCollector is sent unchanged with status 200.
    collectorFlumeService.getCollector(collectorId, ar -> {
      if (ar.succeeded()) {
        JsonObject resBody = ar.result();
        ResponseBody.responseSucceed(response, resBody);
      } else {
        ResponseBody.responseFail(ar.cause(), response);
      }
    });
  }
}
