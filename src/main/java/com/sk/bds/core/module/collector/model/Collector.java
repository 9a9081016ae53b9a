/*
 * Holds one collector row. CollectorMonitor builds it through the JSON constructor from the first
 * row of its lookup query, then reads the host name and, through a caller-supplied function, the
 * port it asks for metrics. The fields start at 0 or null and change only through the setters.
 */
package com.sk.bds.core.module.collector.model;

import io.vertx.core.json.JsonObject;

/**
 * A collector instance as stored in COLLECTOR_INSTANCE. Its field names match the column aliases of
 * the collector queries, so rows map onto it by name.
 */
public class Collector {

  private int collectorId;
  private String collectorName;
  private String collectorType;
  private String hostName;
  /**
   * Process id of the running agent; the agent test reads it after a start to find the process
   * under /proc.
   */
  private int pid;
  private int port;
  /**
   * The tests see STOP for a newly added collector and STARTED after a successful start.
   */
  private String status;

  public Collector() {
  }

  public Collector(JsonObject json) {
    CollectorConverter.fromJson(json, this);
  }

  public int getCollectorId() {
    return this.collectorId;
  }

  public void setCollectorId(int collectorId) {
    this.collectorId = collectorId;
  }

  public String getCollectorName() {
    return this.collectorName;
  }

  public void setCollectorName(String collectorName) {
    this.collectorName = collectorName;
  }

  public String getCollectorType() {
    return this.collectorType;
  }

  public void setCollectorType(String collectorType) {
    this.collectorType = collectorType;
  }

  public String getHostName() {
    return this.hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public int getPid() {
    return this.pid;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }

  public int getPort() {
    return this.port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
