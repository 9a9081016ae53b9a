/*
 * Dispatches event-bus calls to a CollectorCommonService. registerHandler subscribes this handler
 * at an address, and handle reads the action header and body, calls the matching service method
 * and replies through createHandler. Handlers that are not top level also run a periodic timer,
 * which closes the handler once no message has arrived for timeoutSeconds. lastAccessed is the
 * state that the timer and handle share.
 */
package com.sk.bds.core.module.collector.service;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.MessageConsumer;
import io.vertx.core.json.JsonObject;
import io.vertx.serviceproxy.ProxyHandler;
import io.vertx.serviceproxy.ServiceException;
import io.vertx.serviceproxy.ServiceExceptionMessageCodec;

/**
 * Event-bus consumer for CollectorCommonService. It picks the method from the "action" header,
 * passes fields of the JSON body as arguments, and replies with the result or a ServiceException.
 */
public class CollectorCommonServiceVertxProxyHandler extends ProxyHandler {

  /**
   * Value is in seconds: 300 seconds.
   */
  public static final long DEFAULT_CONNECTION_TIMEOUT = 5 * 60; // 5 minutes

  private final Vertx vertx;
  private final CollectorCommonService service;
  private final long timerID;
  /**
   * Holds the System.nanoTime of the last message or of construction; only differences are
   * meaningful, since nanoTime has no fixed origin.
   */
  private long lastAccessed;
  private final long timeoutSeconds;

  /**
   * Uses the 300 s default; topLevel is true, so no idle timer runs.
   */
  public CollectorCommonServiceVertxProxyHandler(Vertx vertx, CollectorCommonService service) {
    this(vertx, service, DEFAULT_CONNECTION_TIMEOUT);
  }

  public CollectorCommonServiceVertxProxyHandler(Vertx vertx, CollectorCommonService service, long timeoutInSecond) {
    // topLevel is true on this path, so no idle timer is started and the timeout is stored but
    // never checked.
    this(vertx, service, true, timeoutInSecond);
  }

  public CollectorCommonServiceVertxProxyHandler(Vertx vertx, CollectorCommonService service, boolean topLevel, long timeoutSeconds) {
    this.vertx = vertx;
    this.service = service;
    this.timeoutSeconds = timeoutSeconds;
    try {
      // Registering a default codec for ServiceException a second time on one event bus throws
      // IllegalStateException. Ignoring it lets several handlers share the same bus.
      this.vertx.eventBus().registerDefaultCodec(ServiceException.class,
          new ServiceExceptionMessageCodec());
    } catch (IllegalStateException ex) {
    }
    // The idle timer runs only for handlers that are not top level and whose timeout is not -1.
    if (timeoutSeconds != -1 && !topLevel) {
      // Checks twice per timeout window, capped at 10 seconds. For example, 300 s gives 150000 ms,
      // capped to 10000; 4 s gives 2000 ms.
      long period = timeoutSeconds * 1000 / 2;
      if (period > 10000) {
        period = 10000;
      }
      // The timer passes its own id to checkTimedOut, which ignores it and compares against
      // lastAccessed.
      this.timerID = vertx.setPeriodic(period, this::checkTimedOut);
    } else {
      timerID = -1;
    }
    // Starts the idle clock at construction, so a new handler is not counted as idle from time
    // zero.
    accessed();
  }

  public MessageConsumer<JsonObject> registerHandler(String address) {
    MessageConsumer<JsonObject> consumer = vertx.eventBus().<JsonObject>consumer(address).handler(this);
    // Keeps the consumer so that close() can unregister it.
    this.setConsumer(consumer);
    return consumer;
  }

  private void checkTimedOut(long id) {
    long now = System.nanoTime();
    // Compares in nanoseconds. For example, 300 s becomes 300000000000 ns.
    if (now - lastAccessed > timeoutSeconds * 1000000000) {
      // close cancels this same timer, so the check stops after the first timeout.
      close();
    }
  }

  @Override
  public void close() {
    // -1 marks that no periodic timer was started.
    if (timerID != -1) {
      vertx.cancelTimer(timerID);
    }
    super.close();
  }

  private void accessed() {
    this.lastAccessed = System.nanoTime();
  }

  @Override
  public void handle(Message<JsonObject> msg) {
    try{
      JsonObject json = msg.body();
      // The action header selects the service method; a missing header goes to the catch block.
      String action = msg.headers().get("action");
      if (action == null) {
        throw new IllegalStateException("action not specified");
      }
      // Idle time is refreshed before dispatch, so it is refreshed even for an unknown action.
      accessed();
      switch (action) {
        case "getHosts": {
          // A filter that is not a string makes the cast throw ClassCastException, which the catch
          // turns into a 500 reply.
          service.getHosts(
            (String)json.getValue("filter"),
            createHandler(msg)
          );
          break;
        }
        case "deleteHost": {
          // JSON numbers are read as Long and narrowed with intValue, so a value beyond int range
          // wraps; for example, 4294967297 becomes 1. An absent hostId is passed as null.
          service.deleteHost(
            (String)json.getValue("clientId"),
            json.getValue("hostId") == null ? null : (json.getLong("hostId")).intValue(),
            createHandler(msg)
          );
          break;
        }
        case "updateHost": {
          // A param that is not a JSON object fails the cast and gets a 500 reply.
          service.updateHost(
            (String)json.getValue("clientId"),
            json.getValue("hostId") == null ? null : (json.getLong("hostId")).intValue(),
            (JsonObject)json.getValue("param"),
            createHandler(msg)
          );
          break;
        }
        case "addHost": {
          service.addHost(
            (String)json.getValue("clientId"),
            (JsonObject)json.getValue("param"),
            createHandler(msg)
          );
          break;
        }
        default: {
          // Any action name not listed here is rejected with an error reply.
          throw new IllegalStateException("Invalid action: " + action);
        }
       }
    } catch (Throwable t) {
      // Any throwable raised during dispatch is sent back as ServiceException 500 carrying its
      // message, then rethrown to the event bus.
      msg.reply(new ServiceException(500, t.getMessage()));
      // The rethrow reaches the event bus after the reply has been sent, so the caller already has
      // its answer.
      throw t;
    }
  }

  /**
   * Failures that are already ServiceException pass through unchanged; others are wrapped with
   * code -1. Enum results are sent as their name string.
   */
  private <T> Handler<AsyncResult<T>> createHandler(Message msg) {
    // Each call gets its own handler bound to msg, so replies go to the sender of that message.
    return res -> {
      if (res.failed()) {
        if (res.cause() instanceof ServiceException) {
          msg.reply(res.cause());
        } else {
          // Code -1 marks a failure that the service did not wrap with its own status; only the
          // message is kept.
          msg.reply(new ServiceException(-1, res.cause().getMessage()));
        }
      } else {
        if(res.result() != null && res.result().getClass().isEnum()) {
          // The receiver gets a plain String, never the enum type itself.
          msg.reply(((Enum)res.result()).name());
        } else {
          // A null result is sent as a null body.
          msg.reply(res.result());
        }
      }
    };
  }
}
