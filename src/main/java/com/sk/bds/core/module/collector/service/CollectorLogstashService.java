/*
 * Declares the asynchronous Logstash collector operations offered over the Vert.x event bus under
 * SERVICE_ADDRESS. @ProxyGen generates the client proxy and the server-side handler from these
 * signatures. Each call reports its outcome as a JsonObject through the result handler.
 */
package com.sk.bds.core.module.collector.service;

import io.vertx.codegen.annotations.ProxyGen;
import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

/*WEB-CLIENT  => ROUTE.JAVA  => Event Bus (Service Proxy).
                                    ---------------------
                               service.collector.logstash
                                        |
                                        |
                                  LOGSTASH SERVICE VERTICLE (EVENT BUS : Register Proxy Service Verticle).*/
@ProxyGen
public interface CollectorLogstashService {

    String SERVICE_NAME     = "collector-logstash-service";

    /**
     * The event bus address that the generated proxy and handler must share.
     */
    String SERVICE_ADDRESS  = "service.collector.logstash";


    void start(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    void stop(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);


    /**
     * Id-based operations take a primitive int, while start, stop, create, update and validate
     * take the request as a JsonObject param.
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


    /**
     * Unlike the Flume service, this list call names its String parameter filter rather than
     * clientId.
     */
    void getCollectors(String filter, Handler<AsyncResult<JsonObject>> resultHandler);


    void getCollecorMonitor(int collectorId, Handler<AsyncResult<JsonObject>> resultHandler);


    void validateConfig(JsonObject param, Handler<AsyncResult<JsonObject>> resultHandler);
}
