/*
 * Starts the collector API once per JVM and gives the tests two ways into it: HTTP calls through
 * call and event-bus requests through send. Both start the service on first use. The Vertx
 * instance is captured by the Launcher's hook and kept in a static field, so every later call
 * reuses it. registerHost and addCollector build on call to create the host and collector rows
 * most tests need, and waitFor polls for effects that happen outside the request.
 */
package com.sk.bds.core.module.collector;

import com.sk.bds.core.module.collector.verticle.CollectorApiVerticle;

import io.vertx.core.DeploymentOptions;
import io.vertx.core.Launcher;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.DeliveryOptions;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The service under test: started once per test JVM by Vert.x's Launcher, as the README's start
 * command does, on a port of its own, against the database and SSH host of stubs/setup.sh.
 */
public final class RunningService {

  public static final int PORT = 18080;
  /** The collector host as the tests register it: this machine's sshd of stubs/setup.sh. */
  public static final JsonObject HOST = new JsonObject().put("hostName", "localhost").put("userName", "hdfs")
      .put("password", "hdfs").put("sshPort", "2202").put("flumeHome", "/opt/flume").put("logstashHome", "/opt/logstash");

  private static Vertx vertx;
  /**
   * Pinned to HTTP/1.1 so plain-text requests go out without the JDK client's HTTP/2 upgrade
   * attempt.
   */
  private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

  /** An HTTP answer: its status and JSON body. */
  public static final class Reply {
    public final int status;
    public final JsonObject body;

    Reply(int status, String body) {
      this.status = status;
      this.body = new JsonObject(body);
    }

    /**
     * data and rows read the same "data" field, as an object or as an array, matching what each
     * endpoint puts there.
     */
    public JsonObject data() {
      return body.getJsonObject("data");
    }

    public JsonArray rows() {
      return body.getJsonArray("data");
    }
  }

  /**
   * Synchronized so concurrent first calls deploy the verticle only once.
   */
  public static synchronized Vertx start() throws Exception {
    if (vertx == null) {
      CompletableFuture<Vertx> started = new CompletableFuture<>();
      new Launcher() {
        @Override
        public void afterStartingVertx(Vertx v) {
          vertx = v;
        }

        @Override
        public void handleDeployFailed(Vertx v, String main, DeploymentOptions options, Throwable cause) {
          // A failed deployment completes the future exceptionally, which ends the wait below and
          // is rethrown there.
          started.completeExceptionally(cause);
        }
      }.dispatch(new String[] {"run", CollectorApiVerticle.class.getName(), "-conf",
          new JsonObject().put("http.host", "localhost").put("http.port", String.valueOf(PORT)).encode()});
      long deadline = System.currentTimeMillis() + 60000;
      // The service counts as started once a Vertx is captured and holds at least one deployment;
      // the loop waits up to 60 seconds, polling every 100 ms.
      while (!started.isDone() && (vertx == null || vertx.deploymentIDs().isEmpty())) {
        if (System.currentTimeMillis() > deadline) {
          throw new IllegalStateException("the service did not start");
        }
        Thread.sleep(100);
      }
      if (started.isCompletedExceptionally()) {
        // get() rethrows the deployment cause wrapped in an ExecutionException.
        started.get();
      }
    }
    return vertx;
  }

  public static Reply call(String method, String path, Object body, String... headers) throws Exception {
    start();
    // Every path sits under /collector; a body is sent as its toString, which for a JsonObject is
    // its encoded JSON.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/collector" + path))
        .timeout(Duration.ofSeconds(60))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()));
    // Headers come as name/value pairs, for example the client-id header followed by its value.
    if (headers.length > 0) {
      request.headers(headers);
    }
    HttpResponse<String> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    // The body must be JSON; the JsonObject constructor fails on anything else.
    return new Reply(response.statusCode(), response.body());
  }

  /** Sends an event-bus request with the given action and waits for its reply body. */
  public static Object send(String address, String action, JsonObject body) throws Exception {
    CompletableFuture<Object> reply = new CompletableFuture<>();
    start().eventBus().send(address, body, new DeliveryOptions().addHeader("action", action), ar -> {
      if (ar.succeeded()) {
        reply.complete(ar.result().body());
      } else {
        // Failing exceptionally, unlike HelpersTest's helper, makes get() throw an
        // ExecutionException whose cause is the ReplyException with its failure code.
        reply.completeExceptionally(ar.cause());
      }
    });
    return reply.get(60, TimeUnit.SECONDS);
  }

  /** Registers the collector host unless a row for it is there already; gives its host name. */
  public static String registerHost() throws Exception {
    Reply added = call("POST", "/hosts", HOST);
    // 400 is taken as the host row already existing, so runs against the same database reuse it.
    if (added.status != 200 && added.status != 400) {
      throw new IllegalStateException(added.body.encode());
    }
    return HOST.getString("hostName");
  }

  /** Adds a collector of the given kind (flume or logstash) on the collector host; gives its id. */
  public static int addCollector(String kind, String name, int port) throws Exception {
    return addCollector(kind, name, registerHost(), port);
  }

  /** Adds a collector of the given kind on the named host; gives its id. */
  public static int addCollector(String kind, String name, String hostName, int port) throws Exception {
    JsonObject collector = new JsonObject().put("collectorName", name).put("hostName", hostName).put("port", port);
    return call("POST", "/" + kind, collector).data().getInteger("id");
  }

  /** Polls until the condition holds, for at most the given seconds. */
  public static boolean waitFor(int seconds, Check check) throws Exception {
    // The long multiply avoids int overflow; for 10 seconds the deadline is 10000 ms ahead, about
    // 40 checks at 250 ms apart.
    long deadline = System.currentTimeMillis() + seconds * 1000L;
    while (System.currentTimeMillis() < deadline) {
      if (check.holds()) {
        return true;
      }
      Thread.sleep(250);
    }
    // One last check after the deadline, so a condition that turned true during the final sleep
    // still counts.
    return check.holds();
  }

  public interface Check {
    boolean holds() throws Exception;
  }

  private RunningService() {
  }
}
