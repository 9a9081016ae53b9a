/*
 * Declares the asynchronous Flume collector operations offered over the Vert.x event bus under
 * SERVICE_ADDRESS. @ProxyGen generates the proxy and the handler, such as
 * CollectorFlumeServiceVertxProxyHandler, which dispatches each call by method name. Every result
 * reaches the caller as a JsonObject through the result handler.
 */
package com.sk.bds.core.module.collector.service;

import io.vertx.codegen.annotations.ProxyGen;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

/*WEB-CLIENT  => ROUTE.JAVA  => Event Bus (Service Proxy).
                                    ---------------------
                               service.collector.flume
                                        |
                                        |
                                  COLLECTOR SERVICE VERTICLE (EVENT BUS : Register Proxy Service Verticle).*/

@ProxyGen
public interface CollectorFlumeService {

    String SERVICE_NAME     = "collector-flume-service";

    /**
     * The event bus address shared by the proxy and the handler; a mismatch leaves calls
     * unanswered.
     */
    String SERVICE_ADDRESS  = "service.collector.flume";


    void start(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void stop(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    /**
     * Id-based operations take a primitive int, while start, stop, create, update and validate
     * take the whole request as a JsonObject param.
     */
    void deleteCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void updateCollector(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void statusHealthCheck(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void addCollector(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void addConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void updateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void deleteConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void getConfig(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void getCollector(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void getCollectors(String clientId, Handler<AsyncResult<JsonObject>> resultHandler);


    /**
     * The generated handler matches the action header against this exact method name,
     * getCollecorMonitor, so renaming the method changes the action string that callers must send.
     */
    void getCollecorMonitor(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void validateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);

}
