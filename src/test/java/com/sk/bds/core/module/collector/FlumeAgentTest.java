/*
 * Runs one Flume agent through the API in a fixed order. The methods run by name, a_, b_, c_, d_,
 * dd_, e_, because '_' sorts before 'd', and they share id and pid through static fields. Setup
 * adds the collector and uploads a config that tails a temp file into a sink directory. Teardown
 * stops the agent if it is still running and removes the config and the collector. Process checks
 * read /proc, so the SSH host is this machine.
 */
package com.sk.bds.core.module.collector;

import static com.sk.bds.core.module.collector.RunningService.addCollector;
import static com.sk.bds.core.module.collector.RunningService.call;
import static com.sk.bds.core.module.collector.RunningService.send;
import static com.sk.bds.core.module.collector.RunningService.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sk.bds.core.module.collector.RunningService.Reply;

import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.json.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A real Flume agent started, checked, monitored and stopped on the SSH host. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlumeAgentTest {

  private static final String NAME = "agent" + System.nanoTime();
  private static Path watched;
  private static Path sinkDir;
  private static int id;
  /**
   * Set by a_ from the stored row and used by dd_ and e_ to look the process up.
   */
  private static int pid;

  /**
   * Start and stop find the agent by host name and collector name.
   */
  private static JsonObject target() {
    return new JsonObject().put("hostName", "localhost").put("collectorName", NAME);
  }

  private static JsonObject stored() throws Exception {
    return call("GET", "/flume/" + id, null).rows().getJsonObject(0);
  }

  private static String health() throws Exception {
    return call("GET", "/flume/status/health/" + id, null).body.encode();
  }

  @BeforeClass
  public static void addCollectorWithConfig() throws Exception {
    Path dir = Files.createTempDirectory("flume-agent");
    sinkDir = Files.createDirectory(dir.resolve("out"));
    watched = Files.createFile(dir.resolve("in.log"));
    // Everything is opened to all users, so an agent running as the SSH user can read the watched
    // file and write to the sink.
    for (File f : new File[] {dir.toFile(), sinkDir.toFile(), watched.toFile()}) {
      f.setReadable(true, false);
      f.setWritable(true, false);
      f.setExecutable(true, false);
    }
    id = addCollector("flume", NAME, 41414);
    JsonObject config = FlumeCollectorTest.config(NAME, watched.toString(), sinkDir.toString());
    assertEquals(200, call("POST", "/flume/config/" + id, config).status);
  }

  @AfterClass
  public static void removeCollector() throws Exception {
    // Stops only an agent left running, for example when e_ failed before its stop.
    if ("STARTED".equals(stored().getString("status"))) {
      call("POST", "/flume/stop", target());
    }
    // The config is removed before the collector that owns it.
    call("DELETE", "/flume/config/" + id, null);
    call("DELETE", "/flume/" + id, null);
  }

  private static String cmdline(int pid) throws Exception {
    // cmdline holds the arguments separated by NUL bytes; contains still finds a single argument
    // or a substring of one.
    return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/cmdline")), StandardCharsets.UTF_8);
  }

  @Test
  public void a_startRunsTheAgentAndRefusesASecondStart() throws Exception {
    // A host name with no host row answers 404.
    assertEquals(404, call("POST", "/flume/start", target().put("hostName", "nohost")).status);
    Reply started = call("POST", "/flume/start", target());
    assertEquals(started.body.encode(), 200, started.status);
    JsonObject collector = stored();
    assertEquals("STARTED", collector.getString("status"));
    pid = collector.getInteger("pid");
    // nohup and the launcher exec the agent under this PID
    assertTrue(waitFor(10, () -> cmdline(pid).contains("org.apache.flume.node.Application") && cmdline(pid).contains(NAME)));

    Reply again = call("POST", "/flume/start", target());
    assertEquals(400, again.status);
    // A second start is refused with 400 while the stored status is STARTED.
    assertEquals("Collector was already started", again.body.getString("message"));
  }

  @Test
  public void b_healthIsNormalWhileTheAgentRuns() throws Exception {
    // waitFor retries until the health text appears; the text is matched as the service writes it,
    // including its double space.
    assertTrue(health(), waitFor(30, () -> health().contains("Collector  is normal.")));
  }

  @Test
  public void c_aLineWrittenToTheWatchedFileReachesTheSink() throws Exception {
    String line = "collector line " + System.nanoTime();
    assertTrue(waitFor(60, () -> {
      // The line is appended on every poll, so a copy written after tail -F has started is sure to
      // reach the sink.
      Files.write(watched, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
      try (Stream<Path> files = Files.list(sinkDir)) {
        return files.anyMatch(f -> {
          try {
            return new String(Files.readAllBytes(f), StandardCharsets.UTF_8).contains(line);
          } catch (Exception e) {
            return false;
          }
        });
      }
    }));
  }

  @Test
  public void d_monitorAnswersWithTheAgentsMetrics() throws Exception {
    // A one-element array lets the lambda hand its reply out.
    JsonObject[] metrics = new JsonObject[1];
    assertTrue(waitFor(30, () -> {
      try {
        // The call is retried until the agent's monitoring endpoint answers with JSON; any failure
        // reply counts as not yet.
        metrics[0] = (JsonObject) send("service.collector.flume", "getCollecorMonitor", new JsonObject().put("collectorId", id));
        return true;
      } catch (ExecutionException e) {
        return false;
      }
    }));
    assertEquals(200, (int) metrics[0].getInteger("statusCode"));
    // The metrics are keyed by component, so source r1 of the config appears as SOURCE.r1.
    assertEquals("SOURCE", metrics[0].getJsonObject("data").getJsonObject("SOURCE.r1").getString("Type"));

    try {
      send("service.collector.flume", "getCollecorMonitor", new JsonObject().put("collectorId", 999999999));
      fail("an unknown collector has no metrics");
    } catch (ExecutionException e) {
      assertEquals(404, ((ReplyException) e.getCause()).failureCode());
    }
  }

  @Test
  public void dd_aSecondAgentOnTheHostGetsTheNextMonitoringPort() throws Exception {
    String second = NAME + "b";
    int secondId = addCollector("flume", second, 41415);
    JsonObject config = FlumeCollectorTest.config(second, watched.toString(), sinkDir.toString());
    assertEquals(200, call("POST", "/flume/config/" + secondId, config).status);
    JsonObject target = new JsonObject().put("hostName", "localhost").put("collectorName", second);
    assertEquals(200, call("POST", "/flume/start", target).status);
    int secondPid = call("GET", "/flume/" + secondId, null).rows().getJsonObject(0).getInteger("pid");
    // The first agent got 34545, and the second, started while the first runs, gets 34546.
    assertTrue(cmdline(pid).contains("-Dflume.monitoring.port=34545"));
    assertTrue(waitFor(10, () -> cmdline(secondPid).contains("-Dflume.monitoring.port=34546")));
    assertEquals(200, call("POST", "/flume/stop", target).status);
    call("DELETE", "/flume/config/" + secondId, null);
    call("DELETE", "/flume/" + secondId, null);
  }

  @Test
  public void e_stopEndsTheAgentAndItsChildAndRefusesASecondStop() throws Exception {
    // The child is looked up before the stop, since once the agent is gone its children can no
    // longer be listed from it.
    ProcessHandle child = ProcessHandle.of(pid).get().children().findFirst().get();
    Reply stopped = call("POST", "/flume/stop", target());
    assertEquals(200, stopped.status);
    assertEquals("STOP", stored().getString("status"));
    // Both the agent and its child must be gone before waitFor gives up.
    assertTrue(waitFor(10, () -> !new File("/proc/" + pid).exists() && !child.isAlive()));
    // Health of a stopped agent answers with this text, spelled as the service writes it.
    assertTrue(health().contains("Collector was already stoped"));

    // A second stop is refused with 400.
    assertEquals(400, call("POST", "/flume/stop", target()).status);
  }
}
