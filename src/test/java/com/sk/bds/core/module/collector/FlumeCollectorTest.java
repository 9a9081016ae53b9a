/*
 * Drives flume collectors and their configs over HTTP and checks the config file that the service
 * writes to /opt/flume/conf on the SSH host, which must be this machine for Files to see it. Each
 * test adds its own collector with a nanoTime name and deletes it at the end. config builds the
 * request body in the API's input, filter and output shape.
 */
package com.sk.bds.core.module.collector;

import static com.sk.bds.core.module.collector.RunningService.addCollector;
import static com.sk.bds.core.module.collector.RunningService.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sk.bds.core.module.collector.RunningService.Reply;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Flume collectors and their configs through HTTP, the database and the SSH host. */
public class FlumeCollectorTest {

  /** An agent config in the API's shape: an exec source tailing a file, a memory channel, a sink. */
  static JsonObject config(String agent, String watched, String sinkDir) {
    // For agent a, the source parameters are a.sources=r1, a.sources.r1.type=exec,
    // a.sources.r1.command=tail -F plus the file, and a.sources.r1.channels=c1, which binds the
    // source to channel c1.
    JsonObject source = new JsonObject().put(agent + ".sources", "r1").put(agent + ".sources.r1.type", "exec")
        .put(agent + ".sources.r1.command", "tail -F " + watched).put(agent + ".sources.r1.channels", "c1");
    JsonObject channel = new JsonObject().put(agent + ".channels", "c1").put(agent + ".channels.c1.type", "memory");
    // The sink reads from the same channel c1, so source, channel and sink form one flow.
    JsonObject sink = new JsonObject().put(agent + ".sinks", "k1").put(agent + ".sinks.k1.type", "file_roll")
        .put(agent + ".sinks.k1.sink.directory", sinkDir).put(agent + ".sinks.k1.channel", "c1");
    return new JsonObject()
        .put("input", new JsonArray().add(new JsonObject().put("inputType", "exec").put("inputParameters", source)))
        .put("filter", new JsonArray().add(new JsonObject().put("filterType", "memory").put("filterParameters", channel)))
        .put("output", new JsonArray().add(new JsonObject().put("outputType", "file_roll").put("outputParameters", sink)));
  }

  private static String unique() {
    return "flume" + System.nanoTime();
  }

  private static Path remoteConf(String name) {
    return Paths.get("/opt/flume/conf", name + ".conf");
  }

  private static JsonObject row(JsonArray rows, int id) {
    // Returns the row with that collectorId, or null when the list does not hold it.
    return rows.stream().map(JsonObject.class::cast).filter(r -> r.getInteger("collectorId") == id).findFirst().orElse(null);
  }

  @Test
  public void addCollectorStoresAStoppedFlumeCollector() throws Exception {
    int id = addCollector("flume", unique(), 41414);
    JsonObject stored = call("GET", "/flume/" + id, null).rows().getJsonObject(0);
    // A new collector is stored with its type in upper case and with status STOP.
    assertEquals("FLUME", stored.getString("collectorType"));
    assertEquals("STOP", stored.getString("status"));
    assertEquals(41414, (int) stored.getInteger("port"));
    call("DELETE", "/flume/" + id, null);
  }

  @Test
  public void listCollectorsOnFlumePathAndRootPath() throws Exception {
    int id = addCollector("flume", unique(), 41414);
    int logstash = addCollector("logstash", unique(), 9700);
    assertTrue(row(call("GET", "/flume", null).rows(), id) != null);
    JsonArray root = call("GET", "/", null).rows();
    assertTrue(row(root, id) != null);
    // The root path lists flume collectors only, so the logstash one must be missing.
    assertTrue(row(root, logstash) == null);
    call("DELETE", "/flume/" + id, null);
    call("DELETE", "/logstash/" + logstash, null);
  }

  @Test
  public void getCollectorAnswers404ForAnUnknownId() throws Exception {
    Reply unknown = call("GET", "/flume/999999999", null);
    assertEquals(404, unknown.status);
    // The 404 body carries the message There is no instance.
    assertEquals("There is no instance", unknown.body.getString("message"));
  }

  @Test
  public void updateCollectorRenamesIt() throws Exception {
    int id = addCollector("flume", unique(), 41414);
    String renamed = unique();
    JsonObject change = new JsonObject().put("collectorName", renamed).put("hostName", "localhost");
    assertEquals(200, call("PUT", "/flume/" + id, change).status);
    assertEquals(renamed, call("GET", "/flume/" + id, null).rows().getJsonObject(0).getString("collectorName"));
    // Updating an unknown id answers 404.
    assertEquals(404, call("PUT", "/flume/999999999", change).status);
    call("DELETE", "/flume/" + id, null);
  }

  @Test
  public void deleteCollectorRemovesIt() throws Exception {
    int id = addCollector("flume", unique(), 41414);
    assertEquals(200, call("DELETE", "/flume/" + id, null).status);
    assertEquals(404, call("GET", "/flume/" + id, null).status);
    // A second delete of the same id answers 404.
    assertEquals(404, call("DELETE", "/flume/" + id, null).status);
  }

