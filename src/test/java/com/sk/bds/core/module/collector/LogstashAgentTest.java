/*
 * Walks one Logstash collector through its life on the SSH host, which is this machine, so the
 * tests read its pid file straight from the local disk. The methods run in name order: a_, b_, c_,
 * cc_, d_, with the underscore sorting before letters. They share static state: id is set before
 * all tests, and pid is captured by the first start and reused to check whether later steps
 * touched the process. The after-class step stops the collector if it is still marked STARTED and
 * then removes its config and its row.
 */
package com.sk.bds.core.module.collector;

import static com.sk.bds.core.module.collector.RunningService.addCollector;
import static com.sk.bds.core.module.collector.RunningService.call;
import static com.sk.bds.core.module.collector.RunningService.send;
import static com.sk.bds.core.module.collector.RunningService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sk.bds.core.module.collector.RunningService.Reply;

import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A Logstash collector started, checked, monitored and stopped on the SSH host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogstashAgentTest {

  private static final String NAME = "logstash" + System.nanoTime();
  private static final int PORT = 19601;
  /**
   * Set once in addCollectorWithConfig and read by every test.
   */
  private static int id;
  /**
   * Null until a_ runs; b_, cc_ and d_ depend on it.
   */
  private static String pid;

  private static JsonObject target() {
    return new JsonObject().put("hostName", "localhost").put("collectorName", NAME);
  }

  private static JsonObject stored() throws Exception {
    return call("GET", "/logstash/" + id, null).rows().getJsonObject(0);
  }

  private static String pidFile() throws Exception {
    return new String(Files.readAllBytes(Paths.get("/opt/logstash/run", NAME + ".pid")));
  }

  @BeforeClass
  public static void addCollectorWithConfig() throws Exception {
    id = addCollector("logstash", NAME, PORT);
    assertEquals(200, call("POST", "/logstash/config/" + id, LogstashCollectorTest.config("/var/log/in.log")).status);
  }

  @AfterClass
  public static void removeCollector() throws Exception {
    // Stopping first means no Logstash process outlives the run when a test fails midway.
    if ("STARTED".equals(stored().getString("status"))) {
      call("POST", "/logstash/stop", target());
    }
    call("DELETE", "/logstash/config/" + id, null);
    call("DELETE", "/logstash/" + id, null);
  }

  @Test
  public void a_startRunsTheCollectorOnceAndRefusesASecondStart() throws Exception {
    // An unknown host name answers 404 before anything is started.
    assertEquals(404, call("POST", "/logstash/start", target().put("hostName", "nohost")).status);
    assertEquals(200, call("POST", "/logstash/start", target()).status);
    assertEquals("STARTED", stored().getString("status"));
    pid = pidFile();

    Reply again = call("POST", "/logstash/start", target());
    assertEquals(400, again.status);
    assertEquals("Collector was already started", again.body.getString("message"));
  }

  @Test
  public void b_healthIsNormalFromTheCollectorsPort() throws Exception {
    Reply health = call("GET", "/logstash/status/health/" + id, null);
    assertEquals(200, health.status);
    assertEquals("Collector  is normal.", health.data().getString("message"));
    // The same pid before and after shows the refused second start launched no new process.
    assertEquals("the refused second start ran nothing on the host", pid, pidFile());
  }

  @Test
  public void c_monitorAnswersWithTheNodeStats() throws Exception {
    // The monitor is reached on the event bus, not over HTTP, with the action header choosing the
    // operation; for an unknown id the request fails, so send throws an ExecutionException
    // wrapping a ReplyException with code 404.
    JsonObject stats = (JsonObject) send("service.collector.logstash", "getCollecorMonitor", new JsonObject().put("collectorId", id));
    assertEquals(200, (int) stats.getInteger("statusCode"));
    assertEquals(NAME, stats.getJsonObject("data").getString("name"));
    assertEquals("/opt/logstash/conf/" + NAME + ".conf", stats.getJsonObject("data").getString("config"));
    try {
      send("service.collector.logstash", "getCollecorMonitor", new JsonObject().put("collectorId", 999999999));
      fail("an unknown collector has no stats");
    } catch (ExecutionException e) {
      assertEquals(404, ((ReplyException) e.getCause()).failureCode());
    }
  }

  @Test
  public void cc_healthOfACollectorWhoseProcessIsGoneIsNotWorking() throws Exception {
    // get() throws if the process is already gone, so this relies on a_'s process still running;
    // health then checks the process itself, and with it gone the answer is 500.
    ProcessHandle.of(Long.parseLong(pid)).get().destroy();
    assertTrue(waitFor(10, () -> !ProcessHandle.of(Long.parseLong(pid)).isPresent()));
    Reply health = call("GET", "/logstash/status/health/" + id, null);
    assertEquals(500, health.status);
    assertEquals("Collector is not working", health.body.getString("message"));
  }

  @Test
  public void d_stopEndsItAndRefusesASecondStopAndHealth() throws Exception {
    // Stop succeeds although cc_ already killed the process; it marks the row STOP and removes the
    // pid file.
    assertEquals(200, call("POST", "/logstash/stop", target()).status);
    assertEquals("STOP", stored().getString("status"));
    assertTrue(waitFor(10, () -> !ProcessHandle.of(Long.parseLong(pid)).isPresent()));
    assertFalse(Files.exists(Paths.get("/opt/logstash/run", NAME + ".pid")));

    Reply again = call("POST", "/logstash/stop", target());
    assertEquals(400, again.status);
    assertEquals("Collector was already stoped", again.body.getString("message"));
    // Health of a stopped collector is refused with 400 rather than reported as failing.
    assertEquals(400, call("GET", "/logstash/status/health/" + id, null).status);
  }
}
