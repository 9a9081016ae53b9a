/*
 * Exercises the collector module's helper classes directly, without the running service: the HTTP
 * reply envelopes, the event-bus reply helpers, the JSON converters, the cache lookup and the
 * settings program's printed output. The event-bus test starts its own Vertx and routes each
 * helper call through the private reply method. That method turns whatever the consumer answered,
 * a success body or a failure cause, into a plain return value. The cache test starts a local-only
 * Hazelcast member and the settings test swaps System.out, and each undoes its setup in a finally
 * block so later tests see normal state.
 */
package com.sk.bds.core.module.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.sk.bds.core.module.collector.model.Collector;
import com.sk.bds.core.module.collector.model.HostInfo;
import com.sk.bds.core.module.collector.model.HostInfoConverter;
import com.sk.bds.core.module.collector.response.HttpResponse;
import com.sk.bds.core.module.collector.utils.CacheUtil;
import com.sk.bds.core.module.collector.utils.CollectorHttpStatus;
import com.sk.bds.core.module.collector.utils.CollectorProperties;
import com.sk.bds.core.module.collector.utils.ConverterUtil;
import com.sk.bds.core.module.collector.utils.EbResponse;

import io.vertx.core.MultiMap;
import io.vertx.core.Vertx;
import io.vertx.core.eventbus.Message;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;

/** The reply envelopes, the converters, the cache lookup and the settings program. */
public class HelpersTest {

  @Test
  public void httpResponseBuildsSuccessAndFailureEnvelopes() {
    // createResult nests the data object unchanged under "data" beside the status; comparing
    // against parsed JSON checks that nested arrays and objects survive as they are, whatever the
    // key order.
    assertEquals(new JsonObject("{\"statusCode\":201,\"data\":{\"id\":7,\"tags\":[\"a\"],\"host\":{\"n\":1}}}"),
        HttpResponse.createResult(201, new JsonObject().put("id", 7).put("tags", new JsonArray().add("a"))
            .put("host", new JsonObject().put("n", 1))));
    // The error builders give something a JsonObject can be built from; absent fields are left out
    // rather than set to null, and the variants without a code put statusCode 0.
    assertEquals(new JsonObject("{\"statusCode\":404}"), new JsonObject(HttpResponse.createError(404)));
    assertEquals(new JsonObject("{\"statusCode\":0,\"message\":\"m\"}"), new JsonObject(HttpResponse.createError("m")));
    assertEquals(new JsonObject("{\"statusCode\":0,\"message\":\"m\",\"developerMessage\":\"d\"}"),
        new JsonObject(HttpResponse.createError("m", "d")));
    assertEquals(new JsonObject("{\"statusCode\":400,\"message\":\"m\",\"developerMessage\":\"d\",\"moreInfo\":\"i\"}"),
        new JsonObject(HttpResponse.createError(400, "m", "d", "i")));
  }

  /**
   * Registers a fresh consumer that runs the given answer, sends it "ask", and returns the reply
   * body, or on failure the cause itself, so callers cast a failed reply to ReplyException instead
   * of catching an exception.
   */
  private static Object reply(Vertx vertx, Consumer<Message<Object>> answer) throws Exception {
    // The nanoTime suffix makes each address new, so consumers registered by earlier calls never
    // answer this send.
    String address = "eb.test." + System.nanoTime();
    vertx.eventBus().consumer(address, answer::accept);
    CompletableFuture<Object> reply = new CompletableFuture<>();
    vertx.eventBus().send(address, "ask", ar -> {
      if (ar.succeeded()) {
        reply.complete(ar.result().body());
      } else {
        // Completing normally with the cause keeps get() from throwing; only a 10-second timeout
        // still throws.
        reply.complete(ar.cause());
      }
    });
    return reply.get(10, TimeUnit.SECONDS);
  }

  @Test
  public void ebResponseRepliesWithTheEnvelopes() throws Exception {
    Vertx vertx = Vertx.vertx();
    try {
      List<JsonObject> rows = Arrays.asList(new JsonObject().put("id", 1), new JsonObject().put("id", 2));
      assertEquals(new JsonObject().put("statusCode", 200).put("data", new JsonArray(rows)),
          reply(vertx, m -> EbResponse.responseObjects(m, rows)));
      // responseObject given a list answers with only its first row, here the row with id 1.
      assertEquals(new JsonObject().put("statusCode", 200).put("data", rows.get(0)),
          reply(vertx, m -> EbResponse.responseObject(m, rows)));
      assertEquals(new JsonObject("{\"statusCode\":200,\"data\":{\"message\":\"request host already exist\"}}"),
          reply(vertx, m -> EbResponse.responseStatus(m, CollectorHttpStatus.HOST_EXISTS)));
      assertEquals(new JsonObject("{\"statusCode\":200,\"data\":{\"a\":1}}"),
          reply(vertx, m -> EbResponse.responseJson(m, new JsonObject().put("a", 1))));

      // responseFail fails the message instead of replying: the ReplyException carries 500 as its
      // failure code and, as its message, the JSON error envelope with the status's own code and
      // text plus the developer text.
      ReplyException failed = (ReplyException) reply(vertx,
          m -> EbResponse.responseFail(m, CollectorHttpStatus.DB_CONNECTION_FAILED, "no route"));
      assertEquals(500, failed.failureCode());
      assertEquals(new JsonObject("{\"statusCode\":2301,\"message\":\"DB connection fail.\",\"developerMessage\":\"no route\"}"),
          new JsonObject(failed.getMessage()));
    } finally {
      vertx.close();
    }
  }

