/*
 * Holds one host row. CommandUtil.exec opens its SSH session from userName, hostName, sshPort and
 * password, in that argument order, and runs its command there. The fields start at 0 or null and
 * change only through the setters, and the JSON constructor fills them through HostInfoConverter.
 */
package com.sk.bds.core.module.collector.model;

import io.vertx.core.json.JsonObject;

/**
 * A collector host as stored in HOSTS: where to reach it over SSH and where Flume and Logstash live
 * on it. collectorName is filled only by the query that looks a host up by collector.
 */
public class HostInfo {

  private int hostId;
  private String hostName;
  private String userName;
  /**
   * Passed unchanged to session.setPassword when CommandUtil opens a session on this host.
   */
  private String password;
  /**
   * SSH port used by CommandUtil.exec; it is 0 when never set.
   */
  private int sshPort;
  private String flumeHome;
  private String logstashHome;
  private String collectorName;

  public HostInfo() {
  }

  public HostInfo(JsonObject json) {
    HostInfoConverter.fromJson(json, this);
  }

  public int getHostId() {
    return this.hostId;
  }

  public void setHostId(int hostId) {
    this.hostId = hostId;
  }

  public String getHostName() {
    return this.hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getUserName() {
    return this.userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public int getSshPort() {
    return this.sshPort;
  }

  public void setSshPort(int sshPort) {
    this.sshPort = sshPort;
  }

  public String getFlumeHome() {
    return this.flumeHome;
  }

  public void setFlumeHome(String flumeHome) {
    this.flumeHome = flumeHome;
  }

  public String getLogstashHome() {
    return this.logstashHome;
  }

  public void setLogstashHome(String logstashHome) {
    this.logstashHome = logstashHome;
  }

  public String getCollectorName() {
    return this.collectorName;
  }

  public void setCollectorName(String collectorName) {
    this.collectorName = collectorName;
  }
}
