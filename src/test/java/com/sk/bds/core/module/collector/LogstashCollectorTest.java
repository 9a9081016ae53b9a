/*
 * Covers Logstash collectors and their configs end to end: rows in the database and config files
 * on the SSH host. That host is this machine, so the uploaded file is read from /opt/logstash/conf
 * directly. Each test adds its own collector under a nanoTime name through RunningService and
 * deletes it at the end. Posting a config converts the API's JSON into Logstash config text,
 * uploads it and stores the JSON, so reading it back gives the same input and output objects.
 */
package com.sk.bds.core.module.collector;

import static com.sk.bds.core.module.collector.RunningService.addCollector;
import static com.sk.bds.core.module.collector.RunningService.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.vertx.core.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** Logstash collectors and their configs through HTTP, the database and the SSH host. */
public class LogstashCollectorTest {

  /** A config in the API's shape: a file input and a stdout output. */
  static JsonObject config(String path) {
    // Also used by LogstashAgentTest; the path argument goes into the file input unchanged, which
    // lets the validate test feed in an unbalanced brace.
    return new JsonObject()
        .put("input", new JsonObject().put("inputType", "file")
            .put("inputParameters", new JsonObject().put("path", path).put("start_position", "beginning")))
        .put("output", new JsonObject().put("outputType", "stdout")
            .put("outputParameters", new JsonObject().put("codec", "rubydebug")));
  }

  private static String unique() {
    return "logstash" + System.nanoTime();
  }

  private static Path remoteConf(String name) {
    return Paths.get("/opt/logstash/conf", name + ".conf");
  }

  @Test
  public void collectorIsAddedListedReadUpdatedAndDeleted() throws Exception {
    int id = addCollector("logstash", unique(), 9700);
    JsonObject stored = call("GET", "/logstash/" + id, null).rows().getJsonObject(0);
    // A new collector is stored with type LOGSTASH and status STOP.
    assertEquals("LOGSTASH", stored.getString("collectorType"));
    assertEquals("STOP", stored.getString("status"));
    assertTrue(call("GET", "/logstash", null).rows().stream()
        .anyMatch(r -> ((JsonObject) r).getInteger("collectorId") == id));

    String renamed = unique();
    JsonObject change = new JsonObject().put("collectorName", renamed).put("hostName", "localhost");
    assertEquals(200, call("PUT", "/logstash/" + id, change).status);
    assertEquals(renamed, call("GET", "/logstash/" + id, null).rows().getJsonObject(0).getString("collectorName"));

    assertEquals(200, call("DELETE", "/logstash/" + id, null).status);
    // Once the row is gone, read, delete and update all answer 404.
    assertEquals(404, call("GET", "/logstash/" + id, null).status);
    assertEquals(404, call("DELETE", "/logstash/" + id, null).status);
    assertEquals(404, call("PUT", "/logstash/" + id, change).status);
  }

  @Test
  public void configIsConvertedUploadedStoredReadUpdatedAndDeleted() throws Exception {
    String name = unique();
    int id = addCollector("logstash", name, 9700);

    assertEquals(200, call("POST", "/logstash/config/" + id, config("/var/log/in.log")).status);
    List<String> uploaded = Files.readAllLines(remoteConf(name));
    // The converted file opens with the input block and indents each parameter by four spaces as
    // key => "value"; these lines are matched exactly.
    assertEquals("input  {", uploaded.get(0));
    assertTrue(uploaded.contains("    path => \"/var/log/in.log\""));
    assertTrue(uploaded.contains("    codec => \"rubydebug\""));
    // A second POST for the same collector is refused with 400; replacing a config goes through
    // PUT, as below.
    assertEquals(400, call("POST", "/logstash/config/" + id, config("/var/log/in.log")).status);
    JsonObject read = call("GET", "/logstash/config/" + id, null).data();
    assertEquals(config("/var/log/in.log").getJsonObject("input"), read.getJsonObject("input"));
    assertEquals(config("/var/log/in.log").getJsonObject("output"), read.getJsonObject("output"));

    assertEquals(200, call("PUT", "/logstash/config/" + id, config("/var/log/other.log")).status);
    assertTrue(Files.readAllLines(remoteConf(name)).contains("    path => \"/var/log/other.log\""));
    assertEquals("/var/log/other.log", call("GET", "/logstash/config/" + id, null).data()
        .getJsonObject("input").getJsonObject("inputParameters").getString("path"));

    JsonObject deleted = call("DELETE", "/logstash/config/" + id, null).body;
    // Delete answers with the number of config rows removed, here 1, and also removes the file
    // from the host.
    assertEquals(1, (int) deleted.getJsonObject("data").getInteger("count"));
    assertFalse(Files.exists(remoteConf(name)));
    assertEquals(404, call("GET", "/logstash/config/" + id, null).status);
    call("DELETE", "/logstash/" + id, null);
  }

  @Test
  public void configForAnUnreachableHostIsRefusedAndNotStored() throws Exception {
    // A copy of HOST is changed so the shared constant keeps "localhost"; the status is ignored,
    // so a host left from an earlier run is fine.
    call("POST", "/hosts", RunningService.HOST.copy().put("hostName", "127.0.0.2"));
    int id = addCollector("logstash", unique(), "127.0.0.2", 9700);
    // With the host unreachable, create, update and validate all answer 500, and the failed create
    // stores nothing, hence the 404 on read.
    assertEquals(500, call("POST", "/logstash/config/" + id, config("/var/log/in.log")).status);
    assertEquals(404, call("GET", "/logstash/config/" + id, null).status);
    assertEquals(500, call("PUT", "/logstash/config/" + id, config("/var/log/in.log")).status);
    assertEquals(500, call("POST", "/logstash/config/" + id + "/validate", config("/var/log/in.log")).status);
    call("DELETE", "/logstash/" + id, null);
  }

  @Test
  public void validateAnswers200ForAGoodConfigAnd400Otherwise() throws Exception {
    String name = unique();
    int id = addCollector("logstash", name, 9700);
    assertEquals(200, call("POST", "/logstash/config/" + id + "/validate", config("/var/log/in.log")).status);
    // Validation uploads the converted config under a valid_ prefix and leaves it there, so the
    // test deletes that file itself.
    assertTrue(Files.exists(remoteConf("valid_" + name)));

    // A lone "{" as the path unbalances the braces of the generated text, which fails validation
    // with 400, as does a config without an output.
    JsonObject unbalanced = config("{");
    assertEquals(400, call("POST", "/logstash/config/" + id + "/validate", unbalanced).status);

    JsonObject noOutput = config("/var/log/in.log");
    noOutput.remove("output");
    assertEquals(400, call("POST", "/logstash/config/" + id + "/validate", noOutput).status);
    assertEquals(404, call("POST", "/logstash/config/999999999/validate", config("/var/log/in.log")).status);
    Files.deleteIfExists(remoteConf("valid_" + name));
    call("DELETE", "/logstash/" + id, null);
  }
}