  @Test
  public void configIsUploadedStoredReadUpdatedAndDeleted() throws Exception {
    String name = unique();
    int id = addCollector("flume", name, 41414);
    JsonObject config = config(name, "/tmp/in.log", "/tmp/out");
    // Adds a channel capacity of 100 to the filter parameters, to check that extra keys are
    // written too.
    config.getJsonArray("filter").getJsonObject(0).getJsonObject("filterParameters").put(name + ".channels.c1.capacity", 100);

    assertEquals(200, call("POST", "/flume/config/" + id, config).status);
    // Each parameter becomes a line of the form key = value in the conf file.
    assertTrue(Files.readAllLines(remoteConf(name)).contains(name + ".sources.r1.command = tail -F /tmp/in.log"));
    assertTrue(Files.readAllLines(remoteConf(name)).contains(name + ".channels.c1.capacity = 100"));
    // Posting a config again for the same collector is refused with 400; PUT is the way to change
    // it.
    assertEquals(400, call("POST", "/flume/config/" + id, config).status);
    // GET returns exactly the JSON that was posted, capacity included.
    assertEquals(config, call("GET", "/flume/config/" + id, null).data());

    JsonObject changed = config(name, "/tmp/other.log", "/tmp/out");
    assertEquals(200, call("PUT", "/flume/config/" + id, changed).status);
    // PUT rewrites the conf file with the new source command.
    assertTrue(Files.readAllLines(remoteConf(name)).contains(name + ".sources.r1.command = tail -F /tmp/other.log"));
    assertEquals(changed, call("GET", "/flume/config/" + id, null).data());

    assertEquals(200, call("DELETE", "/flume/config/" + id, null).status);
    // Deleting the config also removes the conf file from the host.
    assertFalse(Files.exists(remoteConf(name)));
    assertEquals(404, call("GET", "/flume/config/" + id, null).status);
    call("DELETE", "/flume/" + id, null);
  }

  @Test
  public void invalidConfigIsRefusedAndNotStored() throws Exception {
    String name = unique();
    int id = addCollector("flume", name, 41414);
    JsonObject noChannel = config(name, "/tmp/in.log", "/tmp/out");
    // Without the channels key the source is bound to no channel, which the service refuses.
    noChannel.getJsonArray("input").getJsonObject(0).getJsonObject("inputParameters").remove(name + ".sources.r1.channels");

    assertEquals(400, call("POST", "/flume/config/" + id, noChannel).status);
    assertEquals(400, call("PUT", "/flume/config/" + id, noChannel).status);
    JsonObject noInput = config(name, "/tmp/in.log", "/tmp/out").put("input", new JsonArray());
    assertEquals(400, call("POST", "/flume/config/" + id, noInput).status);
    assertEquals(400, call("PUT", "/flume/config/" + id, noInput).status);
    // After the refusals nothing is stored and no conf file is written.
    assertEquals(404, call("GET", "/flume/config/" + id, null).status);
    assertFalse(Files.exists(remoteConf(name)));
    call("DELETE", "/flume/" + id, null);
  }

  @Test
  public void validateConfigAnswers200OrRefuses() throws Exception {
    String name = unique();
    JsonObject good = config(name, "/tmp/in.log", "/tmp/out");
    // Validation only answers; this test stores no collector for id 1.
    assertEquals(200, call("POST", "/flume/config/1/validate", good).status);

    JsonObject noChannel = good.copy();
    noChannel.getJsonArray("input").getJsonObject(0).getJsonObject("inputParameters").remove(name + ".sources.r1.channels");
    assertEquals(400, call("POST", "/flume/config/1/validate", noChannel).status);

    JsonObject noSink = good.copy().put("output", new JsonArray());
    assertEquals(400, call("POST", "/flume/config/1/validate", noSink).status);

    // A body with all three lists empty and one with only the input list empty are both refused.
    JsonObject empty = new JsonObject().put("input", new JsonArray()).put("filter", new JsonArray()).put("output", new JsonArray());
    assertEquals(400, call("POST", "/flume/config/1/validate", empty).status);
    assertEquals(400, call("POST", "/flume/config/1/validate", good.copy().put("input", new JsonArray())).status);
  }

  @Test
  public void configForAnUnreachableHostIsRefusedAndNotStored() throws Exception {
    call("POST", "/hosts", RunningService.HOST.copy().put("hostName", "127.0.0.2"));
    String name = unique();
    int id = addCollector("flume", name, "127.0.0.2", 41414);
    // The upload to that host fails, so the call answers 500 and no config is stored.
    assertEquals(500, call("POST", "/flume/config/" + id, config(name, "/tmp/in.log", "/tmp/out")).status);
    assertEquals(404, call("GET", "/flume/config/" + id, null).status);
    call("DELETE", "/flume/" + id, null);
  }
}
