/*
 * Declares the asynchronous host operations offered over the Vert.x event bus. @ProxyGen has code
 * generation produce the client proxy and the server-side handler. Each method delivers its
 * outcome as a JsonObject to the result handler instead of returning it.
 */
package com.sk.bds.core.module.collector.service;

import io.vertx.codegen.annotations.ProxyGen;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

/*WEB-CLIENT  => ROUTE.JAVA  => Event Bus (Service Proxy).
                                  ---------------------
                                     service.collector.common
                                              |
                                              |
                                  COLLECTOR SERVICE VERTICLE (EVENT BUS : Register Proxy Service Verticle).*/

@ProxyGen
public interface CollectorCommonService {

    String SERVICE_NAME     = "collector-common-service";

    /**
     * The event bus address on which the generated proxy and handler meet; both sides must use the
     * same string.
     */
    String SERVICE_ADDRESS  = "service.collector.common";


    void getHosts(String filter, Handler<AsyncResult<JsonObject>> resultHandler);


    void deleteHost(String clientId, int hostId, Handler<AsyncResult<JsonObject>> resultHandler);


    void updateHost(String clientId, int hostId, JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void addHost(String clientId, JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);

}
