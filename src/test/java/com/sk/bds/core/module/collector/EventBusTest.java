/*
 * Checks the running service through RunningService. Each event-bus reply is compared with the
 * HTTP answer for the same data, failures are checked by their reply code, and the discovery test
 * lists the published records. Collector names carry System.nanoTime so that runs do not collide.
 */
package com.sk.bds.core.module.collector;

import static com.sk.bds.core.module.collector.RunningService.addCollector;
import static com.sk.bds.core.module.collector.RunningService.call;
import static com.sk.bds.core.module.collector.RunningService.send;
import static com.sk.bds.core.module.collector.RunningService.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonObject;
import io.vertx.servicediscovery.Record;
import io.vertx.servicediscovery.ServiceDiscovery;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

/** The start, the three event-bus services and the discovery records. */
public class EventBusTest {

  /**
   * send fails with an ExecutionException whose cause is the ReplyException; its failure code
   * carries the service's status, for example 404 for an unknown id.
   */
  private static void assertFailure(int code, String address, String action, JsonObject body) throws Exception {
    try {
      send(address, action, body);
      fail(action + " should fail");
    } catch (ExecutionException e) {
      assertEquals(code, ((ReplyException) e.getCause()).failureCode());
    }
  }

  @Test
  public void theStartedServiceAnswersHttp() throws Exception {
    RunningService.Reply reply = call("GET", "/", null);
    assertEquals(200, reply.status);
    assertEquals(200, (int) reply.body.getInteger("statusCode"));
  }

  @Test
  public void flumeServiceAnswersOnItsAddress() throws Exception {
    int id = addCollector("flume", "bus" + System.nanoTime(), 41414);
    Object reply = send("service.collector.flume", "getCollector", new JsonObject().put("collectorId", id));
    // Both transports return the same JSON body for one collector.
    assertEquals(call("GET", "/flume/" + id, null).body, reply);
    call("DELETE", "/flume/" + id, null);
    // After the delete, the same call must answer 404.
    assertFailure(404, "service.collector.flume", "getCollector", new JsonObject().put("collectorId", id));
  }

  @Test
  public void logstashServiceAnswersOnItsAddress() throws Exception {
    int id = addCollector("logstash", "bus" + System.nanoTime(), 9700);
    Object reply = send("service.collector.logstash", "getCollectors", new JsonObject());
    assertEquals(call("GET", "/logstash", null).body, reply);
    // A filter that matches no collector gives an empty data array.
    Object scoped = send("service.collector.logstash", "getCollectors", new JsonObject().put("filter", "nobody" + System.nanoTime()));
    assertEquals(0, ((JsonObject) scoped).getJsonArray("data").size());
    call("DELETE", "/logstash/" + id, null);
  }

  @Test
  public void commonServiceAnswersOnItsAddress() throws Exception {
    RunningService.registerHost();
    Object reply = send("service.collector.common", "getHosts", new JsonObject());
    assertEquals(call("GET", "/hosts", null).body, reply);
    // 999999999 is used as an id that no host has.
    assertFailure(404, "service.collector.common", "deleteHost", new JsonObject().put("hostId", 999999999));
  }

  @Test
  public void anUnknownActionGetsAFailureReply() throws Exception {
    // An unlisted action reaches the default branch and comes back with code 500.
    assertFailure(500, "service.collector.common", "dropAllHosts", new JsonObject());
    assertFailure(500, "service.collector.flume", "dropAllCollectors", new JsonObject());
  }

  @Test
  public void discoveryHoldsTheEventBusServiceAndTheRestApi() throws Exception {
    ServiceDiscovery discovery = ServiceDiscovery.create(start());
    CompletableFuture<List<Record>> records = new CompletableFuture<>();
    // The predicate accepts every record; the future is completed with the list, or with null if
    // the lookup failed.
    discovery.getRecords(record -> true, ar -> records.complete(ar.result()));
    // Waits at most 30 s for discovery.
    List<String> names = records.get(30, TimeUnit.SECONDS).stream().map(Record::getName).collect(Collectors.toList());
    discovery.close();
    // The names are printed on failure to show what was published.
    assertTrue(names.toString(), names.contains("collector-flume-service") && names.contains("collector-rest-api"));
  }
}
