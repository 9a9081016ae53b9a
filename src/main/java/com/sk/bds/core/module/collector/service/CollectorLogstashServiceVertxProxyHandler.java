/*
 * Exposes a CollectorLogstashService on the Vert.x event bus by reading an "action" header,
 * pulling the arguments out of the JSON body, and calling the matching service method. Each call
 * gets a reply callback from createHandler, which turns the service's async result into an event
 * bus reply or a ServiceException. The constructor registers the ServiceException codec and may
 * start a periodic timer. That timer compares the time of the last valid request with
 * timeoutSeconds and closes the handler once it has been idle too long; close cancels the timer
 * first.
 */
package com.sk.bds.core.module.collector.service;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.serviceproxy.ProxyHandler;
import io.vertx.serviceproxy.ServiceException;
import io.vertx.serviceproxy.ServiceExceptionMessageCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectorLogstashServiceVertxProxyHandler extends ProxyHandler {

  /**
   * Idle timeout in seconds, 5 * 60 = 300, used by the two-argument constructor; a value of -1
   * disables the idle timer.
   */
  public static final long DEFAULT_CONNECTION_TIMEOUT = 5 * 60; // 5 minutes 

  private final Vertx vertx;
  private final CollectorLogstashService service;
  private final long timerID;
  /**
   * System.nanoTime() of the last request that carried an action header; only checkTimedOut reads
   * it.
   */
  private long lastAccessed;
  private final long timeoutSeconds;

  public CollectorLogstashServiceVertxProxyHandler(Vertx vertx, CollectorLogstashService service){
    this(vertx, service, DEFAULT_CONNECTION_TIMEOUT);
  }

  public CollectorLogstashServiceVertxProxyHandler(Vertx vertx, CollectorLogstashService service, long timeoutInSecond){
    // This constructor always passes topLevel as true, so handlers built through it never start an
    // idle timer, whatever the timeout.
    this(vertx, service, true, timeoutInSecond);
  }

  public CollectorLogstashServiceVertxProxyHandler(Vertx vertx, CollectorLogstashService service, boolean topLevel, long timeoutSeconds) {
    this.vertx = vertx;
    this.service = service;
    this.timeoutSeconds = timeoutSeconds;
    // Registering a default codec twice on one event bus throws IllegalStateException; ignoring it
    // lets several handlers be built on the same Vertx instance.
    try {
      this.vertx.eventBus().registerDefaultCodec(ServiceException.class,
          new ServiceExceptionMessageCodec());
    } catch (IllegalStateException ex) {
    }
    // The timer runs only for non-top-level handlers with a timeout. It fires every half timeout,
    // capped at 10 s; for example, 300 s gives 150000 ms, which is capped to 10000.
    if (timeoutSeconds != -1 && !topLevel) {
      long period = timeoutSeconds * 1000 / 2;
      if (period > 10000) {
        period = 10000;
      }
      this.timerID = vertx.setPeriodic(period, this::checkTimedOut);
    } else {
      this.timerID = -1;
    }
    // Seeds lastAccessed so the idle period is counted from construction rather than from zero.
    accessed();
  }

  public MessageConsumer<JsonObject> registerHandler(String address) {
    MessageConsumer<JsonObject> consumer = vertx.eventBus().consumer(address);
    // This object is the message handler, and the consumer is stored in the base class.
    consumer.handler(this);
    this.setConsumer(consumer);
    return consumer;
  }

  private void checkTimedOut(long id) {
    long now = System.nanoTime();
    // Both sides are in nanoseconds; with 300 s the limit is 300 * 1000000000, which fits in a
    // long.
    if (now - lastAccessed > timeoutSeconds * 1000000000) {
      close();
    }
  }

  @Override
  public void close() {
    // A timerID of -1 marks that no periodic timer was created.
    if (timerID != -1) {
      vertx.cancelTimer(timerID);
    }
    super.close();
  }

  private void accessed() {
    this.lastAccessed = System.nanoTime();
  }

  public void handle(Message<JsonObject> msg) {
    try{
      JsonObject json = msg.body();
      String action = msg.headers().get("action");
      if (action == null) {
        throw new IllegalStateException("action not specified");
      }
      // Called only after the header check, so messages without an action do not count as
      // activity.
      accessed();
      switch (action) {
        case "start": {
          service.start((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }
        case "stop": {
          service.stop((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }
        case "deleteCollector": {
          // A collectorId arrives as a JSON number, is read as a Long and narrowed to int; if it
          // is absent, null is passed on.
          service.deleteCollector((json.getValue("collectorId") == null ? null : (json.getLong("collectorId").intValue())), createHandler(msg));
          break;
        }
        case "updateCollector": {
          service.updateCollector((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }
        case "statusHealthCheck": {
          service.statusHealthCheck((json.getValue("collectorId") == null ? null : (json.getLong("collectorId").intValue())), createHandler(msg));
          break;
        }
        case "addCollector": {
          service.addCollector((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }
        case "addConfig": {
          service.addConfig((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }
        case "updateConfig": {
          service.updateConfig((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }
        case "deleteConfig": {
          service.deleteConfig((json.getValue("collectorId") == null ? null : (json.getLong("collectorId").intValue())), createHandler(msg));
          break;
        }
        case "getConfig": {
          service.getConfig((json.getValue("collectorId") == null ? null : (json.getLong("collectorId").intValue())), createHandler(msg));
          break;
        }
        case "getCollector": {
          service.getCollector((json.getValue("collectorId") == null ? null : (json.getLong("collectorId").intValue())), createHandler(msg));
          break;
        }
        case "getCollectors": {
          service.getCollectors((java.lang.String)json.getValue("filter"), createHandler(msg));
          break;
        }
        case "getCollecorMonitor": {
          service.getCollecorMonitor((json.getValue("collectorId") == null ? null : (json.getLong("collectorId").intValue())), createHandler(msg));
          break;
        }
        case "validateConfig": {
          service.validateConfig((io.vertx.core.json.JsonObject)json.getValue("param"), createHandler(msg));
          break;
        }

        default: {
          throw new IllegalStateException("Invalid action: " + action);
        }
      }
    }catch(Throwable t){
      // Any failure, including an unknown or missing action, is answered with code 500. It is then
      // rethrown, so it also propagates out of handle.
      msg.reply(new ServiceException(500, t.getMessage()));
      throw t;
    }
  }

  private <T> Handler<AsyncResult<T>> createHandler(Message msg) {
    // ServiceException failures are replied as they are, and any other cause is wrapped with code
    // -1 and its message. A successful enum result is sent as its name, and every other result is
    // sent unchanged.
    return res -> {
      if (res.failed()) {
        if (res.cause() instanceof ServiceException) {
          msg.reply(res.cause());
        } else {
          msg.reply(new ServiceException(-1, res.cause().getMessage()));
        }
      } else {
        if(res.result() != null && res.result().getClass().isEnum()){
          msg.reply(((Enum) res.result()).name());
        }else{
          msg.reply(res.result());
        }
      }
    };
  }

  private <T> Handler<AsyncResult<List<T>>> createListHandler(Message msg) {
    return res -> {
      if (res.failed()) {
        if (res.cause() instanceof ServiceException) {
          msg.reply(res.cause());
        } else {
          msg.reply(new ServiceException(-1, res.cause().getMessage()));
        }
      } else {
        msg.reply(new JsonArray(res.result()));
      }
    };
  }

  private <T> Handler<AsyncResult<Set<T>>> createSetHandler(Message msg) {
    return res -> {
      if (res.failed()) {
        if (res.cause() instanceof ServiceException) {
          msg.reply(res.cause());
        } else {
          msg.reply(new ServiceException(-1, res.cause().getMessage()));
        }
      } else {
        msg.reply(new JsonArray(new ArrayList(res.result())));
      }
    };
  }

  private Handler<AsyncResult<List<Character>>> createListCharHandler(Message msg) {
    return res -> {
      if (res.failed()) {
        if (res.cause() instanceof ServiceException) {
          msg.reply(res.cause());
        } else {
          msg.reply(new ServiceException(-1, res.cause().getMessage()));
        }
      } else {
        JsonArray arr = new JsonArray();
        for(Character chr: res.result()){
          arr.add((int)chr);
        }
        msg.reply(arr);
      }
    };
  }

  private Handler<AsyncResult<Set<Character>>> createSetCharHandler(Message msg) {
    return res -> {
      if (res.failed()) {
        if (res.cause() instanceof ServiceException) {
          msg.reply(res.cause());
        } else {
          msg.reply(new ServiceException(-1, res.cause().getMessage()));
        }
      } else {
        JsonArray arr = new JsonArray();
        for(Character chr: res.result()){
          arr.add((int)chr);
        }
        msg.reply(arr);
      }
    };
  }


  private <T> Map<String, T> convertMap(Map map) {
    return (Map)map;
  }

  private <T> List<T> convertList(List list) {
    return list;
  }

  private <T> Set<T> convertSet(List list) {
    return new HashSet<>(list);
  }


}