  @Test
  public void converterUtilConvertsRealInput() throws Exception {
    JsonObject row = new JsonObject().put("collectorId", 7).put("collectorName", "a1").put("port", 41414)
        .put("lastOperationTime", "2026-01-01T00:00:00Z");
    Collector collector = ConverterUtil.convertJsonObjectToObject(row, Collector.class);
    assertEquals("a1", collector.getCollectorName());
    assertEquals(41414, collector.getPort());
    assertEquals(7, (int) ConverterUtil.convertObjectToJsonObject(collector).getInteger("collectorId"));
    List<?> list = ConverterUtil.convertJsonArrayToList(new JsonArray().add(row), Collector.class);
    assertEquals(7, ((Collector) list.get(0)).getCollectorId());
    JsonObject hostJson = new JsonObject();
    // The converter writes the fields of a HostInfo built from JSON, so rebuilding a HostInfo from
    // that output keeps flumeHome.
    HostInfoConverter.toJson(new HostInfo(new JsonObject().put("flumeHome", "/opt/flume")), hostJson);
    assertEquals("/opt/flume", new HostInfo(hostJson).getFlumeHome());
    assertEquals(Arrays.asList(1, "x"), ConverterUtil.convertJsonArrayToList(new JsonArray().add(1).add("x")));

    // Key "a" has two values; the plain map keeps whatever MultiMap.get gives for it, while the
    // JSON form turns a repeated key into an array and keeps a single value such as "b" as a
    // string.
    MultiMap params = MultiMap.caseInsensitiveMultiMap().add("a", "1").add("a", "2").add("b", "3");
    Map<?, ?> map = ConverterUtil.convertMultiMapToMap(params);
    assertEquals(params.get("a"), map.get("a"));
    assertEquals(new JsonObject().put("a", new JsonArray().add("1").add("2")).put("b", "3"),
        new JsonObject(ConverterUtil.convertMultiMapToJsonObject(params).encode()));

    assertEquals("a\"b", ConverterUtil.convertValueToJsonObject("a\"b").getString("result"));
    // A number passed as the value comes back stored as the string "5", and a list is stored
    // encoded, as "[1,2]", under "list".
    assertEquals("5", ConverterUtil.convertValueToJsonObject("k", 5).getString("k"));
    assertEquals("[1,2]", ConverterUtil.convertListToJsonObject(Arrays.asList(1, 2)).getString("list"));
    assertEquals(new JsonArray().add(1).add(2), ConverterUtil.convertListToJsonArray(Arrays.asList(1, 2)));
    assertEquals(new JsonObject().put("k", "v"), ConverterUtil.convertMapToJsonObject(Map.of("k", "v")));
  }

  @Test
  public void cacheUtilReadsAClientsJsonFromHazelcast() {
    // Multicast joining is off and only the loopback interface is used, so this member forms a
    // cluster of one.
    Config config = new Config().setProperty("hazelcast.phone.home.enabled", "false");
    config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
    config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
    HazelcastInstance hazelcast = Hazelcast.newHazelcastInstance(config);
    try {
      // The cached value is a JSON string keyed by client id; the lookup parses it into an object
      // and gives null for a missing key or a null id.
      hazelcast.getMap("dpCoreCache").put("client-1", "{\"collector\":{\"limit\":3}}");
      assertEquals(3, (int) CacheUtil.getCacheConfig("client-1").getJsonObject("collector").getInteger("limit"));
      assertNull(CacheUtil.getCacheConfig("client-2"));
      assertNull(CacheUtil.getCacheConfig(null));
    } finally {
      hazelcast.shutdown();
    }
  }

  @Test
  public void collectorPropertiesPrintsTheFlumeHomeAndTheFtpUser() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      CollectorProperties.main(new String[0]);
    } finally {
      // Restoring System.out before asserting means a failing assertion, and later tests, print to
      // the real console.
      System.setOut(out);
    }
    // Each value is printed on its own line, the flume home first, then the ftp user.
    assertEquals("/opt/flume\nhdfs\n", printed.toString());
  }
}
