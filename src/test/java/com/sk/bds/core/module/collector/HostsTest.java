/*
 * Drives the host endpoints of the running service over HTTP, with rows kept in the real database.
 * Each test registers hosts under names made unique by nanoTime, so rows left from earlier runs
 * never clash. It checks the stored rows by listing them and deletes its hosts at the end. The
 * client-id header ties a host to a client: listing with it narrows the rows, and deleting with
 * another client's id is refused.
 */
package com.sk.bds.core.module.collector;

import static com.sk.bds.core.module.collector.RunningService.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sk.bds.core.module.collector.RunningService.Reply;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.Test;

/** The host requests through HTTP and the database. */
public class HostsTest {

  private static JsonObject host(String name) {
    return new JsonObject().put("hostName", name).put("userName", "u").put("password", "p").put("sshPort", "22")
        .put("flumeHome", "/opt/flume");
  }

  private static String unique(String prefix) {
    return prefix + System.nanoTime() + ".test";
  }

  /**
   * Headers are name/value pairs handed on to call; on failure the body becomes the assertion
   * message, and the new host's id is read from data.id.
   */
  private static int add(String name, String... headers) throws Exception {
    Reply added = call("POST", "/hosts", host(name), headers);
    assertEquals(added.body.encode(), 200, added.status);
    return added.data().getInteger("id");
  }

  private static JsonObject find(JsonArray hosts, int id) {
    // Scans the listed rows for the given hostId and gives null when it is absent; the unfiltered
    // list holds every host, so other tests' rows may be there too.
    return hosts.stream().map(JsonObject.class::cast).filter(h -> h.getInteger("hostId") == id).findFirst().orElse(null);
  }

  @Test
  public void addHostStoresItAndRefusesTheSameNameTwice() throws Exception {
    String name = unique("add-");
    int id = add(name);
    JsonObject stored = find(call("GET", "/hosts", null).rows(), id);
    // sshPort is sent as the string "22" but stored and listed as the integer 22, and an omitted
    // logstashHome comes back as an empty string.
    assertEquals(22, (int) stored.getInteger("sshPort"));
    assertEquals("", stored.getString("logstashHome"));

    Reply again = call("POST", "/hosts", host(name));
    assertEquals(400, again.status);
    assertEquals("request host already exist", again.body.getString("message"));
    // A port that is not a number fails with 500 and a sub-error code instead of being stored.
    Reply badPort = call("POST", "/hosts", host(unique("port-")).put("sshPort", "twenty-two"));
    assertEquals(500, badPort.status);
    assertEquals("02401", badPort.body.getString("subErrorCode"));
    call("DELETE", "/hosts/" + id, null);
  }

  @Test
  public void listHostsGivesAllOrOnlyTheClients() throws Exception {
    String client = "client-" + System.nanoTime();
    int mine = add(unique("mine-"), "SKCC-Client-ID", client);
    int other = add(unique("other-"));

    JsonArray all = call("GET", "/hosts", null).rows();
    assertTrue(find(all, mine) != null && find(all, other) != null);
    JsonArray clients = call("GET", "/hosts", null, "SKCC-Client-ID", client).rows();
    // Exactly one row, since the client id is new for each run and only one host was added under
    // it.
    assertEquals(1, clients.size());
    assertEquals(mine, (int) clients.getJsonObject(0).getInteger("hostId"));
    call("DELETE", "/hosts/" + mine, null);
    call("DELETE", "/hosts/" + other, null);
  }

  @Test
  public void updateHostChangesItAndAnswers404ForAnUnknownId() throws Exception {
    int id = add(unique("upd-"));
    String renamed = unique("renamed-");
    Reply updated = call("PUT", "/hosts/" + id, host(renamed).put("sshPort", "2022"));
    assertEquals(200, updated.status);
    JsonObject stored = find(call("GET", "/hosts", null).rows(), id);
    assertEquals(renamed, stored.getString("hostName"));
    assertEquals(2022, (int) stored.getInteger("sshPort"));

    assertEquals(404, call("PUT", "/hosts/999999999", host(unique("none-"))).status);
    JsonObject noPort = host(renamed);
    noPort.remove("sshPort");
    assertEquals(500, call("PUT", "/hosts/" + id, noPort).status);
    call("DELETE", "/hosts/" + id, null);
  }

  @Test
  public void deleteHostRemovesItAndAnswers404ForAnUnknownOrForeignId() throws Exception {
    int id = add(unique("del-"), "SKCC-Client-ID", "owner");
    // A foreign client's delete gets 404, the same as an unknown id, and leaves the row in place
    // for the owner's delete.
    assertEquals(404, call("DELETE", "/hosts/" + id, null, "SKCC-Client-ID", "stranger").status);
    assertEquals(200, call("DELETE", "/hosts/" + id, null, "SKCC-Client-ID", "owner").status);
    assertFalse(find(call("GET", "/hosts", null).rows(), id) != null);
    assertEquals(404, call("DELETE", "/hosts/" + id, null).status);
  }
}
