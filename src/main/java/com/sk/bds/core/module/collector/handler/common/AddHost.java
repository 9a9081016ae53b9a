/*
 * Handles adding a host. It gathers request parameters and the JSON body into one object, reads
 * the client id header, and passes both to CollectorCommonService.addHost. The asynchronous result
 * is written through ResponseBody, either as 200 JSON or as an error status.
 */
package com.sk.bds.core.module.collector.handler.common;

import com.sk.bds.core.module.collector.handler.ResponseBody;
import com.sk.bds.core.module.collector.service.CollectorCommonService;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddHost implements Handler<RoutingContext> {

  private static final Logger logger = LoggerFactory.getLogger(AddHost.class);

  private final CollectorCommonService collectorCommonService;

  public AddHost(CollectorCommonService collectorCommonService) {
    this.collectorCommonService = collectorCommonService;
  }

  @Override
  public void handle(RoutingContext routingContext) {

    HttpServerResponse response = routingContext.response();
    response.putHeader("content-type", "application/json");
    JsonObject params = new JsonObject();
    routingContext.request().params().forEach(param -> params.put(param.getKey(), param.getValue()));
    // Parameters are copied first and the body is merged over them, so a body key overrides a
    // parameter of the same name; for example, ?name=a with body {"name":"b"} yields name "b". The
    // body must decode as a JSON object.
    if (routingContext.getBody().length() > 0) {
      params.mergeIn(routingContext.getBodyAsJson());
    }

    // An absent header yields null, which is passed on unchanged.
    String clientId = routingContext.request().getHeader("SKCC-Client-ID");

    collectorCommonService.addHost(clientId, params, ar -> {
      if (ar.succeeded()) {
        logger.info("Method : POST , URL:/collector/hosts  , Add Host ");
        JsonObject resBody = ar.result();
        ResponseBody.responseSucceed(response, resBody);
      } else {
        ResponseBody.responseFail(ar.cause(), response);
      }
    });
  }
}
