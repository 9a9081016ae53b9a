/*
 * Serves the monitor call for both collector services. It takes a connection, looks the collector
 * up by id, then opens a one-off HTTP client to the collector's host and wraps the endpoint's JSON
 * in a success envelope. Every failure goes to the fail callback with a CollectorHttpStatus, and
 * resultHandler is called only on success.
 */
package com.sk.bds.core.module.collector.service.impl;

import com.sk.bds.core.module.collector.model.Collector;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;
import com.sk.bds.core.module.collector.utils.SqlQueryString;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.jdbc.JDBCClient;
import io.vertx.ext.sql.SQLConnection;

import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

/**
 * getCollecorMonitor of both services: looks the collector up and answers with the JSON that its
 * monitoring endpoint on the collector's host serves.
 */
final class CollectorMonitor {

  private CollectorMonitor() {
  }

  /**
   * Replies {"statusCode":200,"data":{...}} with the endpoint's JSON; an unknown collector gets
   * INSTANCE_NOT_EXISTS, an unreachable or non-JSON endpoint UNEXPECTED_ERROR, through fail.
   */
  static void read(Vertx vertx, JDBCClient client, int collectorId, ToIntFunction<Collector> port, String path,
      BiConsumer<CollectorHttpStatus, String> fail, Handler<AsyncResult<JsonObject>> resultHandler) {
    client.getConnection(res -> {
      if (res.failed()) {
        fail.accept(CollectorHttpStatus.DB_CONNECTION_FAILED, res.cause().getMessage());
        return;
      }
      SQLConnection conn = res.result();
      conn.queryWithParams(SqlQueryString.GET_COLLECTOR_INFO_BY_ID, new JsonArray().add(collectorId), rs -> {
        // The connection is closed before the branches, so it is released on every outcome,
        // including a failed query.
        conn.close();
        if (rs.failed()) {
          fail.accept(CollectorHttpStatus.DB_QUERYING_FAILED, rs.cause().getMessage());
        } else if (rs.result().getRows().isEmpty()) {
          fail.accept(CollectorHttpStatus.INSTANCE_NOT_EXISTS, " ");
        } else {
          // Only the first row is used; more rows for one id are ignored.
          Collector collector = new Collector(rs.result().getRows().get(0));
          HttpClient http = vertx.createHttpClient();
          // The port comes from the caller's function, not necessarily from the stored port field.
          // The HTTP status of the reply is not read: any JSON body counts as success.
          http.get(port.applyAsInt(collector), collector.getHostName(), path, resp -> resp.bodyHandler(body -> {
            // The client is closed in both the body handler and the exception handler, so each
            // request's client is released whichever way it ends.
            http.close();
            try {
              JsonObject result = new JsonObject().put("statusCode", 200).put("data", body.toJsonObject());
              resultHandler.handle(Future.succeededFuture(result));
            } catch (DecodeException e) {
              fail.accept(CollectorHttpStatus.UNEXPECTED_ERROR, e.getMessage());
            }
          })).exceptionHandler(e -> {
            http.close();
            fail.accept(CollectorHttpStatus.UNEXPECTED_ERROR, e.getMessage());
          }).end();
        }
      });
    });
  }
}
